/*
 * Shows game search results as list_item rows and handles the install button in each row. getView
 * fills a recycled row from the GameBean at its position and chooses the button text, colours and
 * progress bar from the bean's state code. Tapping a row opens GameInfoActivity with the game id.
 * onClick moves the bean to its next state (0 or 6 to 1, 1 to 2, 2 to 1) and calls the matching
 * DownLoadUtils task, then notifyDataSetChanged so getView redraws from the new state. The
 * constructor and setSearchList store the caller's list reference, not a copy.
 */
package cn.ixvanor.guangyubox.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvanor.guangyubox.GameInfoActivity;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.bean.SearchBean;
import cn.ixvanor.guangyubox.bean.SearchBean.GameBean;
import cn.ixvanor.guangyubox.download.DownLoadUtils;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;
import cn.ixvanor.guangyubox.util.Util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

public class MyListAdapter extends BaseAdapter implements OnClickListener {

	/**
	 * Row positions index this list directly, and onClick writes beans back at the index that
	 * getView stored as the button's id.
	 */
	ArrayList<SearchBean.GameBean> searchList;

	public ArrayList<SearchBean.GameBean> getSearchList() {
		return searchList;
	}

	/**
	 * Does not notify the list view, so the caller must also call notifyDataSetChanged for the new
	 * rows to show.
	 */
	public void setSearchList(ArrayList<SearchBean.GameBean> searchList) {
		this.searchList = searchList;
	}

