/*
 * Login screen for the user-center activity, which collects an account name and password and sends
 * them to DataSourceUtil.login. The login button looks enabled only once both fields reach their
 * minimum lengths, and onClick checks the input again before the request. On success the user is
 * stored on the application object, the credentials are remembered and the activity finishes.
 * Failure callbacks post messages to the handler, which restores the button and shows a toast. The
 * other controls lead to QQ login or registration, or close the activity.
 */
package cn.ixvanor.guangyubox.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.UserCenterActivity;
import cn.ixvanor.guangyubox.bean.DownLoadSaveInfo;
import cn.ixvanor.guangyubox.bean.UpdateBean;
import cn.ixvanor.guangyubox.bean.User;
import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;
import cn.ixvanor.guangyubox.constant.PreferenceUtil;
import cn.ixvanor.guangyubox.db.DBHelper;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登录主界面
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Undoes the "登录中..." state set in onClick. Message 988 is a rejected login and carries the
	 * server text under the bundle key "msg". Message 987 is an exception: it shows a generic
	 * network toast and calls AsyncHttpRunner.resumeConnection(). Both make the button clickable
	 * again with its normal label and selector background.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 988) {
				login.setClickable(true);
				login.setText("登录");
				login.setBackgroundResource(R.drawable.btn_login_selector);
				Toast.makeText(activity, (String) msg.getData().get("msg"), Toast.LENGTH_SHORT).show();
			} else if (msg.what == 987) {
				login.setClickable(true);
				login.setText("登录");
				login.setBackgroundResource(R.drawable.btn_login_selector);
				Toast.makeText(activity, "糟糕，网络不给力啊！", Toast.LENGTH_SHORT).show();
				AsyncHttpRunner.resumeConnection();
			}
		}
	};

	/**
	 * Keeps the host activity on the new instance, but onCreateView overwrites this field from
	 * getActivity() in every case.
	 */
	public final static LoginFragment getInstance(UserCenterActivity activity) {
		LoginFragment f = new LoginFragment();
		f.activity = activity;

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(this.getResources().getLayout(R.layout.login), null);

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("登录2144");
		// 系统重建的碎片没经过getInstance，宿主从getActivity取
		activity = (UserCenterActivity) getActivity();
		AnalyticsUtil.analyticsFragment(activity, "LoginFragment");

		RelativeLayout back = (RelativeLayout) view.findViewById(R.id.back);
		back.setClickable(true);
		back.setOnClickListener(this);

		login = (Button) view.findViewById(R.id.login);
		TextView register = (TextView) view.findViewById(R.id.register);
		TextView foundnum = (TextView) view.findViewById(R.id.foundnum);
		foundnum.setOnClickListener(this);
		login.setOnClickListener(this);
		// The flat colour makes the button look disabled, but setOnClickListener leaves it
		// clickable, so onClick must still check the input itself.
		login.setBackgroundColor(Color.parseColor("#98d7fa"));
		register.setClickable(true);
		register.setOnClickListener(this);
		Button qqlogin = (Button) view.findViewById(R.id.qqlogin);
		qqlogin.setOnClickListener(this);
		edituser = (EditText) view.findViewById(R.id.edituser);
		editpass = (EditText) view.findViewById(R.id.editpass);
		((RelativeLayout) edituser.getParent()).getChildAt(2).setBackgroundColor(activity.getResources().getColor(R.color.text));
		((RelativeLayout) edituser.getParent()).getChildAt(0).setSelected(true);
		// Switches the row between the focused look and a grey #cccccc underline with child 0
		// deselected. The password listener below does the same for its row.
		edituser.setOnFocusChangeListener(new View.OnFocusChangeListener() {// 为EditText绑定焦点选中事件

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							((RelativeLayout) edituser.getParent()).getChildAt(2).setBackgroundColor(
									LoginFragment.this.activity.getResources().getColor(R.color.text));
							((RelativeLayout) edituser.getParent()).getChildAt(0).setSelected(true);
						} else {
							((RelativeLayout) edituser.getParent()).getChildAt(2).setBackgroundColor(Color.parseColor("#cccccc"));
							((RelativeLayout) edituser.getParent()).getChildAt(0).setSelected(false);
						}
					}
				});
		editpass.setOnFocusChangeListener(new View.OnFocusChangeListener() {// 为EditText绑定焦点选中事件

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							((RelativeLayout) editpass.getParent()).getChildAt(2).setBackgroundColor(
									LoginFragment.this.activity.getResources().getColor(R.color.text));
							((RelativeLayout) editpass.getParent()).getChildAt(0).setSelected(true);
						} else {
							((RelativeLayout) editpass.getParent()).getChildAt(2).setBackgroundColor(Color.parseColor("#cccccc"));
							((RelativeLayout) editpass.getParent()).getChildAt(0).setSelected(false);
						}
					}
				});

		edituser.addTextChangedListener(new TextWatcher() {// 为EditText绑定文字改变事件

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// An account of 4 or more characters sets the flag and refreshes the
						// button. Going below 4 only clears the flag, so the button's look changes
						// only when some field reaches its threshold.
						if (s.length() >= 4) {
							userflag = true;
							refrshLoginButton();
						} else {
							userflag = false;
						}
					}
				});

		editpass.addTextChangedListener(new TextWatcher() {// 为EditText绑定文字改变事件

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// The password threshold is 6 characters, the same minimum that onClick
						// enforces.
						if (s.length() >= 6) {
							passflag = true;
							refrshLoginButton();
						} else {
							passflag = false;
						}
					}
				});

		return view;
	}

	/**
	 * Enables the button only when both flags are true; otherwise it makes it unclickable and
	 * restores the flat colour.
	 */
	protected void refrshLoginButton() {
		if (userflag && passflag) {
			login.setClickable(true);
			login.setBackgroundResource(R.drawable.btn_login_selector);
		} else {
			login.setClickable(false);
			login.setBackgroundColor(Color.parseColor("#98d7fa"));
		}
	}

	DBHelper dbHelper;
	RelativeLayout updataLayout, downLayout;
	TextView title;
	EditText edituser, editpass;
	ImageView head;
	Button login;
	boolean userflag;
	boolean passflag;
	UserCenterActivity activity;
	ArrayList<DownLoadSaveInfo> dbdowning;
	ArrayList<UpdateBean.UpdateItemBean> arrayList;
	public static boolean isLoad = false;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login) {
			final String name = edituser.getText().toString();
			final String pass = editpass.getText().toString();
			// Checks run in order: both fields non-empty, then the account must match
			// ^([a-z0-9])+$, then the password must be 6 to 20 characters long. For example,
			// "abc123" passes and "Abc" fails. A 21-character password is also rejected, with the
			// minimum-length toast.
			if (!name.equals("") && !pass.equals("")) {
				Pattern p = Pattern.compile("^([a-z0-9])+$");
				Matcher m = p.matcher(name);
				if (!m.matches()) {
					Toast.makeText(activity, "账号只能是数字或小写字母", Toast.LENGTH_SHORT).show();
				} else {
					if (pass.length() < 6 || pass.length() > 20) {
						Toast.makeText(activity, "密码长度不能小于6", Toast.LENGTH_SHORT).show();
					} else {
						// Sets the button to the in-progress state before the request, so more
						// taps do nothing until the handler restores it.
						login.setClickable(false);
						login.setText("登录中...");
						login.setBackgroundColor(Color.parseColor("#98d7fa"));

						activity.hidekeyboard();
						AnalyticsUtil.analyticsLogin(activity, name);
						DataSourceUtil.login(new DataSourceListener() {
							// One Message per login attempt, filled by whichever failure callback
							// fires and then sent to the handler.
							Message message = new Message();

							@Override
							public void onload(User user) {
								// A non-null user with state 0 counts as success. The login flag
								// and user are set on BoxApplication, name and pass are saved, and
								// the activity closes.
								if (user != null && user.getState() == 0) {
									((BoxApplication) activity.getApplication()).setload(true);
									((BoxApplication) activity.getApplication()).setmUser(user);
									PreferenceUtil.setRememberUser(activity, name, pass);
									AnalyticsUtil.analyticsLoginSuccess(activity, user.getUid());
									activity.finish();
								}
								super.onload(user);
							}

							public void onLoginFail(final int status, final String msg) {
								message.what = 988;
								Bundle b = new Bundle();
								b.putString("msg", msg);
								message.setData(b);
								handler.sendMessage(message);
								super.onLoginFail(status, msg);
							};

							public void onException(Exception e) {
								message.what = 987;
								handler.sendMessage(message);
								super.onException(e);
							};
						}, name, pass);
					}
				}
			} else {
				Toast.makeText(activity, "帐号密码不能为空", Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.qqlogin) {
			// QQ login is handled by the host activity.
			activity.onClickLogin();
		} else if (v.getId() == R.id.register) {
			// Asks the host to show the fragment registered under the title "注册".
			activity.switchFragment("注册");
		} else if (v.getId() == R.id.foundnum) {
			Toast.makeText(activity, "暂未开放移动端找回密码接口", Toast.LENGTH_SHORT).show();
		} else if (v.getId() == R.id.back) {
			activity.finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Does nothing here; the url, state and speed arguments are ignored.
	 */
	@Override
	public void fixlist(String url, int state, String speed) {
	}

	/**
	 * Returns false without acting on the back press.
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}
}
