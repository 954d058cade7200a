/*
 * Shows the detail page for one game whose id arrives as the "gameid" intent extra: it fetches the
 * detail record, then builds the whole page from it on the main thread once the handler receives
 * message 100. The page holds a screenshot strip with a full-screen screenshot pager, a header
 * with rating and description, a favourite checkbox, an install button, evaluation, strategy and
 * video lists, and a pager of related downloads. The install button follows an integer state code
 * from PreferenceUtil.verifyState: sendState turns a code into the button's label and look, and
 * fixlist updates gItem's progress fields for a matching game URL and then redraws the button. A
 * broadcast receiver for the download action is registered in onCreate and unregistered in
 * onDestroy. The badge on the download button counts pending updates plus stored download records.
 */
package cn.ixvanor.guangyubox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvanor.guangyubox.bean.DownLoadSaveInfo;
import cn.ixvanor.guangyubox.bean.GameDetailBean;
import cn.ixvanor.guangyubox.bean.Related_Download;
import cn.ixvanor.guangyubox.bean.UpdateBean;
import cn.ixvanor.guangyubox.bean.VideoBean;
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
import cn.ixvanor.guangyubox.util.Util;
import cn.ixvanor.guangyubox.view.MyViewPager;

import com.guangyu.sharesdk.ShareUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏详情页面
 * 
 */
@SuppressLint("NewApi")
public class GameInfoActivity extends BaseActivity implements View.OnClickListener {
	Activity activity;
	MyViewPager backiamge;
	private MyReceiver mReceiver;
	LinearLayout pointlay;
	/**
	 * Id of the shown game; it stays 0 when the intent has no "gameid" extra, and it is used for
	 * the fetch, the favourite lookup and the links to other screens.
	 */
	int gameid = 0;
	RelativeLayout refresh;
	View netview;
	ImageView netImage;
	/**
	 * flag is true while the description is expanded and is toggled by lay_expand; islove is set
	 * once init finds this id among the application's favourites.
	 */
	boolean flag = false, islove = false;
	GameDetailBean mdetailbean;
	LinearLayout middlelayout;
	LinearLayout layout;
	LinearLayout container;
	Button num;
	DBHelper dbHelper;
	Button install;
	/**
	 * Last state code read from PreferenceUtil.verifyState; the install click handler reads it
	 * again before acting rather than trusting this cached value.
	 */
	int state;
	ProgressBar progressBar = null;
	GameDetailBean.GameDetailItem gItem;
	LinearLayout hScroll;
	/**
	 * Screenshot URLs from the detail record, shared by the thumbnail strip, the dot row and
	 * ImagePagerAdapter, so all three have one entry per URL.
	 */
	ArrayList<String> imageUrls;
	CheckBox collection;
	ViewPager viewPager;
	TextView info, title;
	LinearLayout videoly, strategy, pc_root, gl_root, sp_root, lay_expand,
			comments;
	RelativeLayout backrel;
	ImageButton share;

