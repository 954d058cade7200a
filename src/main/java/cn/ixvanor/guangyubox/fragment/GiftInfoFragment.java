/*
 * Shows one gift pack's details and lets the user claim a code and install the related game.
 * onCreateView registers MyReceiver for the download action and calls sendRequest, whose callback
 * stores infoBean and posts message 100, so initData fills the views inside the handler. initData
 * builds the related-gift rows, sets the install button through sendState and loads the game
 * thumbnail on a worker thread that posts 909. The pickup button calls getGift, whose callback
 * posts 200 to open GiftDialog with the code or 401 for a failure toast; isGift and isInstalled,
 * set in initData and sendState, decide whether that click claims anything.
 */
package cn.ixvanor.guangyubox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvanor.guangyubox.BoxApplication;
import cn.ixvanor.guangyubox.MyReceiver;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.UserCenterActivity;
import cn.ixvanor.guangyubox.bean.GiftCodeBean;
import cn.ixvanor.guangyubox.bean.GiftInfo;
import cn.ixvanor.guangyubox.bean.GiftInfoBean;
import cn.ixvanor.guangyubox.bean.StarSelectBean;
import cn.ixvanor.guangyubox.bean.User;
import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;
import cn.ixvanor.guangyubox.constant.PreferenceUtil;
import cn.ixvanor.guangyubox.db.DBHelper;
import cn.ixvanor.guangyubox.download.DownLoadUtils;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;
import cn.ixvanor.guangyubox.util.ImageTools;
import cn.ixvanor.guangyubox.util.LogUtil;
import cn.ixvanor.guangyubox.util.MD5;
import cn.ixvanor.guangyubox.util.Util;

import com.guangyu.sharesdk.ShareUtil;

public class GiftInfoFragment extends BaseFragment implements OnClickListener{
	Button pickup;
	ImageView head;
	private LinearLayout rests_gift;
	/**
	 * Rounded bitmap for head: first the bundled default, later replaced by the worker thread in
	 * initData before message 909 shows it.
	 */
	Bitmap output;
	ImageView iv_background;
	TextView name;
	TextView nrjs;//内容介绍
	TextView dhfs;
	TextView zysx;//注意事项
	TextView limitnum;
	TextView limitTime;//截止日期
	ProgressBar giftprogress;
	LinearLayout strategy;
	Activity activity;
	/**
	 * Gift id sent with both the detail request and the code claim; set by getInstance and
	 * overwritten when a related gift row is tapped.
	 */
	int id;
	
