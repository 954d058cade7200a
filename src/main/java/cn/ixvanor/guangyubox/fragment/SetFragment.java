/*
 * Shows the logged-in user's profile and routes edits to it. Each row of the layout container is
 * tagged with its index, and onClick maps that index to the avatar picker, to nothing, or to a
 * SubmitFragment added over R.id.content. The user is read from BoxApplication in onCreateView and
 * read again in refresh, which the activity calls after SubmitFragment sends a change. The
 * activity field is set only by getInstance, so the null checks cover instances built any other
 * way.
 */
package cn.ixvanor.guangyubox.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.UserCenterActivity;
import cn.ixvanor.guangyubox.bean.DownLoadSaveInfo;
import cn.ixvanor.guangyubox.bean.UpdateBean;
import cn.ixvanor.guangyubox.bean.User;
import cn.ixvanor.guangyubox.constant.Constans;
import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;
import cn.ixvanor.guangyubox.constant.PreferenceUtil;
import cn.ixvanor.guangyubox.db.DBHelper;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;
import cn.ixvanor.guangyubox.util.ImageTools;
import cn.ixvanor.guangyubox.util.Util;

import java.util.ArrayList;

public class SetFragment extends BaseFragment implements View.OnClickListener {

	LinearLayout layout;
	User user;
	ImageView head;
	Dialog dialog;
	UserCenterActivity activity;
	TextView nick, gender, signature, email;
	RelativeLayout downLayout, updataLayout;
	TextView downnum, updatanum;
	DBHelper dbHelper;
	ArrayList<UpdateBean.UpdateItemBean> arrayList;
	ArrayList<DownLoadSaveInfo> dbdowning;
	public static boolean isLoad = false;

	public static final SetFragment getInstance(UserCenterActivity activity) {
		SetFragment f = new SetFragment();
		f.activity = activity;
		return f;
	}

