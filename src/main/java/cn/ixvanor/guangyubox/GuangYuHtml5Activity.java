/*
 * Shows a web page in a WebView, starting from the intent's "url" extra or a built-in default
 * page. A title bar, a back button and a slide-in menu offer share, reload, orientation flip and
 * feedback. The WebViewClient keeps every navigation inside this view and records the current URL,
 * title and share link as pages load. Page scripts reach the app through the "androidjs" bridge,
 * and each bridge method first checks ownpage() against the recorded URL, so it acts only while
 * the app's own host is showing. Downloads are handed to another app through a view intent.
 */
package cn.ixvanor.guangyubox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvanor.guangyubox.util.Util;

import com.guangyu.sharesdk.ShareUtil;
import com.umeng.fb.FeedbackAgent;

@SuppressLint("NewApi")
public class GuangYuHtml5Activity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener {
	WebView wb;
	String url;
	ImageView setting;
	TextView titlename;
	RelativeLayout backroot;
	RelativeLayout root;
	LinearLayout menupanel;
	LinearLayout share, refresh, orientionswitch, feedback;
	/**
	 * Set by the page callbacks and read by the share menu item; both stay null until a link is
	 * followed or a page finishes loading.
	 */
	String shareuri, sharetitlename;
	// 当前网页的地址；androidjs 只为本应用自己的网页服务
	volatile String pageurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// USER lets the sensor and the user's rotation setting decide, until the menu's
		// orientation flip fixes portrait or landscape.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		setContentView(R.layout.guangyuwebview);
		// Both branches call init(); they differ only in the URL, which falls back to the default
		// page when the intent has no "url" extra.
		if (getIntent() != null && getIntent().getStringExtra("url") != null) {
			url = getIntent().getStringExtra("url");
			init();
		} else {
			url = "http://m.gamebox.example/h5";
			init();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		wb.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		wb.onPause();
	}

	@Override
	protected void onDestroy() {
		wb.destroy();
		super.onDestroy();
	}

