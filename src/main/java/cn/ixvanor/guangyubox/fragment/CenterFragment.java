/*
 * Profile page inside UserCenterActivity that shows the application's current User: nickname,
 * signature, gender icon and a round-cornered avatar. A cached avatar bitmap is shown directly.
 * Otherwise the avatar URL is fetched on a worker thread, which stores the bitmap on the User and
 * sends message 909 so the main-thread handler can draw it. Clicks are passed to the activity to
 * finish it, open settings or pick a new picture. setHeadIma puts the chosen bitmap on the User
 * and starts its upload.
 */
package cn.ixvanor.guangyubox.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.UserCenterActivity;
import cn.ixvanor.guangyubox.bean.User;
import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;
import cn.ixvanor.guangyubox.util.ImageTools;
import cn.ixvanor.guangyubox.util.Util;

public class CenterFragment extends BaseFragment implements View.OnClickListener {


	public static boolean isLoad = false;
	
	UserCenterActivity activity;
	TextView name;
	ImageView head;
	TextView signature;
	ImageView gender;
	
	User user;

	/**
	 * The handler is created on the thread that builds the fragment, so handleMessage can touch
	 * head safely; message 100 does nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:

				break;
			case 909: // avatar loaded

				if (head != null) {
					if (user.getHeadbit() == null) {

					} else {
						// The worker thread has already rounded this bitmap, so it is shown as it
						// is.
						head.setImageBitmap(user.getHeadbit());
					}
				}

				break;
			}
		}
	};

	/**
	 * The activity set here is replaced in onCreateView anyway.
	 */
	public static final CenterFragment getInstance(UserCenterActivity activitly) {
		CenterFragment f = new CenterFragment();
		f.activity = activitly;
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getResources().getLayout(
				R.layout.center), null);
		// 系统重建的碎片没经过getInstance，宿主从getActivity取
		activity = (UserCenterActivity) getActivity();
		
		AnalyticsUtil.analyticsFragment(activity, "CenterFragment");
		
		head = (ImageView) view.findViewById(R.id.head);
		name = (TextView) view.findViewById(R.id.name);
		signature = (TextView) view.findViewById(R.id.signature);
		// The lines below read the user with no null check, so the application must hold a user
		// before this view is created.
		user = ((BoxApplication) activity.getApplication()).getmUser();
		gender = (ImageView) view.findViewById(R.id.gender);
		// gender icons are consecutive drawable ids, offset by the gender value
		gender.setImageResource(2130837648 + user.getGender());
		if (user.getHeadbit() != null) {
			head.setImageBitmap(ImageTools.toRoundCorner(user.getHeadbit()));
		} else {
			// 加载默认图标
			Bitmap bitmap = BitmapFactory
					.decodeResource(getResources(), R.drawable.head);
			Bitmap output = ImageTools.toRoundCorner(bitmap);
			
			head.setImageBitmap(output);

			
		}
		// Appending "" turns a null nickname into the text "null".
		name.setText(user.getNick() + "");
		if (user.getSignature() != null) {
			signature.setText(user.getSignature() + "");
		}

		TextView title = (TextView) view.findViewById(R.id.title);
		RelativeLayout back = (RelativeLayout) view.findViewById(R.id.back);

		
		title.setClickable(true);
		title.setOnClickListener(this);
		back.setClickable(true);
		back.setOnClickListener(this);
		
		head.setOnClickListener(this);
		return view;
	}

	/**
	 * Refreshes the avatar and signature from the current user, and does nothing before an
	 * activity and a user exist. A cached bitmap is used at once; otherwise, if there is an avatar
	 * URL, it is loaded off the main thread.
	 */
	private void setuseInfo() {
		
		if (activity == null || user == null) {
			return;
		}
		if (user.getHeadbit() != null) {
			Bitmap output = ImageTools.toRoundCorner(user.getHeadbit());

			if (output != null) {
				head.setImageBitmap(output);
			}
		}else if (user.getAvatar() != null){
			
			new Thread() {

				@Override
				public void run() {
				
					// The user is checked again because onResume may replace the field while this
					// thread runs.
					if (user != null && user.getAvatar() != null) { //加载头像
						Bitmap output = ImageTools.toRoundCorner(Util.getbitmap(user.getAvatar()));

						if (output != null) {
							// Storing the bitmap on the shared User lets later resumes skip the
							// network fetch.
							user.setHeadbit(output);
							handler.sendEmptyMessage(909);
						}
					}

				}

			}.start();
		}
		// TextView shows a null signature as empty text.
		signature.setText(user.getSignature());
		

	}

	
	/**
	 * This page has no download list to update.
	 */
	@Override
	public void fixlist(String packagename, int type, String progress) {
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {//返回
			activity.finish();
		}else if (v.getId() == R.id.title) {//进入设置界面
			// "设置" is the key the activity uses to switch to the settings fragment.
			activity.switchFragment("设置");
		} else if (v.getId() == R.id.head) {//开启菜单去更改头像
			activity.showPicturePicker(activity);
		}
	}
	
	/*
	 * 更换头像，并上传至服务器
	 */
	public void setHeadIma(Bitmap bit) {
		((BoxApplication) activity.getApplication()).getmUser().setHeadbit(
				bit);
		// The bitmap is set on the application's user before the upload, so the next refresh shows
		// it whatever the upload result. Exceptions thrown while starting the upload are printed
		// and swallowed.
		try {
			DataSourceUtil.uploadHead(new DataSourceListener() {
				@Override
				public void onSubmit(int action, String result) {
					super.onSubmit(action, result);
				}

				@Override
				public void onException(Exception e) {
					super.onException(e);
				}

			},  user.getUid(),
					bit);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		// The user is reloaded from the application so changes made elsewhere, such as by
		// setHeadIma, appear on resume.
		if (activity != null) {
			user = ((BoxApplication) activity.getApplication()).getmUser();
		}
		setuseInfo();
		super.onResume();
	}

	@Override
	public boolean onBackPressed() {
		// Returning false leaves the back press to the host activity.
		return false;
	}

}
