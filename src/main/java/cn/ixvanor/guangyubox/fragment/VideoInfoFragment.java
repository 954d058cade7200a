/*
 * Shows one video page in a WebView under a fixed title. The page is the url given to
 * getInstance(String); getInstance(int) sets only id, so url stays null in that case. onCreateView
 * applies the WebView settings before loading, and it posts code 100 so that the loading overlay
 * is hidden after 1.5 seconds, whether or not the page has finished loading. The back button
 * removes this fragment in its own transaction.
 */
package cn.ixvanor.guangyubox.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;

public class VideoInfoFragment extends BaseFragment implements OnClickListener {
	Activity activity;
	String url;
	String key, value;
	int id;

	public static final VideoInfoFragment getInstance(int id) {
		VideoInfoFragment f = new VideoInfoFragment();
		f.id = id;
		return f;
	}

	public static final VideoInfoFragment getInstance(String url) {
		VideoInfoFragment f = new VideoInfoFragment();
		f.url = url;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup contentView = (ViewGroup) inflater.inflate(getResources()
				.getLayout(R.layout.video_info_fragment), null);
		activity = getActivity();
		netview = contentView.findViewById(R.id.boutique_net);
		// Returns false, so the view's normal touch handling still runs.
		contentView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		TextView title = (TextView) contentView.findViewById(R.id.title);
		RelativeLayout ib = (RelativeLayout) contentView
				.findViewById(R.id.back);
		ib.setClickable(true);
		ib.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		title.setText("视频详情");
		WebView videoPlay = (WebView) contentView.findViewById(R.id.videoPlay);
		// Settings are applied before loadUrl so the first load already uses them, with JavaScript
		// and DOM storage enabled.
		webViewSetting(videoPlay);
		videoPlay.loadUrl(url);
		// A fixed delay rather than a page-load callback decides when the overlay disappears.
		handler.sendEmptyMessageDelayed(100, 1500);
		return contentView;
	}

	public void webViewSetting(WebView wv) {
		// 在Android中的WebSettings是用存控制webview的一些设置的类
		WebSettings ws = wv.getSettings();
		// 使用普通布局算法
		ws.setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
		// 是否支持viewport属性
		ws.setUseWideViewPort(true);
		// 页面是否载入时自适应屏幕大小，将图片调整为适合webview的大小，就是，缩放至屏幕的大小
		ws.setLoadWithOverviewMode(true);
		// 是否保存表单数据
		ws.setSaveFormData(true);
		// 是否支持JavaScript
		ws.setJavaScriptEnabled(true);
		// 设置是否可以加载文件
		ws.setAllowFileAccess(true);
		// 是否支持缩放
		ws.setSupportZoom(false);
		// 是否支持内置缩放，要求setSupportZoom设定为true
		ws.setBuiltInZoomControls(true);
		// 是否允许JavaScript自动打开窗口
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		// 是否启用DOM存储
		ws.setDomStorageEnabled(true);
	}

	/**
	 * Removes only this fragment through a new transaction, rather than popping the back stack.
	 */
	public void back() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.isEmpty();
		ft.remove(this);
		ft.commit();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void fixlist(String url, int state, String speed) {

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * 100 and 808 hide the loading overlay, 200 does nothing, and 887 resumes the connection and
	 * shows the retry view with the slow-network image.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 100) {
				netview.setVisibility(View.GONE);
			} else if (msg.what == 200) {
			} else if (msg.what == 808) {
				netview.setVisibility(View.GONE);
			} else if (msg.what == 887) {
				AsyncHttpRunner.resumeConnection();
				refresh.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
			}
		};
	};

	ImageView netImage;

	View netview;
	RelativeLayout refresh;
}
