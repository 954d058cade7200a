/*
 * Shows one page of icons and titles: either four items of arrayList, picked by the page index
 * tag, or the first three items of relatedList. Tapping an icon opens the matching detail screen
 * with the item's id and finishes the current activity. Touching an icon asks the view's
 * grandparent to stop intercepting touch events, so the pager holding these pages can respond to
 * swipes.
 */
package cn.ixvanor.guangyubox.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvanor.guangyubox.FoundInfoActivity;
import cn.ixvanor.guangyubox.GameInfoActivity;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.bean.DiscoverDetailBean;
import cn.ixvanor.guangyubox.bean.Related_Download;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;
import cn.ixvanor.guangyubox.util.LogUtil;

import java.util.ArrayList;

/**
 * The constructors with arguments also put the lists into the arguments, from which a fragment the
 * system recreates with the no-argument constructor takes them back in onCreateView.
 */
@SuppressLint("ValidFragment")
public class MyBottomFragment extends BaseFragment implements View.OnClickListener,View.OnTouchListener {
	
	/**
	 * Used only when arrayList is null or empty, and must then hold at least three entries.
	 */
	ArrayList<DiscoverDetailBean.Related> relatedList;
	/**
	 * Takes precedence over relatedList. Page tag reads indices tag*4 to tag*4+3, e.g. tag 2 reads
	 * 8 to 11, so the list needs at least tag*4+4 items.
	 */
	ArrayList<Related_Download> arrayList;
	private int layID = -1;
	/**
	 * Page index into arrayList; multiplying it by 4 gives the page's first item.
	 */
	private int tag = 0;
	
	public MyBottomFragment() {
		super();
	}
	
	/**
	 * Variant for related items; tag stays 0.
	 */
	public MyBottomFragment(FragmentManager fm, ArrayList<DiscoverDetailBean.Related> relatedList) {
		super();
		this.relatedList = relatedList;
		Bundle args = new Bundle();
		args.putSerializable("relatedList", relatedList);
		setArguments(args);
	}
	
	/**
	 * Variant for a page of arrayList; tag picks which four items it shows.
	 */
	public MyBottomFragment(ArrayList<Related_Download> arrayList, int tag) {
		super();
		this.arrayList = arrayList;
		this.tag = tag;
		Bundle args = new Bundle();
		args.putSerializable("arrayList", arrayList);
		args.putInt("tag", tag);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if ( savedInstanceState != null )
		{
			layID = savedInstanceState.getInt("layID");
		}
		// 系统重建时只走无参构造，列表从参数里取回
		if (getArguments() != null) {
			relatedList = (ArrayList<DiscoverDetailBean.Related>) getArguments().getSerializable("relatedList");
			arrayList = (ArrayList<Related_Download>) getArguments().getSerializable("arrayList");
			// getInt returns 0 when no tag was stored, as with the related-items constructor.
			tag = getArguments().getInt("tag");
		}
		
		// Stays null when both lists are null or empty, in which case the fragment has no view.
		ViewGroup view = null;
		if(arrayList != null && arrayList.size() > 0){
			view = (ViewGroup)inflater.inflate(getResources().getLayout(R.layout.fragment_item1), container, false);

			ImageView image1 = (ImageView) view.findViewById(R.id.image1);
			ImageView image2 = (ImageView) view.findViewById(R.id.image2);
			ImageView image3 = (ImageView) view.findViewById(R.id.image3);
			ImageView image4 = (ImageView) view.findViewById(R.id.image4);
			image1.setOnClickListener(this);
			image2.setOnClickListener(this);
			image3.setOnClickListener(this);
			image4.setOnClickListener(this);
			image1.setOnTouchListener(this);
			image2.setOnTouchListener(this);
			image3.setOnTouchListener(this);
			image4.setOnTouchListener(this);

			TextView textView1 = (TextView) view.findViewById(R.id.textView1);
			TextView textView2 = (TextView) view.findViewById(R.id.textView2);
			TextView textView3 = (TextView) view.findViewById(R.id.textView3);
			TextView textView4 = (TextView) view.findViewById(R.id.textView4);

			textView1.setText(arrayList.get(tag*4 + 0).getTitle());
			textView2.setText(arrayList.get(tag*4 + 1).getTitle());
			textView3.setText(arrayList.get(tag*4 + 2).getTitle());
			textView4.setText(arrayList.get(tag*4 + 3).getTitle());

			imageLoader.displayImage(arrayList.get(tag*4 + 0).getThumb(), image1, iconOptions);
			imageLoader.displayImage(arrayList.get(tag*4 + 1).getThumb(), image2, iconOptions);
			imageLoader.displayImage(arrayList.get(tag*4 + 2).getThumb(), image3, iconOptions);
			imageLoader.displayImage(arrayList.get(tag*4 + 3).getThumb(), image4, iconOptions);
		}else if(relatedList != null && relatedList.size() > 0){
			view = (ViewGroup)inflater.inflate(getResources().getLayout(R.layout.fragment_item2), container, false);

			ImageView image1 = (ImageView) view.findViewById(R.id.image1);
			ImageView image2 = (ImageView) view.findViewById(R.id.image2);
			ImageView image3 = (ImageView) view.findViewById(R.id.image3);

			TextView textView1 = (TextView) view.findViewById(R.id.textView1);
			TextView textView2 = (TextView) view.findViewById(R.id.textView2);
			TextView textView3 = (TextView) view.findViewById(R.id.textView3);

			textView1.setText(relatedList.get(0).getTitle());
			textView2.setText(relatedList.get(1).getTitle());
			textView3.setText(relatedList.get(2).getTitle());

			imageLoader.displayImage(relatedList.get(0).getImage(), image1, iconOptions);
			imageLoader.displayImage(relatedList.get(1).getImage(), image2, iconOptions);
			imageLoader.displayImage(relatedList.get(2).getImage(), image3, iconOptions);
			
			image1.setOnClickListener(this);
			image2.setOnClickListener(this);
			image3.setOnClickListener(this);
			image1.setOnTouchListener(this);
			image2.setOnTouchListener(this);
			image3.setOnTouchListener(this);
		}
			
		return view;
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("layID", layID);
	}
		
