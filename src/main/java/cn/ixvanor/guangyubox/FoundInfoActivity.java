/*
 * Shows the detail page for one discover item, picked by the "gameid" intent extra. The detail is
 * fetched in the background, and the result reaches the main thread as a Handler message. initView
 * then fills the images, titles, an HTML body in a WebView, a related-items pager, and the share
 * and favourite controls. A numeric download/install state from PreferenceUtil.verifyState drives
 * the install button: sendState sets how it looks, and its click handler starts, pauses, resumes,
 * installs or launches the package. fixlist feeds progress updates into the same state path.
 */
package cn.ixvanor.guangyubox;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvanor.guangyubox.bean.DiscoverDetailBean;
import cn.ixvanor.guangyubox.bean.DownLoadSaveInfo;
import cn.ixvanor.guangyubox.bean.UpdateBean.UpdateItemBean;
import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;
import cn.ixvanor.guangyubox.constant.PreferenceUtil;
import cn.ixvanor.guangyubox.db.DBHelper;
import cn.ixvanor.guangyubox.db.DownLoadDao;
import cn.ixvanor.guangyubox.db.FavoriteDao;
import cn.ixvanor.guangyubox.download.DownLoadUtils;
import cn.ixvanor.guangyubox.fragment.BaseFragment;
import cn.ixvanor.guangyubox.fragment.MyBottomFragment;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;
import cn.ixvanor.guangyubox.util.LogUtil;