	/**
	 * Binds views and listeners, configures the WebView, and installs the bridge, client and
	 * download listener. Loading starts last, so all of them are in place for the first page.
	 */
	private void init() {
		wb = (WebView) findViewById(R.id.webview);
		root = (RelativeLayout) findViewById(R.id.root);
		backroot = (RelativeLayout) findViewById(R.id.backroot);
		setting = (ImageView) findViewById(R.id.setting);
		titlename = (TextView) findViewById(R.id.titlename);
		menupanel = (LinearLayout) findViewById(R.id.menupanel);
		share = (LinearLayout) findViewById(R.id.share);
		refresh = (LinearLayout) findViewById(R.id.refresh);
		orientionswitch = (LinearLayout) findViewById(R.id.orientionswtich);
		feedback = (LinearLayout) findViewById(R.id.feedback);
		// Touches on the page only hide the menu, because onTouch returns false, so scrolling and
		// taps still reach the page.
		wb.setOnTouchListener(this);
		wb.setOnClickListener(this);
		root.setOnClickListener(this);
		backroot.setOnClickListener(this);
		setting.setOnClickListener(this);
		share.setOnClickListener(this);
		refresh.setOnClickListener(this);
		orientionswitch.setOnClickListener(this);
		feedback.setOnClickListener(this);
		WebSettings s = wb.getSettings();
		s.setBuiltInZoomControls(true);
		s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		s.setUseWideViewPort(true);
		s.setLoadWithOverviewMode(true);
		s.setSaveFormData(true);
		s.setJavaScriptEnabled(true);
		s.setAllowFileAccess(true);
		s.setSupportZoom(false);
		s.setBuiltInZoomControls(true);
		s.setJavaScriptCanOpenWindowsAutomatically(true);
		s.setDomStorageEnabled(true);
		// Exposes the bridge to page scripts as window.androidjs. Its methods run on a WebView
		// background thread rather than the UI thread, which is why pageurl is volatile and
		// sharing is posted back to the UI thread.
		wb.addJavascriptInterface(new AndroidJSInterface(this), "androidjs");
		wb.setBackgroundColor(Color.TRANSPARENT);

		wb.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (view.getTitle() != null) {
					titlename.setText(view.getTitle());
					sharetitlename = view.getTitle();
				}
				shareuri = url;
				pageurl = url;
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Also covers loads that do not pass through shouldOverrideUrlLoading, such as the
				// first loadUrl and history navigation, so ownpage() sees the page now loading.
				pageurl = url;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Title and share link are refreshed once the page has loaded, so the share menu
				// uses the page that actually finished.
				if (view.getTitle() != null) {
					titlename.setText(view.getTitle());
					sharetitlename = view.getTitle();
				}
				shareuri = url;
				Log.e("SAX", "onPageFinished");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}

		});
		wb.setDownloadListener(new MyWebviewDownloadListener());
		wb.loadUrl(url);

	}

	/**
	 * Bridge object seen by page scripts; the context argument is not kept, and the methods use
	 * the enclosing activity. Each method works only when ownpage() is true and otherwise returns
	 * 0, an empty string or nothing.
	 */
	final class AndroidJSInterface {
		public AndroidJSInterface(Context context) {

		}

		@JavascriptInterface
		public int havaapp(String packagename) {
			// Returns 1 when the application's installed-app map has the package as a key, else 0;
			// a foreign page or a null map also gives 0.
			int ishaveapp = 0;
			if (ownpage() && ((BoxApplication) getApplication()).getAllApp() != null) {
				if (((BoxApplication) getApplication()).getAllApp().containsKey(packagename)) {
					ishaveapp = 1;
				} else {
					ishaveapp = 0;
				}
			}
			return ishaveapp;
		}

		@JavascriptInterface
		public String islogin() {
			// Empty string for a foreign page; otherwise the application's getUid() value.
			return ownpage() ? ((BoxApplication) getApplication()).getUid() : "";
		}

		@JavascriptInterface
		public String getime() {

			return ownpage() ? ((BoxApplication) getApplication()).getDeviceID() : "";
		}

		@JavascriptInterface
		public void opendetail(int type, int id) {
			if (ownpage()) {
				opendetailoperation(type, id);
			}
		}

		@JavascriptInterface
		public void opengiftpage(int giftId) {
			if (ownpage()) {
				Util.addGiftFrag(GuangYuHtml5Activity.this, giftId);
			}
		}

		@JavascriptInterface
		public void openapp(String appname) {
			if (ownpage()) {
				openappoperatiopn(appname);
			}
		}

		@JavascriptInterface
		public void share(String content, String shareimg, String sharelink) {
			if (ownpage()) {
				// The call arrives on a bridge thread; sharewithcontext moves the share dialog
				// onto the UI thread.
				sharewithcontext(content, shareimg, sharelink);
			}
		}
	}

	// 只有本应用自己的网页（m.gamebox.example）能用 androidjs，别的网页读不到用户和设备，也打不开应用
	private boolean ownpage() {
		// The host must match exactly, so a subdomain, another host or a URL with no host returns
		// false. A null pageurl, before any page has started, also returns false.
		return pageurl != null && "m.gamebox.example".equals(Uri.parse(pageurl).getHost());
	}

	/**
	 * Hands each download URL to whichever app handles a view intent for it; the WebView itself
	 * saves nothing.
	 */
	class MyWebviewDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String useragent, String contentDisposition, String mimetype, long contentLength) {

			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

	@Override
	public void onBackPressed() {
		// Back walks the WebView's history first and leaves the activity only when there is
		// nothing to go back to.
		if (wb.canGoBack()) {
			wb.goBack();
		} else {
			finish();
			super.onBackPressed();
		}

	}

	@Override
	public void onClick(View v) {

		// The settings button toggles the menu with slide animations and returns at once. Every
		// other handled view hides the menu first, so the menu does not stay open behind an
		// action.
		if (v.getId() == setting.getId()) {
			if (menupanel != null && menupanel.getVisibility() == View.VISIBLE) {
				menupanel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.pop_left_out));
				menupanel.setVisibility(View.GONE);
			} else if (menupanel != null && menupanel.getVisibility() != View.VISIBLE) {
				menupanel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.pop_left_in));
				menupanel.setVisibility(View.VISIBLE);

			}
			return;
		} else if (v.getId() == root.getId()) {
			hideMenu();
		} else if (v.getId() == wb.getId()) {
			hideMenu();
		} else if (v.getId() == share.getId()) {
			hideMenu();
			if (titlename != null) {

				// Shares the title and link recorded by the page callbacks, together with a fixed
				// description and image.
				ShareUtil.Share(this, R.drawable.app, R.string.app_name, sharetitlename, "史上最牛在线游戏，我们有数千种姿势满足你哦~", shareuri, "http://sj.gamebox.example/uploads/20140716/n8s9hzVrevldYJ.png");
			} else {
				Toast.makeText(this, "分享内容有误，请检查后重试!", Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == refresh.getId()) {
			hideMenu();
			if (wb != null) {
				wb.reload();
			}
		} else if (v.getId() == orientionswitch.getId()) {
			hideMenu();
			// Flips between portrait and landscape based on the current configuration; any other
			// orientation value leaves the request unchanged. Once flipped, the orientation stays
			// fixed instead of following the sensor as set in onCreate.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			}

		} else if (v.getId() == feedback.getId()) {
			hideMenu();
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity(); // 直接启动反馈
		} else if (v.getId() == backroot.getId()) {
			// The title-bar back button behaves like the hardware back key.
			onBackPressed();
		}
	}

	private void hideMenu() {
		// Acts only while the panel is showing, so onTouch can call it on every touch event
		// without replaying the animation.
		if (menupanel != null && menupanel.getVisibility() == View.VISIBLE) {
			menupanel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.pop_left_out));
			menupanel.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hideMenu();
		// Returning false leaves the event unconsumed, so the WebView still scrolls and receives
		// clicks.
		return false;
	}

	private void openappoperatiopn(String packagename) {
		PackageManager pm = getPackageManager();
		Intent i = pm.getLaunchIntentForPackage(packagename);
		// no launch intent when the package is not installed
		if (i != null) {
			startActivity(i);
		}
	}

	private void opendetailoperation(int type, int id) {
		Intent intent = new Intent();
		// Type 1 opens game info with the id as "gameid", and type 2 opens the must-play page with
		// it as "id". Any other type builds the intent and starts nothing.
		if (type == 1) {

			intent.setClass(GuangYuHtml5Activity.this, GameInfoActivity.class);
			intent.putExtra("gameid", id);
			startActivity(intent);
		} else if (type == 2) {

			intent.setClass(GuangYuHtml5Activity.this, MustPlayActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
		}
	}

	private void sharewithcontext(final String content, final String shareimg, final String sharelink) {

		// Bridge calls arrive off the UI thread, so the share dialog is started through
		// runOnUiThread. The title is left empty, and the page's content, link and image are
		// passed through as given.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ShareUtil.Share(GuangYuHtml5Activity.this, R.drawable.app, R.string.app_name, "", content, sharelink, shareimg);

			}
		});

	}
}
