/*
 * Edits one profile field chosen by tag. Tag 1 shows the gender rows in layout_2, while tags 0, 2
 * and 3 show a text box in layout_1 for nickname, signature or email. A gender row click or a
 * passing Submit sends uid, key and value through DataSourceUtil.setUserInfo. When a user comes
 * back, it replaces the application's user, and back() removes this fragment and has the activity
 * refresh the profile page.
 */
package cn.ixvanor.guangyubox.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.UserCenterActivity;
import cn.ixvanor.guangyubox.bean.User;
import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubmitFragment extends BaseFragment implements View.OnClickListener {

	EditText edit;
	int tag;
	UserCenterActivity activity;
	String key, value;
	User user;
	/**
	 * The value given here pre-fills the text box. It is overwritten by the typed text or the
	 * chosen row before anything is sent.
	 */
	public static final SubmitFragment getInstance(int tag, String value) {
		SubmitFragment f = new SubmitFragment();
		f.tag = tag;
		f.value = value;
		return f;
	}
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:
				break;
			case 1:
				break;
			case 2:

				break;
			}
		}

	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = null;
		root = (ViewGroup) inflater.inflate(
				getResources().getLayout(R.layout.submit), null);
		LinearLayout layout_1 = (LinearLayout) root
				.findViewById(R.id.layout_1);
		LinearLayout layout_2 = (LinearLayout) root
				.findViewById(R.id.layout_2);
		// The host must be a UserCenterActivity or this cast fails. back() also relies on the
		// activity's refresh and hidekeyboard.
		activity = (UserCenterActivity) getActivity();
		user = ((BoxApplication) activity.getApplication()).getmUser();
		layout_1.setClickable(true);
		layout_1.setOnClickListener(this);
		RelativeLayout back = (RelativeLayout) root.findViewById(R.id.back);
		back.setClickable(true);
		back.setOnClickListener(this);
		TextView title = (TextView) root.findViewById(R.id.title);
		edit = (EditText) root.findViewById(R.id.edittext);
		String titleText = "";
		if (tag == 1) {
			layout_1.setVisibility(View.GONE);
			layout_2.setVisibility(View.VISIBLE);
			layout_2.setClickable(true);
			layout_2.setOnClickListener(this);
			titleText = "性别";
			key = "gender";
			// Each row's index is both its tag and the value it submits, so the second row sends
			// "1".
			for (int i = 0; i < layout_2.getChildCount(); i++) {
				RelativeLayout rel = (RelativeLayout) layout_2.getChildAt(i);
				rel.setTag(i);
				// each row submits its index as the gender value
				rel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						value=""+(Integer)v.getTag();
						DataSourceUtil.setUserInfo(new DataSourceListener(){
							public void onload(User user) {
								if(user!=null){
																		
									// The current cached head bitmap is copied onto the returned
									// user before the swap, so the avatar survives the
									// replacement.
									user.setHeadbit(((BoxApplication)activity.getApplication()).getmUser().getHeadbit());
									((BoxApplication)activity.getApplication()).setmUser(user);
									back();
									
								}
								super.onload(user);
							};
							@Override
							public void onSubmit(int rspcode, String msg) {
								super.onSubmit(rspcode, msg);
							}
							@Override
							public void onException(Exception E) {
								super.onException(E);
							}
						},user.getUid(),key,value);
						
					}
				});
			}
		} else {
			layout_1.setVisibility(View.VISIBLE);
			layout_2.setVisibility(View.GONE);
			// Input is capped at 12 characters for nickname, 50 for signature and 40 for email.
			switch (tag) {
			case 0:
				titleText = "昵称";
				edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						12) });
				key = "nick";
				break;
			case 2:
				key = "signature";
				edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						50) });
				titleText = "签名";
				break;
			case 3:
				key = "email";
				edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						40) });
				titleText = "邮箱";
				break;

			}
			edit.setText(value);
			Button submit = (Button) root.findViewById(R.id.submit);
			submit.setOnClickListener(this);
		}
		title.setText(titleText);
		return root;
	}
	/**
	 * Removes itself, then asks the activity to refresh so SetFragment re-reads the replaced user.
	 * 已按返回键移走时（回复后到），只刷新资料页。
	 */
	public void back() {
		if (isAdded()) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(this);
			ft.commit();
		}
		activity.refresh();
		activity.hidekeyboard();
	}
	private void sendSumit(){
		
		// Takes the same success path as a gender row click. In addition, every submit response
		// shows the server message as a toast.
		DataSourceUtil.setUserInfo(new DataSourceListener() {
			public void onload(User user) {
				if (user != null) {
					user.setHeadbit(((BoxApplication) activity
							.getApplication()).getmUser().getHeadbit());
					((BoxApplication) activity.getApplication())
							.setmUser(user);
					back();

				}
				super.onload(user);
			};

			@Override
			public void onSubmit(int rspcode, String msg) {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				super.onSubmit(rspcode, msg);
			}

			@Override
			public void onException(Exception E) {
				super.onException(E);
			}
		}, user.getUid(), key, value);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			back();
		}else if(v.getId()==R.id.submit){
			// An empty nickname is refused. An email must match the pattern below, and other
			// fields are sent as typed, even when empty.
			value=edit.getText().toString();
			if(key.equals("nick")&&value.equals("")){
				Toast.makeText(activity, "昵称不能为空", Toast.LENGTH_SHORT).show();
				
			}else{
				if(key.equals("email")){
					Pattern p = Pattern.compile("^([0-9A-Za-z\\-_\\.]+)@(([0-9a-z\\-]+\\.)+[a-z]{2,})$", Pattern.CASE_INSENSITIVE);
					Matcher m = p.matcher(value);
					if(!m.matches()){
						Toast.makeText(activity, "邮箱格式不正确", Toast.LENGTH_SHORT).show();	
					}else{
						sendSumit();
					}
				}else{
					sendSumit();
				}
				// Runs whenever the nickname check passes, so the keyboard is hidden even when the
				// email check fails and nothing is sent.
				activity.hidekeyboard();
			}
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void fixlist(String id, int state,String speed) {
		
	}
	public boolean onBackPressed() {
		return false;
	}
	
	
}