	/** 100：详情加载完成；987：加载失败，显示网络异常提示 */
	private Handler handler = new Handler() {

		// The handler is built with the no-argument constructor on the activity's creating thread,
		// so messages sent from the fetch callbacks are handled on the main thread where views may
		// be touched. Because sendMessage only queues, init never runs inside onCreate, even if
		// the callback fires synchronously; this matters because initdata is called before
		// collection, share and backiamge are looked up.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				init();
			} else if (msg.what == 987) {
				// On failure the retry panel becomes visible with the slow-network image; its
				// click handler hides it again and repeats initdata.
				AsyncHttpRunner.resumeConnection();
				refresh.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gameinfo);
		activity = this;
		// The receiver is handed this activity; this registration is paired with the unregister
		// call in onDestroy, so the two must stay matched if either lifecycle method changes.
		mReceiver = new MyReceiver(this);
		// 注册监听下载的广播接收器
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.ixvanor.guangyubox.download.action");
		activity.registerReceiver(mReceiver, filter);
		container = (LinearLayout) findViewById(R.id.container);
		gameid = getIntent().getIntExtra("gameid", 0);
		AsyncHttpRunner.resumeConnection();
		netview = findViewById(R.id.boutique_net);
		netImage = (ImageView) netview.findViewById(R.id.netimage);
		refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
		pc_root = (LinearLayout) findViewById(R.id.pc_root);
		gl_root = (LinearLayout) findViewById(R.id.gl_root);
		sp_root = (LinearLayout) findViewById(R.id.sp_root);
		comments = (LinearLayout) findViewById(R.id.comments);
		strategy = (LinearLayout) findViewById(R.id.strategy);
		videoly = (LinearLayout) findViewById(R.id.videoly);
		pointlay = (LinearLayout) findViewById(R.id.pointlay);
		lay_expand = (LinearLayout) findViewById(R.id.lay_expand);
		// A click on the retry panel hides it and swaps in the loading image before refetching, so
		// a second failure shows the panel again through message 987.
		refresh.setClickable(true);

		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				refresh.setVisibility(View.GONE);
				netImage.setImageResource(R.drawable.loding);
				initdata();
			}
		});
		// The fetch starts before dbHelper, num, collection, share, backiamge and title are
		// assigned; this works only because the result reaches init through the handler after
		// onCreate has finished.
		initdata();
		dbHelper = new DBHelper(this);
		RelativeLayout downtag = (RelativeLayout) findViewById(R.id.downtag);
		num = (Button) findViewById(R.id.num);

		downtag.setVisibility(View.VISIBLE);
		// Fills the badge once from the current updates and download records; after that it
		// changes only through addNum and sendState code 33.
		refreshNum();
		num.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				int tag = 1;
				// The management screen opens on tab 1 while download records exist, and on tab 2
				// otherwise. 记录在点击时重读，本页排进的下载也算
				dbdowning = (ArrayList<DownLoadSaveInfo>) DownLoadDao.getRecordList(dbHelper);
				if (dbdowning.size() <= 0) {
					tag = 2;
				}
				intent.setClass(GameInfoActivity.this, ManageActivity.class);
				intent.putExtra("tag", tag);
				startActivity(intent);
				AnalyticsUtil.widgetOnClick(activity, "游戏详情_跳转到游戏管理界面");
			}
		});
		share = (ImageButton) findViewById(R.id.share);
		collection = (CheckBox) findViewById(R.id.collection);
		backiamge = (MyViewPager) findViewById(R.id.backiamge);
		backrel = (RelativeLayout) findViewById(R.id.backrel);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		back.setClickable(true);
		back.setBackgroundResource(R.drawable.list_bg_color);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Requests the detail for gameid. On success it stores the bean in mdetailbean before posting
	 * 100, so init reads a filled field; on any exception it posts 987 instead. Called from
	 * onCreate and again from the retry panel.
	 */
	protected void initdata() {
		DataSourceUtil.getGameDetail(GameInfoActivity.this, gameid,
				new DataSourceListener() {

					@Override
					public void onGameDetail(GameDetailBean detailbean) {
						super.onGameDetail(detailbean);
						mdetailbean = detailbean;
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
	 * Download records last read from the database, refreshed by refreshNum and again by each
	 * badge click.
	 */
	ArrayList<DownLoadSaveInfo> dbdowning;

	/**
	 * The badge count is the size of the application's update list plus the number of download
	 * records, and a null source counts as zero. For example, 2 updates and 3 records show "5" on
	 * the number background; a total of 0 clears the text and restores the plain icon. It also
	 * refreshes dbdowning as a side effect.
	 */
	private void refreshNum() {
		ArrayList<UpdateBean.UpdateItemBean> updateList = (ArrayList<UpdateBean.UpdateItemBean>) ((BoxApplication) activity
				.getApplication()).getUpdateDataSource();
		dbdowning = (ArrayList<DownLoadSaveInfo>) DownLoadDao
				.getRecordList(dbHelper);
		int k = 0;
		if (updateList != null) {
			k += updateList.size();
		}
		if (dbdowning != null) {
			k += dbdowning.size();
		}
		if (k > 0) {
			num.setText(k + "");
			num.setBackgroundResource(R.drawable.updatenum);
		} else {
			num.setBackgroundResource(R.drawable.downtag);
			num.setText("");
		}
	}

	/**
	 * Increments the badge in place by parsing its current text, with empty text counting as 0;
	 * for example "" becomes "1" and "4" becomes "5". Used right after queuing a download so the
	 * badge grows without rereading the database.
	 */
	private void addNum() {
		String temp = num.getText().toString();
		int k = 0;
		if (!temp.equals("")) {
			k = Integer.parseInt(temp);
		}
		k++;
		num.setText(k + "");
		num.setBackgroundResource(R.drawable.updatenum);
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		// Runs only from handler message 100. It builds a fresh DBHelper that replaces the one
		// from onCreate; the listeners below read the field, so they use this one.
		if (activity != null) {
			dbHelper = new DBHelper(activity);
			List<GameDetailBean> templist = ((BoxApplication) getApplication())
					.getFavgameList();
			if (templist != null) {
				// islove turns true when any favourite's id equals gameid; it is never cleared
				// here, so a later run of init keeps an earlier true.
				for (int i = 0; i < templist.size(); i++) {
					if (templist.get(i).getRs().getId() == gameid) {
						islove = true;
					}
				}
			}
			// The checked state is set before the listener is attached, so restoring it neither
			// writes a favourite record nor sends an analytics event.
			if (islove) {
				collection.setChecked(true);
			} else {
				collection.setChecked(false);
			}
			collection
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Checking stores the detail in the favourite table and in the
							// in-memory favourite list, and unchecking removes both by gameid;
							// nothing happens while mdetailbean is null.
							if (mdetailbean != null) {
								if (isChecked) {
									FavoriteDao.addGameDetail(gameid,
											mdetailbean, dbHelper);
									((BoxApplication) getApplication())
											.addFavgameList(mdetailbean);
									AnalyticsUtil.widgetOnClick(activity,
											"游戏详情_关注_" + mdetailbean.getRs().getTitle());
									LogUtil.e("bai","游戏详情_关注_" + mdetailbean.getRs().getTitle());
								} else {
									FavoriteDao.deletefavoriteRecord(gameid,
											dbHelper);
									((BoxApplication) getApplication())
											.deleteFavgameList(gameid);
									AnalyticsUtil.widgetOnClick(activity,
											"游戏详情_取消关注_"
													+ mdetailbean.getRs()
															.getTitle());
									LogUtil.e("bai","游戏详情_取消关注_"
											+ mdetailbean.getRs()
											.getTitle());
								}
							}
						}
					});
			netview.setVisibility(View.GONE);
			// Thumbnail layout: wrapped width, the strip's full height, and a 5-pixel gap to the
			// right of each image.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			params.setMargins(0, 0, 5, 0);

			if (mdetailbean != null) {
				hScroll = (LinearLayout) findViewById(R.id.hScroll);
				{
					imageUrls = (ArrayList<String>) mdetailbean.getRs_src();
					// Each thumbnail is tagged with its index, and a tap moves the full-screen
					// pager to that index and shows its overlay; for example, the third thumbnail
					// has tag 2 and opens page 2.
					for (int i = 0; i < imageUrls.size(); i++) {
						ImageView view = (ImageView) getLayoutInflater()
								.inflate(R.layout.item_gallery_image, null,
										false);
						view.setTag(i);
						imageLoader.displayImage(imageUrls.get(i), view);
						view.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								backiamge.setCurrentItem(Integer.parseInt(v
										.getTag().toString()));
								backrel.setVisibility(View.VISIBLE);
							}
						});
						hScroll.addView(view, params);
					}
					// The adapter is set after the strip is filled and reads imageUrls at call
					// time.
					backiamge.setAdapter(new ImagePagerAdapter());
				}
				gItem = mdetailbean.getRs();
				LinearLayout.LayoutParams tempP = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				tempP.setMargins(5, 0, 5, 0);
				// One dot is added per screenshot, so dot i pairs with page i; refreshPoint relies
				// on that pairing when it marks the current page.
				for (int i = 0; i < imageUrls.size(); i++) {
					ImageView temp = new ImageView(activity);
					temp.setImageResource(R.drawable.point_selector);
					pointlay.addView(temp, tempP);
				}
				backiamge
						.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

							@Override
							public void onPageScrollStateChanged(int arg0) {

							}

							@Override
							public void onPageScrolled(int arg0, float arg1,
									int arg2) {

							}

							@Override
							public void onPageSelected(int arg0) {
								refreshPoint();
							}
						});
				// Marks the dot for the pager's current item, normally 0 just after the adapter is
				// set; the null check covers a pager position that has no dot.
				int k = backiamge.getCurrentItem();
				if (pointlay != null)
					if (pointlay.getChildAt(k) != null) {
						pointlay.getChildAt(backiamge.getCurrentItem())
								.setSelected(true);
					}

				if (gItem != null) {
					ImageView head = (ImageView) findViewById(R.id.image);
					imageLoader.displayImage(gItem.getThumb(), head,
							iconOptions);
					TextView name = (TextView) findViewById(R.id.name);
					title.setText(gItem.getTitle());
					name.setText(gItem.getTitle());
					RatingBar score = (RatingBar) findViewById(R.id.score);
					// The record's star value is halved for the bar, so 7 becomes 3.5.
					score.setRating(gItem.getStar() / 2.0F);
					TextView content = (TextView) findViewById(R.id.content);
					// Builds a line of the form category | size | install count, with the count
					// formatted by Util.getCountDownload.
					content.setText(gItem.getCategory() + " | "
							+ gItem.getSize() + " | "
							+ Util.getCountDownload(gItem.getClick())
							+ " 人安装");
					info = (TextView) findViewById(R.id.info);
					// The description is HTML, and LinkMovementMethod makes its links clickable.
					info.setText(Html.fromHtml(gItem.getContent()));
					info.setMovementMethod(LinkMovementMethod.getInstance());
					install = (Button) findViewById(R.id.install);
					install.setVisibility(View.VISIBLE);
					progressBar = (ProgressBar) findViewById(R.id.progressBar);
					// The initial state comes from PreferenceUtil.verifyState for this item and
					// database, and sendState draws the matching label.
					state = PreferenceUtil.verifyState(gItem, activity, dbHelper)
							.getState();
					sendState(state);
					install.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// State is read again at click time so the action matches the current
							// download status: 0 queues a download and bumps the badge, 1 pauses,
							// 2 continues, 3 and 302 launch the installed app, 33 runs the
							// installer, and any other code does nothing.
							state = PreferenceUtil.verifyState(gItem, activity,
									dbHelper).getState();
							switch (state) {

							case 0:
								DownLoadUtils.addDownLoadTask(activity,
										gItem.getThumb(),
										gItem.getPackageName(), gItem.getTitle(),
										gItem.getGame_url());
								addNum();
								break;
							case 1:
								DownLoadUtils.pauseDownLoadTask(activity,
										gItem.getGame_url());
								break;
							case 2:
								DownLoadUtils.continueDownLoadTask(activity,
										gItem.getGame_url());
								break;
							case 3:
							case 302:
								if (activity != null) {
									PackageManager pm = activity
											.getPackageManager();
									// getLaunchIntentForPackage returns null when the package has
									// no launchable activity, and in that case the start is
									// skipped.
									Intent intent = pm.getLaunchIntentForPackage(gItem
											.getPackageName());
									if (intent != null)
										activity.startActivity(intent);
								}
								break;
							case 33:
								DownLoadUtils.install(activity,
										gItem.getGame_url());
								break;
							default:
								break;
							}
							// The analytics label uses the button text read after the action; any
							// label other than the three fixed ones, such as a percentage or the
							// pause label, is reported as "停止".
							String string = ((Button) v).getText().toString();
							if (!string.equals("安装") && !string.equals("继续")
									&& !string.equals("打开")) {
								string = "停止";
							}
							AnalyticsUtil.widgetOnClick(activity,
									"游戏详情_状态_" + string + "_" +
											title.getText().toString());
							LogUtil.e("bai","游戏详情_状态_游戏详情_状态_" + string + "_" +
									title.getText().toString());
						}
					});

					middlelayout = (LinearLayout) findViewById(R.id.middlelayout);
					middlelayout.setClickable(true);
					lay_expand.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// middlelayout's child 1 must be a RelativeLayout whose child 0 is the
							// description view; both branches of the toggle rely on that layout
							// shape.
							RelativeLayout rel = (RelativeLayout) middlelayout
									.getChildAt(1);
							if (!flag) {
								// Expanding replaces child 0 with a freshly inflated R.layout.text
								// view that holds the full HTML text. The new view takes the old
								// view's id, so RelativeLayout rules that refer to that id still
								// resolve.
								int k = rel.getChildAt(0).getId();
								TextView tView = (TextView) LayoutInflater
										.from(getApplicationContext()).inflate(
												R.layout.text, null);

								tView.setText(Html
										.fromHtml(gItem.getContent()));
								((TextView) lay_expand.getChildAt(0))
										.setText("点击收起");
								((ImageView) lay_expand.getChildAt(1))
										.setBackgroundResource(R.drawable.btn_expanded);
								rel.removeViewAt(0);
								tView.setId(k);
								tView.setTextColor(Color.BLACK);
								rel.addView(tView, 0);
								flag = true;
							} else {
								// Collapsing reuses the current child 0 and limits it to five
								// lines with an ellipsis at the end, so the view inserted on
								// expand stays in place.
								TextView tView = (TextView) rel.getChildAt(0);
								tView.setText(Html
										.fromHtml(gItem.getContent()));
								tView.setLines(5);
								tView.setTextColor(Color.parseColor("#000000"));
								((TextView) lay_expand.getChildAt(0))
										.setText("点击展开");
								((ImageView) lay_expand.getChildAt(1))
										.setBackgroundResource(R.drawable.btn_expand);
								tView.setEllipsize(TextUtils.TruncateAt.END);
								flag = false;
							}
						}
					});
					ArrayList<Related_Download> rList = (ArrayList<Related_Download>) mdetailbean.getRs_related();
					viewPager = (ViewPager) findViewById(R.id.viewpager);
					// Related downloads are paged by MyFragmentAdapter in groups of four.
					viewPager.setAdapter(new MyFragmentAdapter(
							getSupportFragmentManager(), rList));
					viewPager.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// v is the pager itself; asking its parents not to intercept keeps an
							// enclosing scroll container from taking horizontal swipes, and
							// returning false lets the pager still handle the touch.
							ViewGroup parent = (ViewGroup) v;
							parent.requestDisallowInterceptTouchEvent(true);
							return false;
						}
					});
					share.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String temp;
							// The shared summary is the description's first 50 characters; for
							// example, a 120-character text is cut to 50, while a 30-character one
							// is sent whole.
							if (info.getText().toString().length() > 50) {
								temp = info.getText().subSequence(0, 50)
										.toString();
							} else {
								temp = info.getText().toString();
							}
							ShareUtil.Share(activity, R.drawable.app,
									R.string.app_name, title.getText()
											.toString(), temp,
									gItem.getShare_url(),
									gItem.getThumb());
							AnalyticsUtil.widgetOnClick(activity, "游戏详情_分享_"
									+ title.getText().toString());
							LogUtil.e("bai","游戏详情_分享_"
									+ title.getText().toString());
						}
					});

				}

				List<GameDetailBean.EvaluationItem> rs_eva = mdetailbean.getRs_evaluation();
				// The evaluation section is shown only when the list is non-empty. Each row
				// carries its item as the tag and opens FoundInfoActivity with the item's id under
				// the "gameid" key.
				if (rs_eva != null && rs_eva.size() > 0) {
					pc_root.setVisibility(View.VISIBLE);
					for (int i = 0; i < rs_eva.size(); i++) {
						View view = LayoutInflater.from(activity).inflate(
								R.layout.item, null);
						((TextView) view.findViewById(R.id.title))
								.setText(rs_eva.get(i).getTitle());
						view.setTag(rs_eva.get(i));
						view.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								GameDetailBean.EvaluationItem eva = (GameDetailBean.EvaluationItem) v
										.getTag();
								Intent intent = new Intent();
								intent.putExtra("gameid", eva.getId());
								intent.setClass(
										GameInfoActivity.this,
										FoundInfoActivity.class);
								startActivity(intent);
								AnalyticsUtil.widgetOnClick(activity,
										"游戏详情_测评_" + eva.getTitle());
								LogUtil.e("bai","游戏详情_测评_" + eva.getTitle());
							}
						});
						comments.addView(view);
					}
				} else {
					pc_root.setVisibility(View.GONE);
				}
				List<GameDetailBean.EvaluationItem> rs_gl = mdetailbean.getRs_gl();
				if (rs_gl != null && rs_gl.size() > 0) {
					gl_root.setVisibility(View.VISIBLE);
					// When there are fewer than six strategies, all are listed; with six or more,
					// the first five are listed and a button to the full list is added. For
					// example, 8 items give 5 rows plus the button, and 5 items give 5 rows and no
					// button.
					if (rs_gl.size() < 6) {
						for (int i = 0; i < rs_gl.size(); i++) {
							View view = LayoutInflater.from(activity).inflate(
									R.layout.item, null);
							((TextView) view.findViewById(R.id.title))
									.setText(rs_gl.get(i).getTitle());
							view.setTag(rs_gl.get(i));
							// These rows use this activity as their listener, so onClick below
							// always receives views tagged with an EvaluationItem.
							view.setOnClickListener(this);
							strategy.addView(view);
						}
					} else {
						for (int i = 0; i < 5; i++) {
							View view = LayoutInflater.from(activity).inflate(
									R.layout.item, null);
							((TextView) view.findViewById(R.id.title))
									.setText(rs_gl.get(i).getTitle());
							view.setTag(rs_gl.get(i));
							view.setOnClickListener(this);
							strategy.addView(view);
						}
						// The extra button is 160 dp wide and centred in a white row padded 7 dp
						// top and bottom, with the sizes converted to pixels by Util.dip2px.
						Button button = new Button(activity);
						button.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setClass(GameInfoActivity.this,
										StrategyActivity.class);
								intent.putExtra("title", title.getText());
								intent.putExtra("gameid", gameid);
								startActivity(intent);
								AnalyticsUtil.widgetOnClick(activity,
										"游戏详情_更多攻略按钮");
								LogUtil.e("bai","游戏详情_更多攻略按钮");
							}
						});
						button.setText("更多攻略");
						button.setBackgroundResource(R.drawable.btn_cancel_selector);
						RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
								Util.dip2px(activity, 160),
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						RelativeLayout rel = new RelativeLayout(activity);
						param.addRule(RelativeLayout.CENTER_IN_PARENT);
						rel.setPadding(0, Util.dip2px(activity, 7), 0,
								Util.dip2px(activity, 7));
						rel.setBackgroundColor(Color.WHITE);
						rel.addView(button, param);
						strategy.addView(rel);
					}
				} else {
					gl_root.setVisibility(View.GONE);
				}

				// The video total reported by the record, not the number of listed items, decides
				// the more-videos button below.
				int total = mdetailbean.getVideo_total();
				List<VideoBean.Vb> vblist = mdetailbean.getVideo_data();
				if (vblist != null && vblist.size() > 0) {

					for (int i = 0; i < vblist.size(); i++) {
						sp_root.setVisibility(View.VISIBLE);
						VideoBean.Vb vb = vblist.get(i);
						View view = LayoutInflater.from(activity).inflate(
								R.layout.gift_item,
								null);
						TextView name = (TextView) view.findViewById(R.id.name);
						name.setSingleLine(false);
						name.setMaxLines(2);
						TextView limitTime = (TextView) view
								.findViewById(R.id.limitTime);
						// Each video row shows its title on up to two lines, its time formatted by
						// Util.getSimpleData, and its image; it carries the video as its tag for
						// myListener.
						limitTime.setText(Util.getSimpleData(vb.getTime()));
						name.setText(vb.getTitle());
						imageLoader.displayImage(
								vb.getImage(),
								(ImageView) view
										.findViewById(R.id.image),
								iconOptions);
						view.setTag(vb);
						view.setOnClickListener(myListener);
						view.setBackgroundColor(Color.parseColor("#ffffff"));
						videoly.addView(view);
					}
				} else {
					sp_root.setVisibility(View.GONE);
				}
				// The more-videos button appears when the reported total exceeds 2, whatever the
				// listed count; for example, a total of 5 adds it and a total of 2 does not.
				if (total > 2) {
					Button button = new Button(activity);
					button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(GameInfoActivity.this,
									MoreVideoActivity.class);
							intent.putExtra("gameid", gameid);
							intent.putExtra("title", title.getText());
							startActivity(intent);
							AnalyticsUtil.widgetOnClick(activity,
									"游戏详情_更多视频按钮");
							LogUtil.e("bai","游戏详情_更多视频按钮");
						}
					});
					button.setText("更多视频");
					button.setBackgroundResource(R.drawable.btn_cancel_selector);
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
							Util.dip2px(activity, 160),
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					RelativeLayout rel = new RelativeLayout(activity);
					param.addRule(RelativeLayout.CENTER_IN_PARENT);
					rel.setPadding(0, Util.dip2px(activity, 7), 0,
							Util.dip2px(activity, 7));
					rel.setBackgroundColor(Color.WHITE);
					rel.addView(button, param);
					videoly.addView(rel);
				}

			}
		}
	}

	/**
	 * Re-reads the state for the loaded game so the install button reflects changes made while the
	 * page was hidden; before the detail has loaded, gItem is null and this step is skipped.
	 */
	@Override
	protected void onResume() {
		if (gItem != null) {
			state = PreferenceUtil.verifyState(gItem, activity, dbHelper)
					.getState();
			sendState(state);
		}
		AnalyticsUtil.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsUtil.onPause(this);
	}

	/**
	 * 刷新占位点
	 */
	private void refreshPoint() {
		// Selects only the dot whose index equals the pager's current item and clears all the
		// others, so exactly one dot is selected whenever the pager position has a dot.
		if (pointlay != null)
			for (int i = 0; i < pointlay.getChildCount(); i++) {
				if (pointlay.getChildAt(i) != null)
					if (i != backiamge.getCurrentItem()) {
						pointlay.getChildAt(i).setSelected(false);
					} else {
						pointlay.getChildAt(i).setSelected(true);
					}
			}
	}

	/** 监听视频 */
	private View.OnClickListener myListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the row's video, set in init; its URL is passed to VideoInfoActivity
			// under "url".
			VideoBean.Vb vb = (VideoBean.Vb) v.getTag();
			Intent intent = new Intent();
			intent.putExtra("url", vb.getUrl());
			intent.setClass(activity,
					VideoInfoActivity.class);
			startActivity(intent);
			AnalyticsUtil.widgetOnClick(activity, "游戏详情_视频_" + vb.getTitle());
			LogUtil.e("bai","游戏详情_视频_" + vb.getTitle());
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; unregisterReceiver throws for a receiver that
		// is not registered, so the two calls must stay matched.
		activity.unregisterReceiver(mReceiver);
		AsyncHttpRunner.shutdownConnection();
	}

	@Override
	public void onClick(View v) {
		// Shared listener for the strategy rows only; it opens StrategyInfoActivity with the
		// item's id.
		GameDetailBean.EvaluationItem eva = (GameDetailBean.EvaluationItem) v.getTag();
		Intent intent = new Intent();
		intent.putExtra("gameid", eva.getId());
		intent.setClass(GameInfoActivity.this, StrategyInfoActivity.class);
		startActivity(intent);
		AnalyticsUtil.widgetOnClick(activity, "游戏详情_攻略_" + eva.getTitle());
		LogUtil.e("bai","游戏详情_攻略_" + eva.getTitle());
	}

	private void sendState(int state) {
		// Maps a state code to the install button's label, background and clickability; any code
		// not listed leaves the button unchanged.
		switch (state) {

		case 0:
			install.setText("安装");
			install.setClickable(true);
			install.setBackgroundResource(R.drawable.btn_install_selector);
			break;
		case 1:
			install.setClickable(true);
			// In state 1, a missing or empty schedule shows the pause label and hides the progress
			// bar. Otherwise the trimmed schedule must be an integer string; for example " 45"
			// sets the bar to 45 and the label to "45%".
			if (gItem.getSchedule() == null || gItem.getSchedule().equals("")) {
				progressBar.setVisibility(View.GONE);
				install.setText("暂停");
				install.setBackgroundResource(R.drawable.btn_install_selector);
				break;
			} else {
				String num = gItem.getSchedule().trim();
				progressBar.setProgress(Integer.parseInt(num));
				progressBar.setVisibility(View.VISIBLE);
				install.setText(num + "%");
				install.setBackgroundResource(R.drawable.btn_installing_selector);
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
			// Code 33 also recomputes the badge from the update list and the database.
			refreshNum();
			install.setClickable(true);
			install.setBackgroundResource(R.drawable.btn_install_selector);
			install.setText("安装");
			break;
		case 301:
			// Code 301 is the only code that makes the button unclickable; every other handled
			// code enables it.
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
			// Code 303 shows a long toast each time it is drawn, including redraws from onResume.
			Toast.makeText(activity, "安装失败", Toast.LENGTH_LONG).show();
			install.setBackgroundResource(R.drawable.btn_install_selector);
			install.setText("安装");
			break;
		default:
			break;
		}
	}

	@Override
	public void fixlist(String url, int state, String speed) {
		if (gItem != null) {
			if (gItem.getGame_url().equals(url)) {
				gItem.setState(state);
				if (speed.indexOf("-") > 0) {
					String[] tags = speed.split("-");
					gItem.setSpeed(tags[0]);
					gItem.setSchedule(tags[1]);
					gItem.setDownsize(tags[2]);
					gItem.setSize(tags[3]);
				}
			}
			if (gItem != null) {
				sendState(gItem.getState());
			}
		}
	}

	/**
	 * Full-screen screenshot pages inside backrel, one for each imageUrls entry.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Each page is inflated without being attached, filled by imageLoader with wideOptions
			// and then added to the container. An OutOfMemoryError while loading is caught and
			// printed, so the page is still added.
			View imageLayout = getLayoutInflater().inflate(
					R.layout.item_pager_image, view, false);
			assert imageLayout != null;
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			try {
				imageLoader.displayImage(imageUrls.get(position), imageView,
						wideOptions);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			imageLayout.setClickable(true);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the image closes the full-screen viewer.
					backrel.setVisibility(View.GONE);
				}
			});
			view.addView(imageLayout, 0);

			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The object returned by instantiateItem is the page view itself, so comparing the two
			// is enough.
			return view.equals(object);
		}

		/**
		 * No pager state is saved or restored; the pages are rebuilt from imageUrls.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

	}

	@Override
	public void onBackPressed() {
		// Back closes the full-screen viewer first and leaves the activity only when the viewer is
		// already hidden.
		if (backrel.getVisibility() == View.VISIBLE) {
			backrel.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void setSelectedFragment(BaseFragment selectedFragment) {

	}
	/**
	 * Builds all fragments up front, one per complete group of four related downloads by integer
	 * division: 10 items give 2 pages with the last 2 items unpaged, and 3 items give none. Each
	 * MyBottomFragment receives the whole list plus its page index.
	 */
	class MyFragmentAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
		ArrayList<Related_Download> rList;

		public MyFragmentAdapter(FragmentManager fm,
				ArrayList<Related_Download> arrayList) {
			super(fm);
			rList = arrayList;
			for (int i = 0; i < rList.size() / 4; i++) {
				mFragments
						.add(new MyBottomFragment(rList, i));
			}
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
