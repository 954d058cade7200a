/*
 * Shows one strategy article. onCreate reads the strategy id, wires the back, refresh and share
 * buttons and sets up the WebView, then initdata asks DataSourceUtil for the detail. The listener
 * stores the bean in detailBean and sends 100 to handler on success, or 900 on a null result or an
 * exception. On 100 handler builds the page in initView; on 900 it swaps the loading view for a
 * slow-network image with a retry button. initView fills the header, the related-strategy rows,
 * the HTML body and the favorite check box, whose listener writes to both FavoriteDao and the
 * application's favorite list. Tapping a related row reuses this activity by changing id and
 * running the load again.
 */
package cn.ixvanor.guangyubox;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ixvanor.guangyubox.bean.StrategyDetailBean;
import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;
import cn.ixvanor.guangyubox.db.DBHelper;
import cn.ixvanor.guangyubox.db.FavoriteDao;
import cn.ixvanor.guangyubox.fragment.BaseFragment;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;
import cn.ixvanor.guangyubox.util.Util;

import com.guangyu.sharesdk.ShareUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class StrategyInfoActivity extends BaseActivity implements View.OnClickListener{

	public void fixlist(String url, int state, String speed) {
		
	}

	Activity activity;
	/**
	 * Strategy id to load, first from the "gameid" extra (0 if absent), then replaced by the tag
	 * of each related row that is tapped.
	 */
	int id = 0;
	View netview;
	RelativeLayout refresh;
	ImageView netImage;
	CheckBox collection;
	TextView title;
	TextView name;
	TextView time;
	ImageButton share;
	LinearLayout container;
	WebView webView;
	StrategyDetailBean detailBean;
	/**
	 * True when id is already in the application's favorite list; computed in initView and reset
	 * in onClick before the next load.
	 */
	boolean islove = false;
	DBHelper dbHelper;
	ScrollView scroll;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.strategyinfo);
		activity = this;
		id = getIntent().getIntExtra("gameid", 0);
		AsyncHttpRunner.resumeConnection();
		netview = findViewById(R.id.boutique_net);
		netImage = ((ImageView)netview.findViewById(R.id.netimage));
		// The loading image stays visible while the request runs; the retry area stays hidden
		// until handler receives 900.
		netImage.setImageResource(R.drawable.loding);
		refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
		refresh.setVisibility(View.GONE);
		scroll = (ScrollView)findViewById(R.id.scrollView1);
		
		refresh.setClickable(true);
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry restores the loading state before requesting again, so a second failure
				// shows the retry area afresh.
				refresh.setVisibility(View.GONE);
				netImage.setImageResource(R.drawable.loding);
				initdata();
			}
		});
		
		RelativeLayout back = (RelativeLayout)findViewById(R.id.back);
		title = (TextView)findViewById(R.id.title);
		back.setClickable(true);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StrategyInfoActivity.this.finish();
			}
		});
		
		
		name = (TextView)findViewById(R.id.name);
		time = (TextView)findViewById(R.id.time);
		share = (ImageButton)findViewById(R.id.share);
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//点击事件，指定按钮后要做的事
				if(detailBean!=null){
					StrategyDetailBean.DetailBean detail = detailBean.getList();
					if(detail!=null){
						String temp = null;
						// The share text is the article's HTML rendered to plain text and cut to
						// its first 50 characters: content rendering to 120 characters shares
						// characters 0 to 49, and content of 50 or fewer is shared whole.
						if(Html.fromHtml(detail.getContent()).length()>50){
							temp = Html.fromHtml(detail.getContent()).subSequence(0, 50).toString();
						}else{
							temp = Html.fromHtml(detail.getContent()).toString();
						}
						ShareUtil.Share(activity, R.drawable.app, R.string.app_name, detail.getTitle(), temp, detail.getShare_url(), detail.getImage());
						}
					}
				}
			
		});
		collection = (CheckBox)findViewById(R.id.collection);
		container = (LinearLayout)findViewById(R.id.container);
		webView = (WebView)findViewById(R.id.webView1);
		final WebSettings webSettings = webView.getSettings();
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptEnabled(true);
		// Network images are held back while the page loads so the text lays out first;
		// onPageFinished lifts the block, and nothing turns it back on for later loads in this
		// WebView.
		webSettings.setBlockNetworkImage(true);
		webView.setWebViewClient(new WebViewClient(){
			public void onPageFinished(WebView view, String url) {
				webSettings.setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			};
		});
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		initdata();
	}
	
	protected void initdata() {
		// Each call sends a fresh request for the current id; the result reaches the views only
		// through handler messages 100 and 900.
		DataSourceUtil.getStrategyDetail(new DataSourceListener(){
			@Override
			public void onStrategyDetail(StrategyDetailBean detailbean) {
				if(detailbean!=null){
					// The bean is stored before the message is sent, so initView, which reads
					// detailBean, sees the new result.
					detailBean = detailbean;
					Message msg = new Message();
					msg.what = 100;
					handler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = 900;
					handler.sendMessage(msg);
				}
				super.onStrategyDetail(detailbean);
			}
			@Override
			public void onException(Exception e) {
				Message msg = new Message();
				msg.what = 900;
				handler.sendMessage(msg);
				super.onException(e);
			}
		},id);
	}
	
	/**
	 * The Handler is created with the activity on the main thread and bound to its looper, so
	 * handleMessage changes views there whatever thread the listener callbacks run on.
	 */
	private Handler handler = new Handler(){
		public void  handleMessage(Message msg) {
			if(msg.what == 100){
				initView();
			}else if(msg.what == 900){
				AsyncHttpRunner.resumeConnection();
				netview.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
			}
		};
	};
	
	private void initView(){
		dbHelper = new DBHelper(activity);
		netview.setVisibility(View.GONE);
		share.setVisibility(View.VISIBLE);
		collection.setVisibility(View.VISIBLE);
		title.setText("攻略详情");
		StrategyDetailBean.DetailBean detail = detailBean.getList();
		String date = Util.getSimpleDatatoSeconds(detail.getUpdate_time());
		name.setText(detail.getTitle());
		// Only the text before the first space of the formatted update time is shown, so the
		// formatted value needs a space: indexOf returning -1 would make subSequence throw.
		time.setText(detail.getAuthor()+"  发布于  "+date.subSequence(0, date.indexOf(" ")));
		List<StrategyDetailBean.ReleateStrategy> list = detailBean.getRelated_gl();
		// One row per related strategy, tagged with its id; each row uses this activity as its
		// click listener, which loads that strategy in place.
		for(int i=0;i<list.size();i++){
			View view = LayoutInflater.from(this).inflate(R.layout.item, null);
			((TextView)view.findViewById(R.id.title)).setText(list.get(i).getTitle());
			view.setTag(list.get(i).getId());
			view.setOnClickListener(StrategyInfoActivity.this);
			container.addView(view);
		}
		// The article fragment is wrapped in a full page that declares UTF-8, so the WebView
		// decodes non-ASCII text as UTF-8.
		String html = "<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/></head><body>"+detail.getContent()+"</body></html>";
		try {
			html = new String(html.getBytes(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		webView.loadDataWithBaseURL("null", html, "text/html", "utf-8", "");
		List<StrategyDetailBean> temp = ((BoxApplication)this.getApplication()).getFavstrategyList();
		if(temp!=null){
			// Linear scan of the application's favorites; the first bean whose inner id equals id
			// marks the article as favorited.
			for(int i=0;i<temp.size();i++){
				StrategyDetailBean tempBean = temp.get(i);
				if(tempBean.getList().getId()== id){
					islove = true;
					break;
				}
			}
		}
		// The check state is set before the listener is attached below, so restoring it adds or
		// removes no database record.
		if(islove){
			collection.setChecked(true);
		}else{
			collection.setChecked(false);
		}
		// Each toggle updates the database through FavoriteDao and the application's in-memory
		// list together, keeping both in step for the scan above on the next load.
		collection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(detailBean!=null){
					if(isChecked){
						FavoriteDao.addGlDetail(id, detailBean, dbHelper);
						((BoxApplication)getApplication()).addFavstrategyList(detailBean);
					}else{
						FavoriteDao.deletefavoriteRecord(id, dbHelper);
						((BoxApplication)getApplication()).deleteFavstrategyList(id);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// 先摘掉收藏监听，重载时恢复勾选状态不能写库
		collection.setOnCheckedChangeListener(null);
		// The tag holds the strategy id that initView set on the row.
		id = (Integer) v.getTag();
		// initdata's result reaches the views through handler only after this method returns, so
		// the old rows are cleared and the view scrolled up before initView adds the new ones.
		initdata();
		islove = false;
		scroll.scrollTo(0, 0);
		container.removeAllViews();
		// Shows the loading view again; initView hides it when the new detail arrives.
		netview.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	public void setSelectedFragment(BaseFragment selectedFragment) {
		
	}
}
