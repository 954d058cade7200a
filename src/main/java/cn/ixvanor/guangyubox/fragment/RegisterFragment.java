/*
 * Builds the account-registration screen: username and password fields, a show-password checkbox,
 * a round-cornered avatar and a register button. Text watchers set userflag and passflag once a
 * field holds at least 6 characters, and refrshRegisterButton restyles the button from those two
 * flags. onClick checks the input, locks the button and calls DataSourceUtil.register with the
 * avatar bitmap. A non-null user is stored in the application and the activity finishes; failures
 * post messages to handler, which unlocks the button and shows a toast. Create instances only
 * through getInstance, because the listeners use the activity field it sets.
 */
package cn.ixvanor.guangyubox.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.UserCenterActivity;
import cn.ixvanor.guangyubox.bean.User;
import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;
import cn.ixvanor.guangyubox.db.DBHelper;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;
import cn.ixvanor.guangyubox.util.ImageTools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registration form fragment; it handles clicks on the register button, the back area and the
 * avatar.
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {

	ImageView head;
	EditText edituser;
	EditText editpass;
	public static boolean isLoad = false;
	Button register;
	/**
	 * Each flag is true once its field's text reaches 6 characters; the button looks active only
	 * when both are true.
	 */
	boolean userflag;
	boolean passflag;
	/**
	 * Set only by getInstance; it is used for toasts, resources, the keyboard, fragment switching
	 * and finishing.
	 */
	UserCenterActivity activity;
	DBHelper dbHelper;

	/**
	 * Creating the fragment with its constructor leaves activity null, and the register, back and
	 * focus handlers would then fail.
	 */
	public static final RegisterFragment getInstance(UserCenterActivity activity) {
		RegisterFragment fragment = new RegisterFragment();
		fragment.activity = activity;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(getResources()
				.getLayout(R.layout.register), null);
		head = (ImageView) rootView.findViewById(R.id.head);
		AnalyticsUtil.analyticsFragment(getActivity(), "RegisterFragment");
		register = (Button) rootView.findViewById(R.id.register);
		edituser = (EditText) rootView.findViewById(R.id.user);
		editpass = (EditText) rootView.findViewById(R.id.pass);
		TextView title = (TextView) rootView.findViewById(R.id.title);
		CheckBox cb = (CheckBox) rootView.findViewById(R.id.showpass);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked shows the password as plain text; unchecked restores the password input
				// type and masks the text again.
				if (isChecked)
					editpass.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				else 
					{
					editpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					editpass.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
			
					}
			}
		});
		title.setText("注册ExampleBox");
		RelativeLayout back = (RelativeLayout) rootView.findViewById(R.id.back);
		back.setClickable(true);
		 back.setOnClickListener(this);
		register.setOnClickListener(this);
		// Starts in the pale "not ready" colour; refrshRegisterButton swaps in the selector
		// background once both fields are long enough.
		register.setBackgroundColor(Color.parseColor("#98d7fa"));
		((RelativeLayout) edituser.getParent()).getChildAt(2).setBackgroundColor(
				getActivity().getResources().getColor(R.color.text));
		((RelativeLayout) edituser.getParent()).getChildAt(0).setSelected(true);
		// Each field's parent RelativeLayout must keep this child order: child 0 is marked
		// selected and child 2 takes the R.color.text colour while focused, or #cccccc when not.
		// The username row starts in the focused style.
		edituser.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((RelativeLayout) edituser.getParent()).getChildAt(2)
							.setBackgroundColor(
									activity.getResources().getColor(
											R.color.text));
					((RelativeLayout) edituser.getParent()).getChildAt(0)
							.setSelected(true);
					
				} else {
					((RelativeLayout) edituser.getParent()).getChildAt(2)
							.setBackgroundColor(
									Color.parseColor("#cccccc"));
					((RelativeLayout) edituser.getParent()).getChildAt(0)
							.setSelected(false);
				}
			}
		});
		editpass.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((RelativeLayout) editpass.getParent()).getChildAt(2)
							.setBackgroundColor(
									activity.getResources().getColor(
											R.color.text));
					((RelativeLayout) editpass.getParent()).getChildAt(0)
							.setSelected(true);
				} else {
					((RelativeLayout) editpass.getParent()).getChildAt(0)
					.setSelected(false);
					((RelativeLayout) editpass.getParent()).getChildAt(2)
							.setBackgroundColor(
									Color.parseColor("#cccccc"));
				}
			}
		});
		edituser.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Reaching 6 characters refreshes the button. Dropping below 6 only clears the
				// flag, so the button's look is updated only when a flag turns true.
				if (s.length() >= 6) {
					userflag = true;
					refrshRegisterButton();
				} else {
					userflag = false;
				}
			}
		});
		editpass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (s.length() >= 6) {
					passflag = true;
					refrshRegisterButton();
				} else {
					passflag = false;
				}
			}
		});
		// The default avatar is rounded before it is shown. Tapping it reaches the last branch of
		// onClick, which opens the picture picker.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.head);
		Bitmap output = ImageTools.toRoundCorner(bitmap);
		head.setImageBitmap(output);
		head.setOnClickListener(this);
		return rootView;
	}

	/**
	 * Example: with 6 or more characters in both fields, the button becomes clickable and uses
	 * btn_login_selector. Otherwise it becomes unclickable and turns pale blue.
	 */
	protected void refrshRegisterButton() {
		if (userflag && passflag) {
			register.setClickable(true);
			register.setBackgroundResource(R.drawable.btn_login_selector);
		} else {
			register.setClickable(false);
			register.setBackgroundColor(Color.parseColor("#98d7fa"));
		}
	}

	@Override
	public void onClick(View v) {

		// Three click sources are registered: the register button, the back area and the avatar.
		// Any other id is treated as the avatar.
		if (v.getId() == R.id.register) {
			final String name = edituser.getText().toString();
			final String pass = editpass.getText().toString();
			if (name.equals("") || pass.equals("")) {
				Toast.makeText(activity, "帐号密码不能为空", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// The account must be one or more lowercase ASCII letters or digits. For example,
			// "abc123" passes, while "Abc" and "ab_c" are rejected.
			Pattern p = Pattern.compile("^([a-z0-9])+$");
			Matcher m = p.matcher(name);
			if (!m.matches()) {
				Toast.makeText(activity, "账号只能是数字或小写字母",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Accepts 6 to 20 characters inclusive, so a 5- or 21-character password shows the
			// toast and nothing is sent.
			if (pass.length() < 6 || pass.length() > 20) {

				Toast.makeText(activity, "密码长度不能小于6", Toast.LENGTH_SHORT)
						.show();

			} else {
				try {
					// The button is locked and recoloured before the request so repeated taps
					// cannot start a second registration. Only handler unlocks it again.
					activity.hidekeyboard(); 
					register.setText("注册中...");
					register.setBackgroundColor(Color
							.parseColor("#1192db"));
					register.setClickable(false);
					AnalyticsUtil.analyticsRegister(activity,
							name);
					// Sends the name, the password, the fixed argument "1" and the avatar's
					// current bitmap. That bitmap requires head to hold a BitmapDrawable.
					DataSourceUtil.register(
							new DataSourceListener() {
								// One Message is created per listener and is shared by both
								// failure callbacks.
								Message msg1 = new Message();

								@Override
								public void onRegister(User user) {
									super.onRegister(user);
									if (user != null) {
										((BoxApplication) activity
												.getApplication())
												.setload(true);
										user.setHeadbit(((BitmapDrawable) head
												.getDrawable()).getBitmap());
										((BoxApplication) activity
												.getApplication())
												.setmUser(user);
										
										AnalyticsUtil.analyticsRegisterSuccess(activity, user.getUid());
										activity.finish();
									}
								}

								@Override
								public void onRegisterFail(int status,
										String msg) {
									Bundle data = new Bundle();
									data.putString("msg", msg);
									msg1.what = 988;
									msg1.setData(data);
									handler.sendMessage(msg1);
									super.onRegisterFail(status, msg);
								}

								@Override
								public void onException(Exception e) {
									msg1.what = 987;
									handler.sendMessage(msg1);
									super.onException(e);
								}
							}, name, pass, "1", ((BitmapDrawable) head
									.getDrawable()).getBitmap());

				} catch (Exception e) {
					// A synchronous exception from the request setup takes the same 987 path as a
					// network exception.
					Message msg = new Message();
					msg.what = 987;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}

		} else if (v.getId() == R.id.back) {
			// Asks the host activity to show its fragment registered under "登录" (login).
			activity.switchFragment("登录");
		} else {

			activity.showPicturePicker(activity);
		}

	}

	@Override
	public void fixlist(String url, int state, String speed) {

	}

	/**
	 * 988 shows the server's failure text, and 987 shows a generic network toast. Both restore the
	 * button's label, clickability and background.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 988) {
				register.setClickable(true);
				register.setText("注册");
				register.setBackgroundResource(R.drawable.btn_login_selector);
				Toast.makeText(activity, (String) msg.getData().get("msg"),
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 987) {
				register.setText("注册");
				register.setClickable(true);
				register.setBackgroundResource(R.drawable.btn_login_selector);
				Toast.makeText(activity, "糟糕，网络不给力啊！", Toast.LENGTH_SHORT)
						.show();
				// Called after network failures before the user retries.
				AsyncHttpRunner.resumeConnection();
			}
		};
	};
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Receives the picked avatar. Registration later reads it back through getDrawable(), so it
	 * must stay a bitmap image.
	 */
	public void setHeadIma(Bitmap bit) {
		head.setImageBitmap(bit);
	}

	@Override
	public boolean onBackPressed() {
		// Returning false leaves back-key handling to the host.
		return false;
	}
}