	Activity activity;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	public MyListAdapter(ArrayList<SearchBean.GameBean> searchList, Activity activity) {
		super();
		this.searchList = searchList;

		this.activity = activity;
		// The same icon shows while loading, for an empty URI and on failure.
		// resetViewBeforeLoading clears a recycled row's old picture first. RGB_565 uses two bytes
		// per pixel instead of the four that ARGB_8888 uses.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.icon)
		.showImageOnFail(R.drawable.icon)
		.showImageOnLoading(R.drawable.icon)
		.resetViewBeforeLoading(true).cacheInMemory(true)
		.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer()).build();
	}

	@Override
	public int getCount() {
		return searchList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return searchList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Without an activity nothing is inflated, and a null convertView is returned as it came.
		if (activity != null) {
			ViewHolder holder = null;
			// Views are looked up only when a row is first inflated. Reused rows get them from the
			// holder stored as the row's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.list_item, null);
				
				holder.linear = (LinearLayout)convertView.findViewById(R.id.linear);
				holder.root = (RelativeLayout)convertView.findViewById(R.id.root);
				holder.image = (ImageView)convertView.findViewById(R.id.image);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.score = (RatingBar)convertView.findViewById(R.id.score);
				holder.size = (TextView)convertView.findViewById(R.id.size);
				holder.install = (Button)convertView.findViewById(R.id.install);
				holder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);
				holder.content = (TextView)convertView.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (searchList!=null) {
				if (searchList.size()>0) {
					GameBean gb = searchList.get(position);
					if (gb!=null) {
						holder.name.setText(gb.getTitle());
						// The button carries its bean as its tag and its position as its view id.
						// setId replaces the layout id, and onClick uses the position as the index
						// into searchList.
						holder.install.setTag(gb);
						holder.install.setId(position);
						holder.install.setOnClickListener(this);
						holder.root.setTag(gb);
						// The listener reads the bean from the view's tag instead of the outer gb,
						// so a recycled row opens the game it currently shows.
						holder.root.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								GameBean gb = (GameBean) v.getTag();
								int gameid = gb.getId();
								intent.putExtra("gameid",gameid);
								intent.setClass(activity, GameInfoActivity.class);
								activity.startActivity(intent);
								// The analytics event name is a fixed prefix followed by the game
								// title.
								AnalyticsUtil.widgetOnClick(activity, "搜索_搜素结果列表_"+gb.getTitle());
							}
						});
						holder.root.setBackgroundResource(R.drawable.list_bg_color);
						// Button labels by state: 0, 6, 33 and 303 show "Install" (安装); 2 shows
						// "Continue"; 3 and 302 show "Open"; 301 shows "Installing" and is not
						// clickable.
						switch (gb.getState()) {

						case 0:
							holder.install.setText("安装");
							holder.score.setVisibility(View.VISIBLE);
							
							holder.size.setTextColor(Color.parseColor("#999999"));
							holder.install.setClickable(true);
							holder.install.setBackgroundResource(R.drawable.btn_install_selector);
							holder.size.setText(gb.getSize());
							holder.progressBar.setVisibility(View.GONE);
							break;
						case 1:
							holder.install.setClickable(true);
							// The schedule is a percentage held as text. For example " 45 " is
							// trimmed to "45", which sets the bar to 45 and the button to "45%".
							// Text that is not a number makes parseInt throw
							// NumberFormatException. With no schedule, the button shows "Pause"
							// (暂停).
							if (!(gb.getSchedule() == null || gb.getSchedule().equals(""))) {
								String num = gb.getSchedule().trim();
								holder.progressBar.setProgress(Integer.parseInt(num));
								holder.progressBar.setVisibility(View.VISIBLE);
								holder.install.setText(num + "%");
								holder.install.setBackgroundResource(R.drawable.btn_installing_selector);
							}else {
								holder.progressBar.setVisibility(View.GONE);
								holder.install.setText("暂停");
								holder.install.setBackgroundResource(R.drawable.btn_install_selector);
							}

							break;
						case 2:
							holder.install.setText("继续");
							holder.size.setTextColor(Color.parseColor("#999999"));
							holder.install.setClickable(true);
							holder.install.setBackgroundResource(R.drawable.btn_install_selector);
							holder.score.setVisibility(View.VISIBLE);
							holder.size.setText(gb.getSize());
							holder.progressBar.setVisibility(View.GONE);
							break;
						case 3:
							holder.score.setVisibility(View.VISIBLE);
							holder.size.setTextColor(Color.parseColor("#999999"));
							holder.install.setClickable(true);
							holder.install.setBackgroundResource(R.drawable.btn_install_selector);
							holder.size.setText(gb.getSize());
							holder.progressBar.setVisibility(View.GONE);
							holder.install.setText("打开");
							break;
						case 33:
							holder.score.setVisibility(View.VISIBLE);
							holder.size.setTextColor(Color.parseColor("#999999"));
							holder.install.setClickable(true);
							holder.install.setBackgroundResource(R.drawable.btn_install_selector);
							holder.size.setText(gb.getSize());
							holder.progressBar.setVisibility(View.GONE);
							holder.install.setText("安装");
							break;
						case 6:
							holder.install.setText("安装");
							holder.score.setVisibility(View.VISIBLE);
							holder.size.setTextColor(Color.parseColor("#999999"));
							holder.install.setClickable(true);
							holder.install.setBackgroundResource(R.drawable.btn_install_selector);
							holder.size.setText(gb.getSize());
							holder.progressBar.setVisibility(View.GONE);
							break;
						case 301:
							holder.score.setVisibility(View.VISIBLE);
							holder.size.setText(gb.getSize());
							holder.size.setTextColor(Color.parseColor("#999999"));
							holder.progressBar.setVisibility(View.GONE);
							holder.install.setText("安装中");
							holder.install.setClickable(false);
							holder.install.setBackgroundResource(R.drawable.btn_installing);
							break;
						case 302:
							holder.score.setVisibility(View.VISIBLE);
							holder.size.setText(gb.getSize());
							holder.install.setClickable(true);
							holder.install.setBackgroundResource(R.drawable.btn_install_selector);
							holder.size.setTextColor(Color.parseColor("#999999"));
							holder.progressBar.setVisibility(View.GONE);
							holder.install.setText("打开");
							break;
						case 303:
							holder.install.setClickable(true);
							// The "install failed" toast appears every time this row is bound
							// while its state stays 303, such as each time it scrolls back into
							// view or after each notifyDataSetChanged.
							Toast.makeText(activity, "安装失败", Toast.LENGTH_LONG).show();
							holder.install.setBackgroundResource(R.drawable.btn_install_selector);
							holder.score.setVisibility(View.VISIBLE);
							holder.size.setText(gb.getSize());
							holder.size.setTextColor(Color.parseColor("#999999"));
							holder.progressBar.setVisibility(View.GONE);
							holder.install.setText("安装");
							break;
						// An unlisted state sets only the size text. Button text, score visibility
						// and progress stay as the reused row had them.
						default:
							holder.size.setText(gb.getSize());
							holder.size.setTextColor(Color.parseColor("#999999"));
							break;
						}
						// For example, a size of "12M" gives "12M | " followed by the formatted
						// count of gb.getClick() and 次下载 ("downloads").
						holder.content.setText(gb.getSize()+" | "+Util.getCountDownload(gb.getClick())+"次下载");
						// Only an OutOfMemoryError thrown while displayImage is being called is
						// caught here, and it is only logged.
						try {
							imageLoader.displayImage(gb.getImage(), holder.image, options);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
						// The star value is halved for the rating bar. For example, 7 shows as
						// 3.5.
						holder.score.setRating(gb.getStar()/2.0f);

					}
				}
			}


		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Only install buttons are registered with this listener. Row roots also carry a GameBean
		// tag but have their own listener.
		if (v.getTag() instanceof GameBean) {
			GameBean gb = (GameBean) v.getTag();
			if (v instanceof Button) {
				switch (gb.getState()) {
				case 0:
					gb.setState(1);
					gb.setSchedule("0");
					// gb is the object getView took from the list, so this stores it again at its
					// position, v.getId(), after changing its state.
					searchList.set(v.getId(), gb);
					if (activity!=null) {
						// Starting from "0" makes the next redraw show a 0% bar until progress is
						// written into the bean.
						DownLoadUtils.addDownLoadTask(activity, gb.getImage(), gb.getPackageName(), gb.getTitle(), gb.getGame_url());
					}

					break;
				case 1:
					// Pausing keeps the last schedule, and the paused row hides the bar.
					gb.setState(2);
					searchList.set(v.getId(), gb);
					if (activity!=null) {
						DownLoadUtils.pauseDownLoadTask(activity, gb.getGame_url());
					}

					break;
				case 2:
					gb.setState(1);
					// Resuming fills the schedule from Util.getProgress(url, size), turned into a
					// string for getView to parse.
					gb.setSchedule(Util.getProgress(gb.getGame_url(), gb.getSize())+"");
					searchList.set(v.getId(), gb);
					if (activity!=null) {
						DownLoadUtils.continueDownLoadTask(activity, gb.getGame_url());
					}

					break;
				case 3:
				case 302: // 安装完成，同样是“打开”
					PackageManager	pm	=	activity.getPackageManager();
					Intent intent	=	new	Intent();
					intent	=	pm.getLaunchIntentForPackage(gb.getPackageName());
					// no launch intent when the package is no longer installed
					if (activity!=null && intent!=null) {
						activity.startActivity(intent);
					}

					break;
				case 6:
					gb.setState(1);
					gb.setSchedule("0");
					searchList.set(v.getId(), gb);
					if (activity!=null) {
						DownLoadUtils.addDownLoadTask(activity, gb.getImage(), gb.getPackageName(), gb.getTitle(), gb.getGame_url());
					}

					break;
				case 33:
					if (activity!=null) {
						// State 33 starts an install without changing the bean's state, so the
						// button keeps its "Install" label.
						DownLoadUtils.install(activity, gb.getGame_url());
					}

					break;

				default:
					break;
				}
				// This redraws every row so the changed bean shows its new label. It runs even for
				// states with no action.
				notifyDataSetChanged();

			}

		}

	}
}
