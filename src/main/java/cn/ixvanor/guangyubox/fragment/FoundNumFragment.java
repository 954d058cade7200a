/*
 * Builds a simple screen from the foundnum layout: onCreateView sets the title text and sends
 * clicks on the back area to this fragment's onClick. The hosting UserCenterActivity is supplied
 * through the factory method and kept in a field.
 */
package cn.ixvanor.guangyubox.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.UserCenterActivity;

public class FoundNumFragment extends BaseFragment implements View.OnClickListener{
  
	
	Button submit;
	UserCenterActivity activity;
	/**
	 * The activity is set only through this factory and not through fragment arguments, so only
	 * instances made here have it.
	 */
	public static final FoundNumFragment getInstance(UserCenterActivity activity){
		FoundNumFragment n = new FoundNumFragment();
		n.activity=activity;
		return n;
	}
	@Override
	public void fixlist(String url, int state, String speed) {
		
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 ViewGroup viewGroup =(ViewGroup) inflater.inflate(getResources()
	                .getLayout(R.layout.foundnum), null);
		 TextView tv=(TextView)viewGroup.findViewById(R.id.title);
		 tv.setText("找回密码");
		 RelativeLayout back=(RelativeLayout)viewGroup.findViewById(R.id.back);
			back.setClickable(true);
			back.setOnClickListener(this);
		return viewGroup;
	}

	@Override
	public void onClick(View v) {
		
	}
	@Override
	public void onResume() {
		super.onResume();
	}
}