import com.guangyu.sharesdk.ShareUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class FoundInfoActivity extends BaseActivity implements OnClickListener {
	Activity activity;
	TextView title;
	TextView name;
	/** 图标 */
	ImageView head;
	/** 内容图片 */
	ImageView image;
	/** 按钮 */
	Button install;
	/** 分享 */
	ImageButton share;
	// 底部control
	LinearLayout	container;	

	/** 图片集合 */
	ArrayList<ImageView>	views;	
	/** viewPager */
	ViewPager	viewPager;	
	DBHelper dbHelper;
	/**
	 * Set to true once initView finds this id in the application's favourite list; nothing here
	 * resets it to false.
	 */
	boolean islove = false;
	CheckBox collection;
	/**
	 * Last state code read from verifyState or fixlist; the codes handled here are 0, 1, 2, 3, 33,
	 * 301, 302 and 303.
	 */
	int state;
	MyReceiver mReceiver;
	/**
	 * Defaults to 0 when the extra is absent; it keys both the detail request and the favourite
	 * records.
	 */
	int id = 0;
	ProgressBar progressBar;
	/**
	 * Written from the data callback in initdata and read on the main thread once message 100
	 * arrives.
	 */
	DiscoverDetailBean ddb;
	DiscoverDetailBean.Detail detail;
	ArrayList<DiscoverDetailBean.Related>	relatedList;
	Button num;
	/**
	 * 下载记录
	 */
	ArrayList<DownLoadSaveInfo> dbdowning;
	WebView webView;

	View netview;
	ImageView netImage;
	RelativeLayout refresh;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.foundinfo);
		activity = this;
		Intent intent = getIntent();
		id = intent.getIntExtra("gameid", 0);
		// Paired with shutdownConnection in onDestroy.
		AsyncHttpRunner.resumeConnection();
		mReceiver = new MyReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.ixvanor.guangyubox.download.action");
		// The receiver is registered for the whole activity lifetime and must be unregistered in
		// onDestroy, or the registration outlives the activity.
		activity.registerReceiver(mReceiver, filter);

		netview		= findViewById(R.id.boutique_net);
		netImage	= (ImageView)	netview.findViewById(R.id.netimage);
		refresh	= (RelativeLayout)	netview.findViewById(R.id.refresh);
		refresh.setClickable(true);
		refresh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the retry control and shows the loading image before requesting again.
				refresh.setVisibility(View.GONE);
				netImage.setImageResource(R.drawable.loding);
				initdata();
			}
		});

		// initView uses fields that are only assigned further down in onCreate, such as
		// collection, num and install. This ordering still works because results come back only
		// through the main-thread Handler queue, which runs after onCreate returns.
		initdata();
		dbHelper = new DBHelper(this);
		collection = (CheckBox) findViewById(R.id.collection);
	

		RelativeLayout downtag = (RelativeLayout)	findViewById(R.id.downtag);
		num = (Button) findViewById(R.id.num);
		// Reads the database, so dbHelper must already exist here.
		refreshNum();
		num.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent();
				intent.setClass(FoundInfoActivity.this, ManageActivity.class);
				intent.putExtra("tag", 1);
				startActivity(intent);

			}
		});

		downtag.setVisibility(View.VISIBLE);

		image = (ImageView) findViewById(R.id.image);
		share = (ImageButton) findViewById(R.id.share);
		head = (ImageView) findViewById(R.id.headview);
		title = (TextView) findViewById(R.id.title);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setClickable(true);
		back.setBackgroundResource(R.drawable.list_bg_color);
		back.setOnClickListener(this);
		name = (TextView) findViewById(R.id.name);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		install = (Button) findViewById(R.id.install);
		container=(LinearLayout) findViewById(R.id.container);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		webView	=	(WebView)	findViewById(R.id.webView1);
		
		 final WebSettings webSettings =	webView.getSettings();
			// Network images are blocked until the page finishes loading, so the text appears
			// first; onPageFinished lifts the block.
			webSettings.setBlockNetworkImage(true);
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) 
				{
					webSettings.setBlockNetworkImage(false);
					super.onPageFinished(view, url);
				}
			});
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
	}
	
	/**
	 * 初始化view数据
	 */
	protected void initdata(){
		// Every call sends a new request; the retry control calls this again after a failure.
		DataSourceUtil.getDiscoverDetail(this, id, new DataSourceListener() {
			@Override
			public void onDiscoverDetail(DiscoverDetailBean detailbean) {
				super.onDiscoverDetail(detailbean);
				ddb=detailbean;
				Message msg = new Message();
				msg.what = 100;
				handler.sendMessage(msg);
				
			}

			@Override
			public void onException(Exception e) {
				Message msg = new Message();
				msg.what = 987;
				handler.sendMessage(msg);
				super.onException(e);
			}
		});												
	}
	/**
	 * Created in a field initializer, so it is bound to the main thread's looper and its
	 * handleMessage can safely touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				initView();
			} else if (msg.what == 987) {
				// On failure (code 987) the connection is resumed and a slow-network image with a
				// retry control is shown.
				AsyncHttpRunner.resumeConnection();
				refresh.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
			} else {
				if (netview.getVisibility() == View.VISIBLE) {
					netview.setVisibility(View.GONE);
				}
			}
		}
	};
	private void initView() {
		netview.setVisibility(View.GONE);
		// With missing data only a toast is shown, but the favourite handling below still runs.
		if (ddb == null|| ddb.getDetail() == null) {
			Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_LONG)
					.show();
		} else {
			detail = ddb.getDetail();
			try {
				imageLoader.displayImage(detail.getThumb(), head, wideOptions);
				imageLoader.displayImage(detail.getAttach(), image, iconOptions);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			state = PreferenceUtil.verifyState(detail, activity, dbHelper).getState();
			sendState(state);
			name.setText(detail.getTitle());
			title.setText(detail.getTitle());
			// This must be assigned before the adapter is created further down, because the
			// MyFragmentAdapter constructor reads relatedList.
			relatedList=(ArrayList<DiscoverDetailBean.Related>) ddb.getRelated();
			install.setVisibility(View.VISIBLE);
			install.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// The state is recomputed on every click rather than taken from the field, so
					// the action matches the current download status.
					state = PreferenceUtil.verifyState(detail, activity, dbHelper).getState();
					switch (state) {
					case 0:// 安装选项
							// The badge is raised by one before the task is queued.
							addNum();
							DownLoadUtils.addDownLoadTask(activity,detail.getThumb(), detail.getPackageName(),detail.getTitle(), detail.getGame_url());
						break;
					case 1://下载中状态
						DownLoadUtils.pauseDownLoadTask(activity, detail.getGame_url());
						break;
					case 2://暂停状态
						DownLoadUtils.continueDownLoadTask(activity, detail.getGame_url());
						break;
					case 3://打开状态
					case 302:
						PackageManager pm = activity.getPackageManager();
						Intent i = pm.getLaunchIntentForPackage(detail.getPackageName());
						// getLaunchIntentForPackage returns null when the package has no
						// launchable activity or is not installed; in that case the click does
						// nothing.
						if (i != null)
							activity.startActivity(i);
						break;
					case 33://下载完成状态
						DownLoadUtils.install(activity, detail.getGame_url());
						break;
					default:
						break;
					}
				}
			});

			viewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));
			String html="<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/></head><body>";
			html+=detail.getContent()+"</body></html>";
			try {
				html=new String(html.getBytes(),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			LogUtil.e("---------html is:"+html);
			String mimeType="text/html";
			String encoding = "utf-8";
			// The body is loaded as inline data, with "null" as the base URL and an empty history
			// URL.
			webView.loadDataWithBaseURL("null", html, mimeType, encoding, "");
			
			

			share.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					DiscoverDetailBean.Detail tempDiscoverDetailBean = ddb.getDetail();
					// For example, content that renders to 120 characters is shared as its first
					// 50; content that renders to 30 characters is shared whole.
					if (tempDiscoverDetailBean != null) {
						String temp;
						// The share summary is the rendered plain text, cut to 50 characters.
						if (Html.fromHtml(tempDiscoverDetailBean.getContent()).length()>50) {
							temp = Html.fromHtml(tempDiscoverDetailBean.getContent()).subSequence(0, 50).toString();
						}else{
							temp =Html.fromHtml(tempDiscoverDetailBean.getContent()).toString();
						}
						ShareUtil.Share(activity,
								R.drawable.app,
								R.string.app_name, title
										.getText().toString(), temp,tempDiscoverDetailBean.getShare_url(),tempDiscoverDetailBean.getThumb());
					}
				}
			});
		}
		List<DiscoverDetailBean> temp = ((BoxApplication)getApplication()).getFavreviewList();
		if (temp != null) {
			for (int i = 0; i < temp.size(); i++) {
				DiscoverDetailBean tempBean = temp.get(i);
				// Each favourite entry is matched by its detail id against this page's id.
				if (tempBean.getDetail().getId() == id) {
					islove = true;
					break;
				}
			}
		}
		if (islove) {
			// The checked state is set before the listener is attached, so this initial value does
			// not write to the database.
			collection.setChecked(true);
		} else {
			collection.setChecked(false);
		}
		collection.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// Toggling before data has loaded only changes the checkbox; nothing is stored.
				if (ddb != null) {
					if (isChecked) {
						FavoriteDao.addPCDetail(id, ddb,
								dbHelper);
						((BoxApplication)getApplication()).addFavreviewList(ddb);
					} else {
						FavoriteDao
								.deletefavoriteRecord(id, dbHelper);
						((BoxApplication)getApplication()).deleteFavreviewList(id);
					}
				}

			}
		});
	}
	@Override
	public void onClick(View v) {

		// Only the back row uses this listener.
		switch (v.getId()) {

		case R.id.back:
			this.finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(mReceiver);
		AsyncHttpRunner.shutdownConnection();
	}

	@Override
	protected void onResume() {
		// detail stays null until the first load succeeds. Re-reading the state here updates the
		// button after the user returns from another screen.
		if(detail!=null){
			state = PreferenceUtil.verifyState(detail, activity, dbHelper).getState();
			sendState(state);
		}
		AnalyticsUtil.onResume(this);
		super.onResume();
	}

	@Override
	public void fixlist(String url, int state, String speed) {
		if(detail!=null){
			if (detail.getGame_url().equals(url)) {
				detail.setState(state);
				// Progress is applied only when the string contains a dash after its first
				// character. It is split into speed, schedule, downloaded size and total size, so
				// "120KB-45-3M-8M" gives a schedule of "45", and at least four parts are needed.
				if (speed.indexOf("-") > 0) {
					String[] s = speed.split("-");
					detail.setSpeed(s[0]);
					detail.setSchedule(s[1]);
					detail.setDownsize(s[2]);
					detail.setSize(s[3]);
				}
			}
			// This runs whether or not the url matched, and redraws the button from the state
			// currently held on detail.
			if(detail!=null){
				sendState(detail.getState());
			}
		}
	}

	/**
	 * The badge shows pending updates plus download records; for example, 2 updates and 3 records
	 * give "5". At zero the text is cleared and the empty-tag background is used, while a non-zero
	 * count leaves the background unchanged.
	 */
	private void refreshNum() {
		ArrayList<UpdateItemBean> updateList = (ArrayList<UpdateItemBean>) ((BoxApplication) activity.getApplication()).getUpdateDataSource();
		dbdowning = (ArrayList<DownLoadSaveInfo>)DownLoadDao.getRecordList(dbHelper);
		int k = 0;
		if (updateList != null) {
			k += updateList.size();
		}
		if (dbdowning != null) {
			k += dbdowning.size();
		}
		if (k > 0) {
			num.setText(k + "");
		} else {
			num.setText("");
			num.setBackgroundResource(R.drawable.downtag);
		}
	}

	/**
	 * Raises the badge locally without reading the database: empty text counts as 0, so "" becomes
	 * "1", and "4" becomes "5".
	 */
	private void addNum() {
		String temp = num.getText().toString();
		int k = 0;
		if (!temp.equals("")) {
			k = Integer.parseInt(temp);
		}
		k += 1;
		num.setText(k + "");
		num.setBackgroundResource(R.drawable.updatenum);
	}

	@Override
	public void setSelectedFragment(BaseFragment selectedFragment) {
		
	}
	private void sendState(int state) {
		switch (state) {
		case 0:
			install.setText("安装");
			install.setClickable(true);
			install.setBackgroundResource(R.drawable.btn_install_selector);
			break;
		case 1:
			install.setClickable(true);
			// A non-empty schedule is trimmed and parsed as an integer percent; for example, " 45
			// " sets the progress to 45 and the label to "45%". Text that is not an integer makes
			// parseInt throw.
			if (detail.getSchedule() != null && !detail.getSchedule().equals("")) {
				String num = detail.getSchedule().trim();
				progressBar.setProgress(Integer.parseInt(num));
				progressBar.setVisibility(View.VISIBLE);
				install.setText(num + "%");
				install.setBackgroundResource(R.drawable.btn_installing_selector);
			} else {
				// While downloading without a known schedule, the bar is hidden and the button
				// shows the pause label.
				progressBar.setVisibility(View.GONE);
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
			// When the download is complete, the badge is recounted from storage; a later click on
			// the button calls DownLoadUtils.install.
			refreshNum();
			install.setClickable(true);
			install.setBackgroundResource(R.drawable.btn_install_selector);
			install.setText("安装");
			break;
		case 301:
			install.setText("安装中");
			// The button is the only one made unclickable, and only during state 301, so installs
			// cannot be triggered twice.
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
			// On state 303 a failure toast is shown and the button reverts to the install label.
			Toast.makeText(activity, "安装失败", Toast.LENGTH_LONG).show();
			install.setBackgroundResource(R.drawable.btn_install_selector);
			install.setText("安装");
			break;
		// Unknown codes leave the button as it was.
		default:
			break;
		}
	}
	/**
	 * PageView适配器
	 */
	class MyFragmentAdapter extends FragmentPagerAdapter {
		/**
		 * Holds exactly one page: a MyBottomFragment built from the relatedList that exists when
		 * the adapter is constructed.
		 */
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();		
		public MyFragmentAdapter(FragmentManager fm) {
			super(fm);
			mFragments.add(new MyBottomFragment(fm,relatedList));
		}
		@Override
		public int getCount() {
			return mFragments.size();
		}
		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}
	}
}