	@Override
	public void onClick(View v) {
		// The same precedence as in onCreateView decides which list, and which detail screen, a
		// click maps to.
		if(arrayList != null && arrayList.size() > 0){
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.image1:
				intent.putExtra("gameid", arrayList.get(tag*4 + 0).getId());
				sendBI(tag*4 + 0);
				break;
			case R.id.image2:
				intent.putExtra("gameid", arrayList.get(tag*4 + 1).getId());
				sendBI(tag*4 + 1);
				break;
			case R.id.image3:
				intent.putExtra("gameid", arrayList.get(tag*4 + 2).getId());
				sendBI(tag*4 + 2);
				break;
			case R.id.image4:
				intent.putExtra("gameid", arrayList.get(tag*4 + 3).getId());
				sendBI(tag*4 + 3);
				break;

			default:
				break;
			}
			intent.setClass(getActivity(), GameInfoActivity.class);
			startActivity(intent);
			// The current activity is finished, so the detail screen replaces it rather than
			// stacking on top of it.
			getActivity().finish();
		}else if(relatedList != null && relatedList.size() > 0){
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.image1:
				intent.putExtra("gameid", relatedList.get(0).getId());
				break;
			case R.id.image2:
				intent.putExtra("gameid", relatedList.get(1).getId());
				break;
			case R.id.image3:
				intent.putExtra("gameid", relatedList.get(2).getId());
				break;
			case R.id.image4:
				intent.putExtra("gameid", relatedList.get(3).getId());
				break;

			default:
				break;
			}
			intent.setClass(getActivity(), FoundInfoActivity.class);
			startActivity(intent);
			getActivity().finish();
		}
	}
	
	/**
	 * Empty, because this fragment holds no download state to update.
	 */
	@Override
	public void fixlist(String url, int state, String schedule) {
		
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
	
	 /**
	  * Returns false so the event is not consumed and the image's click listener still fires.
	  * getView() must be non-null and have at least two parents above it.
	  */
	 @Override
		public boolean onTouch(View v, MotionEvent event) {
			// 外层的ViewPager会拦截触摸事件，这里让其不拦截，以便当前的ViewPager能响应滑动
			((ViewGroup)getView().getParent().getParent()).requestDisallowInterceptTouchEvent(true);
			return false;
		}
		
	/**
	 * Records and logs a click on the arrayList item at index; it is called only from the
	 * arrayList branch of onClick.
	 */
	public void sendBI(int index){
		AnalyticsUtil.widgetOnClick(getActivity(), "游戏详情_游戏推广_"+arrayList.get(index).getTitle());
		LogUtil.e("bai", "游戏详情_游戏推广_"+arrayList.get(index).getTitle());
	}

}