	DBHelper dbHelper = null;
	Button install;
	ProgressBar btn_progress;
	View netview;
	ImageView netImage;
	RelativeLayout refresh;
	/**
	 * Set by the first back press; see onBackPressed.
	 */
	private boolean hadIntercept;
	/**
	 * Only sendState writes this, and it is true only for state 3; the pickup click requires it.
	 */
	private boolean isInstalled;
	private MyDialog mDialog;
	/**
	 * True when remaining codes are above zero; computed in initData and read by sendState and the
	 * pickup click.
	 */
	private boolean isGift;
	GiftCodeBean giftCode;
	String key;
	String value;
	private Bitmap getbitmap;
	private ImageButton share;
	/**
	 * Remaining codes, capped at 999 for the limitnum display.
	 */
	private int count;
	private MyReceiver mReceiver;
	/**
	 * Stores the id straight in the field, not in fragment arguments, so it lives only on this
	 * created instance.
	 */
	public static final GiftInfoFragment getInstance(int id){
		GiftInfoFragment f = new GiftInfoFragment();
		f.id = id;
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(getResources().getLayout(R.layout.giftinfo), null);
		activity = getActivity();
		dbHelper = new DBHelper(activity);
		// Registration here is paired with unregisterReceiver in onDestroyView.
		mReceiver = new MyReceiver(GiftInfoFragment.this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.ixvanor.guangyubox.download.action");
		activity.registerReceiver(mReceiver, filter);
		
		head = (ImageView) root.findViewById(R.id.head);
		iv_background = (ImageView) root.findViewById(R.id.iv_background);
		//礼包信息列表
		rests_gift = (LinearLayout) root.findViewById(R.id.rests_gift);
		//标题
		name = (TextView) root.findViewById(R.id.name);
		//内容介绍
		nrjs = (TextView) root.findViewById(R.id.nrjs);
		//兑换方式
		dhfs = (TextView) root.findViewById(R.id.dhfs);
		//注意事项
		zysx = (TextView) root.findViewById(R.id.zysx);
		limitnum = (TextView) root.findViewById(R.id.limitnum);
		limitTime = (TextView) root.findViewById(R.id.limitTime);
		giftprogress = (ProgressBar) root.findViewById(R.id.giftprogress);
		btn_progress = (ProgressBar) root.findViewById(R.id.btn_progress);
		strategy = (LinearLayout) root.findViewById(R.id.strategy);
		install = (Button) root.findViewById(R.id.install);
		pickup = (Button) root.findViewById(R.id.pickup);
		share = (ImageButton) root.findViewById(R.id.share);
		share.setOnClickListener(this);
		netview = root.findViewById(R.id.boutique_net);
		netImage = (ImageView) netview.findViewById(R.id.netimage);
		refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
		// Default head picture, rounded, shown until the game thumbnail arrives.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head);
		output = ImageTools.toRoundCorner(bitmap);
		head.setImageBitmap(output);
		pickup.setOnClickListener(this);
		RelativeLayout bagLayout = (RelativeLayout) root.findViewById(R.id.bagLayout);
		bagLayout.setOnClickListener(this);
		// Returning true consumes every touch on the root, so touches are not passed to views
		// behind this fragment.
		root.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Retry from the network error view; nothing here shows netview again, and initData hides
		// it once data arrives.
		refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh.setVisibility(View.GONE);
				netImage.setImageResource(R.drawable.loding);
				sendRequest();
			}
		});
		// 头部
		TextView title = (TextView) root.findViewById(R.id.title);

		RelativeLayout ib = (RelativeLayout) root.findViewById(R.id.back);
		ib.setClickable(true);
		ib.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		title.setText("礼包福利");
		sendRequest();
		return root;
	}
	 protected void initGiftDialog(String code) {
		GiftDialog dialog = new GiftDialog(activity,code);
		dialog.show();
	}
	 /**
	  * The callback only stores the result and posts message 100, so view updates run in initData
	  * through handler. A null bean posts nothing and the page keeps its current state.
	  */
	 protected void sendRequest() {
		 DataSourceUtil.getGiftInfo(activity, id, new DataSourceListener(){
			 @Override
			public void onGiftInfoBean(GiftInfoBean giftInfoBean) {
				 if(giftInfoBean!=null){
					 infoBean = giftInfoBean;
					 Message msg = new Message();
					 msg.what = 100;
					 handler.sendMessage(msg);
				 }
				 super.onGiftInfoBean(giftInfoBean);
			}
			@Override
			public void onException(Exception e) {
				super.onException(e);
			}
		 });
	 }
	 /**
	  * Dispatches on message codes: 100 fills the page, 200 shows the claimed code, 909 applies
	  * the thumbnail to head and a box-blurred copy to iv_background, 401 reports a failed claim.
	  * Other codes are ignored.
	  */
	 private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 100) {
					initData();
				} else if(msg.what == 200){
					// giftCode is assigned in getGift's callback before message 200 is sent, so it
					// is set here.
					initGiftDialog(giftCode.getCode());
				}else if(msg.what == 909){
					if(head!=null&&output!=null){
						head.setImageBitmap(output);
						iv_background.setImageDrawable(ImageTools.BoxBlurFilter(getbitmap, 3, 4));
					}
				}else if(msg.what == 401){
					Toast.makeText(activity, "领取礼包失败", Toast.LENGTH_SHORT).show();
				}
			};
		};
		GiftInfo giftInfo;
		GiftInfoBean infoBean;
		StarSelectBean gameinfo;
		protected void initData() {
			if(netview!=null){
				netview.setVisibility(View.GONE);
			}
			// infoBean is only assigned when non-null, so after the first success this check
			// passes on every later call.
			if(infoBean!=null){
				giftInfo = infoBean.getList();
				gameinfo = infoBean.getGameinfo();
				name.setText(giftInfo.getTitle());
					// Everything except the title is filled only when the gift has an image;
					// otherwise the details, related rows and install state are left untouched.
					if(giftInfo.getImage() != null){
						limitTime.setText("截止日期："+giftInfo.getTo());
						nrjs.setText(""+giftInfo.getDesc());
						dhfs.setText(""+giftInfo.getMethod());
						zysx.setText(""+giftInfo.getServer());
						count = giftInfo.getCode_remain();
						// Caps the shown number; e.g. 1500 remaining displays as 999, while isGift
						// still only depends on count being above zero.
						if(count>999){
							count = 999;
						}
						if(count>0){
							isGift = true;
						}else{
							isGift = false;
						}
						limitnum.setText(""+count);
						int progress = 0;
						// Percent of codes already handed out, with integer division, using the
						// raw remain rather than the capped count; e.g. total 2000, remain 1500
						// gives (2000-1500)*100/2000 = 25. A zero total leaves progress at 0
						// instead of dividing by zero.
						if(giftInfo.getCode_total()!=0){
							progress = (giftInfo.getCode_total()-giftInfo.getCode_remain())*100/giftInfo.getCode_total();
						}
						giftprogress.setProgress(progress);
						if(infoBean!=null&&infoBean.getRelated()!=null&&infoBean.getRelated().size()>0){
							for(int i=0;i<infoBean.getRelated().size();i++){
								View view = LayoutInflater.from(activity).inflate(R.layout.item, null);
								TextView title = (TextView) view.findViewById(R.id.title);
								title.setText(infoBean.getRelated().get(i).getTitle());
								// The related gift's id rides on the row's tag so the shared click
								// listener can read it back.
								view.setTag(Integer.valueOf(infoBean.getRelated().get(i).getId()));
								view.setClickable(true);
								view.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Switching gifts reuses this fragment: id is replaced, a
										// new request is made, and the current rows are cleared so
										// the next initData can add the new gift's related list.
										id = (Integer) v.getTag();
										sendRequest();
										strategy.removeAllViews();
									}
								});
								strategy.addView(view);
							}
						}else{
							// With no related gifts the whole section is hidden.
							rests_gift.setVisibility(View.GONE);
						}
						if(gameinfo!=null){
							// verifyState gives the current download or install state for this
							// game; the tag lets onClick read gameinfo back from the button.
							int state = PreferenceUtil.verifyState(gameinfo, activity,dbHelper).getState();
							sendState(state);
							install.setOnClickListener(this);
							install.setTag(gameinfo);
							
							// The thumbnail is fetched off the main thread; the thread writes
							// getbitmap and output, then message 909 lets handler set the views.
							// If rounding yields null no message is sent and the default head
							// stays.
							new Thread() {
								public void run() {
									getbitmap = Util.getbitmap(gameinfo.getThumb());
									output = ImageTools.toRoundCorner(getbitmap);
									if(output!=null){
										handler.sendEmptyMessage(909);
									}
								};
							}.start();
						}
					}
				}
			}
	
		/**
		 * Removes only this fragment and commits the transaction.
		 */
		public void back() {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.isEmpty();
			ft.remove(this);
			ft.commit();
		}
		
		@Override
		public void onClick(View v) {
			// State codes map to actions: 0 starts a download, 1 pauses, 2 resumes, 3 and 302
			// launch the app when the package manager has a launch intent for it, 33 installs the
			// downloaded file. Other codes, such as 301, trigger no action but are still logged
			// below.
			if(v.getId()==R.id.install){
				StarSelectBean gameinfo = (StarSelectBean) v.getTag();
				int state = 0;
				if(gameinfo!=null){
					state = PreferenceUtil.verifyState(gameinfo, activity,dbHelper).getState();
					switch (state) {
					case 0:// 未下载
						DownLoadUtils.addDownLoadTask(activity, gameinfo.getThumb(),
								gameinfo.getPackageName(), gameinfo.getTitle(),
								gameinfo.getGame_url());
						break;
					case 1:// 下载
						DownLoadUtils.pauseDownLoadTask(activity, gameinfo.getGame_url());
						break;
					case 2:// 暂停
						DownLoadUtils.continueDownLoadTask(activity, gameinfo.getGame_url());
						break;
					case 3:
					case 302:
						PackageManager pm = activity.getPackageManager();
						Intent intent = pm.getLaunchIntentForPackage(gameinfo.getPackageName());
						if (intent != null)
							activity.startActivity(intent);
						break;
					case 33:// 安装
						DownLoadUtils.install(activity, gameinfo.getGame_url());
						break;
					}
					// The analytics label uses the button text read after the action call; any
					// text other than the three named ones, e.g. "45%" while downloading or "暂停",
					// is reported as "停止".
					String str = ((Button) v).getText().toString();
					if (!str.equals("安装") && !str.equals("继续") && !str.equals("打开")) {
						str = "停止";
					}
					AnalyticsUtil.widgetOnClick(activity, "礼包福利_礼包详情_安装按钮_状态_"+str+"_"+gameinfo.getTitle());
					LogUtil.e("bai", "礼包福利_礼包详情_安装按钮_状态_"+str+"_"+gameinfo.getTitle());
				}
			}else if(v.getId()==R.id.pickup){
				//点击领取，如果登录了取码，弹出
				if(isGift){
					if(isInstalled){
						getGift();
						AnalyticsUtil.widgetOnClick(activity,"礼包福利_礼包详情_领取礼包_"+gameinfo.getTitle());
						LogUtil.e("bai", "礼包福利_礼包详情_领取礼包_"+gameinfo.getTitle());
					}else{
						Toast.makeText(activity, "先安装游戏，再领取礼包哦~", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(activity, "来晚了，礼包没了了了了了~", Toast.LENGTH_SHORT).show();
				}
			}else if(v.getId()== share.getId()){
				ShareUtil.Share(getActivity(), R.drawable.app,
						R.string.app_name,
						getString(R.string.app_name),
						"刷10年副本，不如领一个礼包！猛戳 http://m.gamebox.example/app.html",
						"http://m.gamebox.example/app.html",
						"http://sj.gamebox.example/uploads/20140716/n8s9hzVrevldYJ.png");
				// 详情未到时还没有游戏信息
				if(gameinfo!=null){
					AnalyticsUtil.widgetOnClick(activity,"礼包福利_礼包详情_分享礼包_"+gameinfo.getTitle());
					LogUtil.e("bai", "礼包福利_礼包详情_分享礼包_"+gameinfo.getTitle());
				}
			}
			
		}
		/**
		 * Login state comes from BoxApplication. When logged in, the request carries the user id,
		 * the gift id and two MD5 hashes: one of the uid joined to a fixed string, one of the
		 * device id joined to the formatted current time. A null bean posts 401; otherwise
		 * giftCode is stored and 200 posted. Without login MyDialog is shown instead.
		 */
		public void getGift(){
			//判断是否登录
			boolean flag = ((BoxApplication) activity.getApplication()).isload();
			if(flag){
				User user = ((BoxApplication) activity.getApplication()).getmUser();
				TelephonyManager telephonyManager=(TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE); 
				String imei = telephonyManager.getDeviceId();
				long time = System.currentTimeMillis();
				DataSourceUtil.getConversionCode(user.getUid(), id,
						MD5.md5Hash(user.getUid() + "SALT_PLACEHOLDER"),
						MD5.md5Hash(imei + Util.getSimpleData(time)),
						new DataSourceListener() {
							@Override
							public void onGiftCodeBean(GiftCodeBean giftCodeBean) {
								if (giftCodeBean != null) {
									giftCode = giftCodeBean;
									Message msg = new Message();
									msg.what = 200;
									handler.sendMessage(msg);
								}else{
									handler.sendEmptyMessage(401);
								}
								super.onGiftCodeBean(giftCodeBean);
							}
							@Override
							public void onException(Exception e) {
								super.onException(e);
							}
						});
			}else{
				mDialog = new MyDialog(activity , R.style.MyDialog);
				mDialog.show();  
			}
		}
		/**
		 * Dialog with the MyDialog style that shows a code in the logindialog layout.
		 */
		class LoginDialog extends Dialog implements android.view.View.OnClickListener{
			String code = "";
			Context context;
			public LoginDialog(Context context,String code) {
				super(context, R.style.MyDialog);
				this.code = code;
				this.context = context;
			}
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.logindialog);
				TextView et = (TextView) findViewById(R.id.code);
				et.setText(code);
				findViewById(R.id.copy_code).setOnClickListener(this);
			}
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				default:
					break;
				}
			}
		}
		
		/**
		 * Shows the claimed code; copy_code puts it on the clipboard, shows a toast and closes the
		 * dialog.
		 */
		class GiftDialog extends Dialog implements android.view.View.OnClickListener{
			String code = "";
			Context context;
			public GiftDialog(Context context,String code) {
				super(context, R.style.MyDialog);
				this.code = code;
				this.context = context;
			}
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.giftdialog);
				TextView et = (TextView) findViewById(R.id.code);
				et.setText(code);
				findViewById(R.id.copy_code).setOnClickListener(this);
			}
			
			@Override
			@SuppressLint("NewApi") 
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.copy_code:
					ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(code.toString());  
					Toast.makeText(context, "复制到剪贴板", Toast.LENGTH_LONG).show();
					dismiss();
					break;

				default:
					break;
				}
			}
		}
		 /**
		  * Login prompt shown by getGift when no user is logged in; dialog_ok opens
		  * UserCenterActivity and both buttons dismiss it. Nothing retries the claim, so the user
		  * taps pickup again after logging in.
		  */
		 class MyDialog extends android.app.Dialog implements android.view.View.OnClickListener{
			  Context context;
			public MyDialog(Context context) {  
				     super(context);
				  this.context = context;  
			    }  
			  public MyDialog(Context context,int themeRes){
				    super(context,themeRes);   
				   this.context = context;
			    }  
			  
			  @Override  
			    protected void onCreate(Bundle savedInstanceState) {  
			    	super.onCreate(savedInstanceState);   
			       setContentView(R.layout.dialog);  
			       TextView tv = (TextView) findViewById(R.id.dialog_title);
			       tv.setText("登录后才能领取礼包哦~");
			       Button dialog_ok = (Button) findViewById(R.id.dialog_ok);
			       dialog_ok.setText("登录领取");
			       dialog_ok.setBackgroundResource(R.drawable.btn_login_selector);
			       dialog_ok.setOnClickListener(this);
			       Button dialog_cancel = (Button) findViewById(R.id.dialog_cancel);
			       dialog_cancel.setText("下次再领");
			       dialog_cancel.setOnClickListener(this);
			     }  

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.dialog_ok:
					Intent intent = new Intent();
					intent.setClass(getActivity(), UserCenterActivity.class);
					startActivity(intent);
					dismiss();
					break;
				case R.id.dialog_cancel:
					dismiss();
					break;
				}
				
			}
			 
			
		 }
	@Override
	public void onDestroyView() {
		// Balances the registerReceiver call made in onCreateView.
		activity.unregisterReceiver(mReceiver);
		super.onDestroyView();
	}
	@Override
	public void onResume() {
		// Reads the state again so the button reflects changes made while the fragment was hidden;
		// e.g. a finished install gives state 3, which shows "打开" and sets isInstalled so pickup
		// works.
		if(gameinfo != null){
			int state = PreferenceUtil.verifyState(gameinfo, activity,dbHelper).getState();
			sendState(state);
		}
		super.onResume();
	}
	@Override
	public void fixlist(String url, int state, String speed) {
		if(gameinfo != null){
			if(gameinfo.getGame_url().equals(url)){
				gameinfo.setState(state);
				if(speed.indexOf("-")>0){
					String []speeds = speed.split("-");
					gameinfo.setSpeed(speeds[0]);
					gameinfo.setSchedule(speeds[1]);
					gameinfo.setDownsize(speeds[2]);
					gameinfo.setSize(speeds[3]);
				}
			}
			if(gameinfo!=null){
				sendState(gameinfo.getState());
			}
		}
	}
	/**
	 * Maps a state code to the install button's text, clickability and background; 301 disables it
	 * while installing and 303 shows a failure toast and resets it to "安装". Unknown codes leave
	 * the button as it was.
	 */
	private void sendState(int state) {
		switch (state) {
		case 0:
			install.setText("安装");
			install.setClickable(true);
			install.setBackgroundResource(R.drawable.btn_install_selector);
			break;
		case 1: // 状态在列表正在下载的显示
			install.setClickable(true);
			// For state 1 the schedule must be a plain integer string, since it is parsed for
			// btn_progress and also shown as the percent text.
			if (gameinfo.getSchedule() != null
					&& !gameinfo.getSchedule().equals("")) {
				String num = gameinfo.getSchedule().trim();
				btn_progress.setProgress(Integer.parseInt(num));
				btn_progress.setVisibility(View.VISIBLE);
				install.setText(num + "%");
				install.setBackgroundResource(R.drawable.btn_installing_selector);
			} else {
				btn_progress.setVisibility(View.GONE);
				install.setText("暂停");
				install.setBackgroundResource(R.drawable.btn_install_selector);
			}
			break;
		case 2:
			install.setText("继续");
			install.setClickable(true);
			install.setBackgroundResource(R.drawable.btn_install_selector);
			break;
		case 3:
			install.setClickable(true);
			install.setBackgroundResource(R.drawable.btn_install_selector);
			install.setText("打开");
			break;
		case 33:
			install.setClickable(true);
			install.setBackgroundResource(R.drawable.btn_install_selector);
			install.setText("安装");
			break;
		case 301:
			install.setText("安装中");
			install.setClickable(false);
			install.setBackgroundResource(R.drawable.btn_installing);
			break;
		case 302:
			install.setClickable(true);
			install.setBackgroundResource(R.drawable.btn_install_selector);
			install.setText("打开");
			break;
		case 303:
			install.setClickable(true);
			Toast.makeText(activity, "安装失败", Toast.LENGTH_LONG).show();
			install.setBackgroundResource(R.drawable.btn_install_selector);
			install.setText("安装");
			break;
		}
		// pickup follows the button: with codes left, only state 3 counts as installed; with none,
		// pickup reads "已领完" and isInstalled keeps its last value.
		if(isGift){
			if(state == 3){
				// 如果安装了，显示登录
				isInstalled= true;
				pickup.setBackgroundResource(R.drawable.btn_logout_selector);
			}else{
				// 如果没安装，显示安装
				isInstalled= false;
				pickup.setBackgroundResource(R.drawable.btn_cancel_normal);
			}
		}else{
			pickup.setText("已领完");
			pickup.setBackgroundResource(R.drawable.btn_cancel_normal);
		}
	
	}
	@Override
		public boolean onBackPressed() {
			if (hadIntercept) {
				return false;
			} else {
				back();
				hadIntercept = true;
				return true;
			}
		}
}