	/**
	 * Fills the avatar and text views from user, and does nothing unless both activity and user
	 * are set.
	 */
	private void setuseInfo() {
		if (activity != null && user != null) {
			// If a head bitmap is already cached, message 909 is posted as soon as rounding it
			// gives a non-null result. Otherwise the avatar is fetched from user.getAvatar() on a
			// worker thread.
			if (user.getHeadbit() != null) {
				Bitmap output = ImageTools.toRoundCorner(user.getHeadbit());
				if (output != null)
					handler.sendEmptyMessage(909);
			} else if (user.getAvatar() != null) {
				// load the avatar off the UI thread, then show it via the handler
				new Thread() {
					public void run() {
						// The user is checked again because the thread runs later. Caching the
						// rounded bitmap on the user means the next call takes the cached branch.
						if (user != null && user.getAvatar() != null) {
							Bitmap output = ImageTools.toRoundCorner(Util
									.getbitmap(user.getAvatar()));
							if (output != null) {
								user.setHeadbit(output);
								handler.sendEmptyMessage(909);
							}
						}
					};
				}.start();
			}
			nick.setText(user.getNick());
			// Any positive gender code shows 女; zero or negative shows 男.
			gender.setText(user.getGender() > 0 ? "女" : "男");

			signature.setText(user.getSignature());
			if (user.getEmail() != null && !user.getEmail().equals(""))
				email.setText(user.getEmail());
			else
				email.setText("未填");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = null;
		root = (ViewGroup) inflater.inflate(
				getResources().getLayout(R.layout.userset), null);
		TextView title = (TextView) root.findViewById(R.id.title);
		AnalyticsUtil.analyticsFragment(getActivity(), "SetFragment");
		layout = (LinearLayout) root.findViewById(R.id.layout);
		user = ((BoxApplication) getActivity().getApplication()).getmUser();
		// Every child of layout must be a RelativeLayout or the cast fails. The child's index
		// becomes the tag that onClick switches on.
		for (int i = 0; i < layout.getChildCount(); i++) {
			RelativeLayout rel = (RelativeLayout) layout.getChildAt(i);
			rel.setTag(i);
			rel.setOnClickListener(this);
		}
		title.setText("修改个人资料");
		head = (ImageView) root.findViewById(R.id.head);
		nick = (TextView) root.findViewById(R.id.nick);
		gender = (TextView) root.findViewById(R.id.gender);
		signature = (TextView) root.findViewById(R.id.signature);
		email = (TextView) root.findViewById(R.id.email);
		Button logout = (Button) root.findViewById(R.id.logout);
		logout.setOnClickListener(this);
		RelativeLayout back = (RelativeLayout) root.findViewById(R.id.back);
		back.setClickable(true);
		back.setOnClickListener(this);
		// This must run after the view lookups above, since setuseInfo writes into those views.
		setuseInfo();
		return root;
	}

	/**
	 * Shows the new avatar at once, then uploads it for the current uid. Only a success response
	 * caches the bitmap on the application's user. An exception thrown while starting the upload
	 * is printed and dropped.
	 */
	public void setHeadIma(final Bitmap bit) {
		head.setImageBitmap(bit);
		try {
			DataSourceUtil.uploadHead(new DataSourceListener() {

				@Override
				public void onSubmit(int rspcode, String msg) {
					if (rspcode == Constans.RESPONSE_SUCCESS) {
						((BoxApplication) activity.getApplication())
								.getmUser().setHeadbit(bit);
					}
					super.onSubmit(rspcode, msg);
				}

				@Override
				public void onException(Exception E) {
					super.onException(E);
				}
			}, user.getUid(), bit);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Back finishes the whole activity instead of popping a fragment. Logout first asks for
		// confirmation through MyDialog.
		if (v.getId() == R.id.back)
			activity.finish();
		else if (v.getId() == R.id.logout) {
			dialog = new MyDialog(activity, R.style.MyDialog);
			dialog.show();
		} else if (v instanceof RelativeLayout) {
			int tag = (Integer) v.getTag();
			FragmentTransaction ft;
			// Row 0 opens the picture picker and row 1 does nothing. Every later row opens
			// SubmitFragment with its index minus 2 and the text of its second child. For example,
			// row 2 becomes tag 0, the nickname editor, and row 3 becomes tag 1, the gender list.
			switch (tag) {
			case 0:
				if (activity != null)
					activity.showPicturePicker(activity);
				break;
			case 1:
				break;
			default:
				String value = ((TextView) ((RelativeLayout) layout
						.getChildAt(tag)).getChildAt(1)).getText().toString();
				ft = getFragmentManager().beginTransaction();
				// The editor is added on top of this fragment rather than replacing it, and goes
				// on the back stack.
				ft.add(R.id.content,
						SubmitFragment.getInstance(tag - 2, value));
				ft.addToBackStack(null);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.commit();
				break;
			}
		}
	}

	/**
	 * Re-reads the user after an edit and rewrites only the text views on the UI thread; the
	 * avatar is left unchanged.
	 */
	public void refresh() {
		if (activity != null) {
			user = ((BoxApplication) activity.getApplication()).getmUser();
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					nick.setText(user.getNick());
					gender.setText(user.getGender() > 0 ? "女" : "男");
					signature.setText(user.getSignature());
					email.setText(user.getEmail());

				}
			});

		}
	}

	/**
	 * Logout confirmation. OK calls setload(false) on the application, blanks the remembered user
	 * in preferences and finishes the activity; any other button only dismisses the dialog.
	 */
	class MyDialog extends Dialog implements View.OnClickListener {
		Context context;

		public MyDialog(Context context) {
			super(context);
			this.context = context;
		}

		public MyDialog(Context context, int theme) {
			super(context, theme);
			this.context = context;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog);
			findViewById(R.id.dialog_ok).setOnClickListener(this);
			findViewById(R.id.dialog_cancel).setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dialog_ok) {
				((BoxApplication) activity.getApplication()).setload(false);
				PreferenceUtil.setRememberUser(activity, "", "");
				activity.finish();
			} else {
				dismiss();
			}
		}
	}

	/**
	 * Built with the default constructor, so it is bound to the thread that creates the fragment.
	 * Message 909 shows the user's cached head bitmap when both the view and the bitmap exist.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 909:
				if (head != null && user.getHeadbit() != null)
					head.setImageBitmap(user.getHeadbit());
				break;

			default:
				break;
			}
		}
	};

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
