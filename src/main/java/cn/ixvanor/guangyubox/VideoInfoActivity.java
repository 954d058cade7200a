/*
 * Shows the page named by the "url" intent extra in a WebView. onCreate applies webViewSetting,
 * loads that page and posts message 100, which hides the loading view after a fixed 1.5 seconds
 * rather than on a page event. onResume and onPause pass the activity's lifecycle on to the
 * WebView.
 */
package cn.ixvanor.guangyubox;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyubox.fragment.BaseFragment;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;

public class VideoInfoActivity extends BaseActivity implements View.OnClickListener {

	Activity activity;
	String key;
	String value;
	RelativeLayout notice;
	View netview;
	RelativeLayout refresh;
	ImageView netImage;
	WebView videoPlay;
	String url;
	int id;
	
	/**
	 * Builds an instance directly and stores the id; the url overload below does the same for url,
	 * though onCreate reassigns url from the intent.
	 */
	public static final VideoInfoActivity getInstance(int id) {
		VideoInfoActivity activity = new VideoInfoActivity();
		activity.id = id;
		return activity;
	}

	public static final VideoInfoActivity getInstance(String url) {
		VideoInfoActivity activity = new VideoInfoActivity();
		activity.url = url;
		return activity;
	}
	
	public void back(){
	}
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_info_fragment);
		url = getIntent().getStringExtra("url");
		activity = this;
		netview = findViewById(R.id.boutique_net);
		TextView title = (TextView)findViewById(R.id.title);
		RelativeLayout back = (RelativeLayout)findViewById(R.id.back);
		back.setClickable(true);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VideoInfoActivity.this.finish();
			}
		});
		
		title.setText("视频详情");
		videoPlay = (WebView)findViewById(R.id.videoPlay);
		webViewSetting(videoPlay);
		videoPlay.loadUrl(url);
		// The loading view hides after 1500 ms whether or not the page has finished loading.
		handler.sendEmptyMessageDelayed(100, 1500);
	}
	
	/**
	 * Fits the page to the screen width through the wide viewport and overview mode; turns on
	 * JavaScript, script-opened windows and DOM storage, and turns off file access.
	 */
	public void webViewSetting(WebView wv) {
		final WebSettings ws = wv.getSettings();
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		ws.setUseWideViewPort(true);// 设置webview推荐使用的窗口
		ws.setLoadWithOverviewMode(true);// 设置webview加载的页面的模式
		ws.setSaveFormData(true);// 设置webview保存表单数据
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(false);// 关闭webview的文件访问
		ws.setSupportZoom(false);// 设置不支持缩放
		ws.setBuiltInZoomControls(true);// 设置内置的缩放控件
		ws.setJavaScriptCanOpenWindowsAutomatically(true);// 设置js可以直接打开窗口，如window.open()
		ws.setDomStorageEnabled(true);// 开启dom
	}

	private Handler handler = new Handler(){
		public void  handleMessage(Message msg) {
			if(msg.what == 100){
				netview.setVisibility(View.GONE);
			}else if(msg.what==200){
				
			}else if(msg.what == 808){
				netview.setVisibility(View.GONE);
				notice.setVisibility(View.VISIBLE);
			}else if(msg.what == 887){
				AsyncHttpRunner.resumeConnection();
				refresh.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
			}
		};
	};

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void fixlist(String url, int state, String speed) {
		
	}

	@Override
	public void setSelectedFragment(BaseFragment selectedFragment) {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The WebView's onResume and onPause follow the activity's own, so the page's scripts and
		// media pause while the activity is not in the foreground.
		videoPlay.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		videoPlay.onPause();
	}

}
