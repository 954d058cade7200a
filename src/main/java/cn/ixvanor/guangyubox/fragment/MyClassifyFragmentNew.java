/*
 * Lists the games of one top-level category (by numeric id) or of one tag (by name), fetched page
 * by page through DataSourceUtil, and lets each row start, pause, resume, install or open its
 * game. Data callbacks run off the main thread, so they only fill coblist or the adapter and post
 * a numeric code to the Handler, which does every view change. Each next page is requested with
 * the id of the last loaded item as cursor, and the results are appended to coblist. After each
 * load, and on every resume, verifyState re-checks item states on a worker thread. fixlist and the
 * adapter's click handler update one item's state and redraw the list.
 */
package cn.ixvanor.guangyubox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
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

import cn.ixvanor.guangyubox.ClassifyInfoActivity;
import cn.ixvanor.guangyubox.GameInfoActivity;
import cn.ixvanor.guangyubox.MyReceiver;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.adapter.ViewHolder;
import cn.ixvanor.guangyubox.bean.CategoryOrTagBean;
import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;
import cn.ixvanor.guangyubox.constant.PreferenceUtil;
import cn.ixvanor.guangyubox.download.DownLoadUtils;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;
import cn.ixvanor.guangyubox.util.Util;
import cn.ixvanor.guangyubox.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint check is suppressed because the factories set catid and name as plain fields, not in an
 * arguments Bundle. A fragment recreated by the system through the no-arg constructor therefore
 * starts with catid 0 and name null.
 */
@SuppressLint("ValidFragment")
public class MyClassifyFragmentNew extends BaseFragment implements XListView.IXListViewListener{

    /**保存到状态中的布局id*/
    private int layID = -1;

    /**
     * Paging list: pull-up load-more calls onLoadMore, and pull-to-refresh is turned off at the
     * end of onCreateView.
     */
    XListView newlistView;

    /**游戏列表适配器*/
    MyClassifyInfoAdapter adapter;
    /**游戏列表数据*/
    ArrayList<CategoryOrTagBean> coblist ;



	/**
	 * Cached in onCreateView. It is used later for the receiver, toasts and starting activities,
	 * including on worker-thread callbacks where getActivity() might already be null.
	 */
	Activity activity;
	/**
	 * Empty-result panel, made visible by handler codes 808 and 809.
	 */
	RelativeLayout notice;

	/**
	 * Loading/network panel that covers the list until the first page arrives (code 100). On
	 * failure (887) it shows a slow-network image and the refresh button.
	 */
	View netview;
	ImageView netImage;
	RelativeLayout refresh;
    /**
     * Tag name. Any non-empty value selects tag mode, which takes precedence over catid everywhere
     * in this class.
     */
    String name;
    /**当前的一级目录*/
    int catid = 0;

	
	/**游戏一级目录
	 * @param id 游戏一级目录id
	 * @return 一级目录碎片*/
	public static final MyClassifyFragmentNew getInstance( int id) {  
		// name stays null, so onCreateView and onLoadMore take the category branch with this id.
		MyClassifyFragmentNew fragment = new MyClassifyFragmentNew();  
        fragment.catid = id;
        return fragment;  
    }
	/**tag 二级目录
	 * @param name 游戏二类别类型
	 * @return 二级目录碎片*/
    public static final MyClassifyFragmentNew getInstance( String name) {  
    	// catid stays 0. The non-empty name makes every load use the tag branch.
    	MyClassifyFragmentNew fragment = new MyClassifyFragmentNew();  
        fragment.name = name;
        return fragment;  
    }
	  
    /**
     * Bound to the looper of the thread that creates the fragment, so all view work below happens
     * there. Codes: 100 first page ready, 899 page appended, 810 states re-verified, 808/809
     * nothing to show, 807 no more pages, 887 request failed.
     */
    private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// The adapter was already built in the data callback before code 100 was sent; here it
			// is only attached to the list.
			if(msg.what == 100){
				netview.setVisibility(View.GONE);
				if(newlistView != null ){
					newlistView.setAdapter(adapter);

				}
			}else if(msg.what == 899){
				// The adapter holds its own clone of the list, so items appended to coblist are
				// invisible until they are copied in again with setList.
				if(newlistView != null ){
                    if(adapter != null){
                        adapter.setList(coblist);
                        adapter.notifyDataSetChanged();
                    }
					newlistView.stopLoadMore();
				}
			}else if(msg.what == 810){
                // Sent by verifyState. Only redraws: the adapter's clone still shares the bean
                // objects with coblist, but it does not pick up a replaced list.
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
            }else if(msg.what == 809){
				netview.setVisibility(View.GONE);
				notice.setVisibility(View.VISIBLE);
			}else if(msg.what == 808){
				netview.setVisibility(View.GONE);
				notice.setVisibility(View.VISIBLE);
			}else if(msg.what == 807){
				// No more data: load-more is disabled for good, so later scrolling sends no
				// further requests for this fragment.
				if(activity != null){
					Toast.makeText(activity, "没有更多数据", Toast.LENGTH_SHORT).show();
				}
				if(newlistView != null){
					newlistView.setPullLoadEnable(false);
					newlistView.stopLoadMore();
					newlistView.stopRefresh();
				}
			}else if(msg.what == 887){
			    // A failure during the first load, a retry or load-more all land here. The refresh
			    // button becomes visible, and clicking it restarts from cursor 0.
			    AsyncHttpRunner.resumeConnection();
				refresh.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
				// 加载更多失败时收起底部，再点一次即重试
				if(newlistView != null){
					newlistView.stopLoadMore();
				}
			}

		};
	};
    /**
     * Inflates the list, registers the download-action receiver and starts the first page load in
     * tag or category mode. It also installs a refresh click that repeats that same first load.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
        ViewGroup rootView = (ViewGroup) inflater.inflate(  
                R.layout.newest_hottest, null);  
        
        newlistView = (XListView) rootView.findViewById(R.id.inf_list);  
        newlistView.setPullLoadEnable(true);
        newlistView.setXListViewListener(this);
        
        notice = (RelativeLayout)rootView.findViewById(R.id.notice);
        
        notice.setVisibility(View.GONE);
        // Must be set before registerReceiver below, which is called on it.
        activity = getActivity();
        //页面统计
		AnalyticsUtil.analyticsFragment(activity, "MyClassifyFragmentNew");
		//注册广播
		mReceiver = new MyReceiver(MyClassifyFragmentNew.this);
		IntentFilter intentFilter = new IntentFilter();  
	    intentFilter.addAction("cn.ixvanor.guangyubox.download.action");  
	    // Registered on the activity rather than the view, and unregistered only in onDestroy, so
	    // it keeps running while the view is gone.
	    activity.registerReceiver(mReceiver, intentFilter);
	    
	    netview = rootView.findViewById(R.id.boutique_net);
	    netImage = (ImageView)netview.findViewById(R.id.netimage);
        refresh = (RelativeLayout)netview.findViewById(R.id.refresh);
        refresh.setClickable(true);
        // An empty string is treated like null, so it selects category mode with catid.
        if(name != null && !name.equals("")){//如果为二级目录
        	refresh.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Retry: hides the button and shows the loading image. It reloads from cursor
					// 0 and replaces both coblist and the adapter instead of appending.
					refresh.setVisibility(View.GONE);
	                netImage.setImageResource(R.drawable.loding);
	                DataSourceUtil.getTagNew(name, 0, new DataSourceListener(){
		                @Override
		                public <E> void onComplete(List<E> list) {
		                    super.onComplete(list);
		                    if(list != null && list.size() > 0){
		                        // Unchecked cast: it relies on the data source returning an
		                        // ArrayList of CategoryOrTagBean, otherwise a ClassCastException
		                        // is thrown here.
		                        coblist = (ArrayList<CategoryOrTagBean>) list;
		                        adapter = new MyClassifyInfoAdapter(coblist);
		                        Message msg = new Message();
		                        msg.what = 100;
		                        handler.sendMessage(msg);
		                        // Code 100 is queued before verifyState's worker can post 810, so
		                        // the adapter is attached before that redraw arrives.
		                        verifyState();
		                    }else{
		                        Message msg = new Message();
		                        msg.what = 808;
		                        handler.sendMessage(msg);
		                    }
		                }

						@Override
						public void onException(Exception e) {
							
			                Message msg = new Message();
			                msg.what = 887;
			                handler.sendMessage(msg);
							super.onException(e);
						}
		            });
				}
			});
	        // First page of the tag: cursor 0. A non-empty result is shown via 100, an empty one
	        // shows the notice via 808, and an exception posts 887.
	        DataSourceUtil.getTagNew(name, 0, new DataSourceListener(){
                @Override
                public <E> void onComplete(List<E> list) {
                    super.onComplete(list);
                    if(list != null && list.size() > 0){
                        coblist = (ArrayList<CategoryOrTagBean>) list;
                        adapter = new MyClassifyInfoAdapter(coblist);
                        Message msg = new Message();
                        msg.what = 100;
                        handler.sendMessage(msg);
                        verifyState();
                    }else{
                        Message msg = new Message();
                        msg.what = 808;
                        handler.sendMessage(msg);
                    }
                }

				@Override
				public void onException(Exception e) {
	                Message msg = new Message();
	                msg.what = 887;
	                handler.sendMessage(msg);
					super.onException(e);
				}
            });
        }else{//如果为一级目录
        	refresh.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					refresh.setVisibility(View.GONE);
	                netImage.setImageResource(R.drawable.loding);
	                DataSourceUtil.getCategoryNew(catid, 0, new DataSourceListener(){
		                @Override
		                public <E> void onComplete(List<E> list) {
		                    super.onComplete(list);
		                    if(list != null && list.size() > 0){
		                        coblist = (ArrayList<CategoryOrTagBean>) list;
		                        adapter = new MyClassifyInfoAdapter(coblist);
		                        Message msg = new Message();
		                        msg.what = 100;
		                        handler.sendMessage(msg);
		                        verifyState();
		                    }else{
		                        Message msg = new Message();
		                        msg.what = 808;
		                        handler.sendMessage(msg);
		                    }
		                }
					@Override
					public void onException(Exception e) {
		                Message msg = new Message();
		                msg.what = 887;
		                handler.sendMessage(msg);
						super.onException(e);
					}
		            });
				}
			});
	        // Same first-page flow as the tag branch, keyed by catid with cursor 0.
	        DataSourceUtil.getCategoryNew(catid, 0, new DataSourceListener(){
                @Override
                public <E> void onComplete(List<E> list) {
                    super.onComplete(list);
                    if(list != null && list.size() > 0){
                        coblist = (ArrayList<CategoryOrTagBean>) list;
                        adapter = new MyClassifyInfoAdapter(coblist);
                        Message msg = new Message();
                        msg.what = 100;
                        handler.sendMessage(msg);
                        verifyState();
                    }else{
                        Message msg = new Message();
                        msg.what = 808;
                        handler.sendMessage(msg);
                    }
                }

					@Override
					public void onException(Exception e) {
		                Message msg = new Message();
		                msg.what = 887;
		                handler.sendMessage(msg);
						super.onException(e);
					}
            });
        }
        
        
        
        // Pull-to-refresh is disabled, which is why onRefresh has an empty body.
        newlistView.setPullRefreshEnable(false);
        return rootView;  
    }  
    /**
     * 将在进入当前fragment时校验状态
     */
    private void verifyState(){
    	// Does nothing until a first page has set coblist. Each call starts a new thread that
    	// replaces coblist with the result of PreferenceUtil.verifyStates and posts 810 only if
    	// that result is non-null.
    	if(coblist != null){
        	new Thread(){
        		@Override
        		public void run() {
					coblist = PreferenceUtil.verifyStates(coblist,getActivity());
					if(coblist != null){
						Message msg = new Message();
						msg.what = 810;
						handler.sendMessage(msg);
					}
        		};
        	}.start();
        }
    }
    @Override
    public void onResume() {
        // Re-runs the state check every time the fragment resumes, so rows reflect changes made
        // while it was in the background.
        verifyState();
        super.onResume();
    }
	private MyReceiver mReceiver;
	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in onCreateView and uses the same cached activity.
		activity.unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	@Override
	public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {  
        super.onSaveInstanceState(outState);  
        // Stores layID under the key "layID". Nothing in this class assigns it, so the value
        // written is -1.
        outState.putInt("layID", layID);  
    }  
	/**
	 * fixlist updates only the first bean whose game URL equals url, then copies coblist into the
	 * adapter and redraws. A speed of the form "120KB/s-45-3.2M-7.1M" sets speed 120KB/s, schedule
	 * 45, downsize 3.2M and size 7.1M. A speed without a dash after position 0 (for example "" or
	 * "null") changes only the state. A dashed speed with fewer than four parts throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
	public void fixlist(String url, int state, String speed) {
		if(coblist != null){
			for(CategoryOrTagBean cob : coblist){
				if(cob.getGame_url().equals(url)){
					cob.setState(state);
					if(speed.indexOf("-")>0){
						String[] parts = speed.split("-");
						cob.setSpeed(parts[0]);
						cob.setSchedule(parts[1]);
						cob.setDownsize(parts[2]);
						cob.setSize(parts[3]);
					}
					break;
				}
			}
			if(adapter != null){
				adapter.setList(coblist);
				adapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Left empty because pull-to-refresh is turned off in onCreateView.
	 */
	@Override
	public void onRefresh() {

	}
	@Override
	public void onLoadMore() {
		// The cursor is the id of the last loaded item, not a count. With 20 items whose last id
		// is 4321, the request passes 4321. With no items it is 0, the same as a first load.
		int id = 0;
        if(coblist != null && coblist.size() > 0){
            id = coblist.size()-1;
            id = coblist.get(id).getId();
        }
        //二级类别(tag)
        if(name != null && !name.equals("")){
             // New items are appended to coblist and announced with 899. An empty page posts 807,
             // which stops further paging, and an exception posts 887.
             DataSourceUtil.getTagNew(name, id, new DataSourceListener(){
             @Override
             public <E> void onComplete(List<E> list) {
                 super.onComplete(list);
                 if(list != null && list.size() > 0){
                     // Guards the case where load-more fires before any first page has set
                     // coblist.
                     if(coblist == null)
                         coblist = new ArrayList<CategoryOrTagBean>();
                     for (int i = 0; i < list.size(); i++) {
                            coblist.add((CategoryOrTagBean)list.get(i));
                     }
                     Message msg = new Message();
                     msg.what  = 899;
                     handler.sendMessage(msg);
                     // The newly appended rows need their states checked just like the first page.
                     verifyState();
                 }else{
                     Message msg = new Message();
                     msg.what = 807;
                     handler.sendMessage(msg);
                 }
             }

			@Override
			public void onException(Exception e) {
                Message msg = new Message();
                msg.what = 887;
                handler.sendMessage(msg);
				super.onException(e);
			}
             });
        }else{
            //一级类目(catid)
            DataSourceUtil.getCategoryNew(catid,id, new DataSourceListener(){
                @Override
                public <E> void onComplete(List<E> list) {
                    super.onComplete(list);
                    if(list != null && list.size() > 0){
                        if(coblist == null)
                            coblist = new ArrayList<CategoryOrTagBean>();
                        for (int i = 0; i < list.size(); i++) {
                            coblist.add((CategoryOrTagBean)list.get(i));
                        }
                        Message msg = new Message();
                        msg.what  = 899;
                        handler.sendMessage(msg);
                        verifyState();
                    }else{
                        Message msg = new Message();
                        msg.what = 807;
                        handler.sendMessage(msg);
                    }
                }

				@Override
				public void onException(Exception e) {
	                Message msg = new Message();
	                msg.what = 887;
	                handler.sendMessage(msg);
					super.onException(e);
				}
            });
        }
	}
	@Override
	public boolean onBackPressed() {
		return false;
	}
	/**游戏列表适配*/
	class MyClassifyInfoAdapter extends BaseAdapter implements View.OnClickListener{
        /**
         * A shallow clone of the fragment's list. Changes to coblist reach it only through
         * setList, but bean objects are shared with coblist.
         */
        ArrayList<CategoryOrTagBean> list;
        public MyClassifyInfoAdapter(ArrayList<CategoryOrTagBean> list) {
        	// The clone copies the ArrayList but not the beans, so state changes made on beans in
        	// coblist show up here after notifyDataSetChanged.
        	this.list = (ArrayList<CategoryOrTagBean>) list.clone();
		}
        public ArrayList<CategoryOrTagBean> getList(){
        	return this.list;
        }
        public void setList(ArrayList<CategoryOrTagBean> list){
        	this.list = (ArrayList<CategoryOrTagBean>) list.clone();
        }
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns 0 for every row. Rows are identified through the bean stored in view tags
			// instead.
			return 0;
		}

		/**
		 * Reuses row views through ViewHolder and configures the install button and progress bar
		 * according to the bean's state code.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item, null);
				holder.linear = (LinearLayout)convertView.findViewById(R.id.linear);
				holder.root = (RelativeLayout)convertView.findViewById(R.id.root);
				holder.image = (ImageView)convertView.findViewById(R.id.image);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.score = (RatingBar)convertView.findViewById(R.id.score);
				holder.size = (TextView)convertView.findViewById(R.id.size);
				holder.install = (Button)convertView.findViewById(R.id.install);
				holder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressBar);
				holder.content = (TextView)convertView.findViewById(R.id.content);

				// A focusable Button inside a list row would take focus away from the row, so it
				// is made non-focusable.
				holder.install.setFocusable(false);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			if(list != null && list.size() > 0 && list.get(position) != null){
				CategoryOrTagBean cob = list.get(position);
                holder.size.setText(cob.getSize());
                // Renders as "版本v" + version + " | " + formatted download count + "人下载".
                holder.content.setText("版本v"+cob.getVersion()+" | "+Util.getCountDownload(cob.getClick())+"人下载");
                imageLoader.displayImage(cob.getThumb(), holder.image, iconOptions);
                // The star value is halved for the rating bar; for example 7 becomes 3.5.
                holder.score.setRating(cob.getStar()/2.0F );
                holder.name.setText(cob.getTitle());
                // The button carries its bean as its tag, and onClick reads the state from that
                // tag. Its id is overwritten with the row position.
                holder.install.setTag(cob);
                holder.install.setId(position);
                holder.install.setOnClickListener(this);
                holder.root.setClickable(true);
                holder.root.setTag(cob);
                holder.root.setBackgroundResource(R.drawable.list_bg_color);
                // Opens GameInfoActivity with the bean's id as the "gameid" extra. The bean is
                // read from the view's tag, so it follows view reuse.
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	CategoryOrTagBean cob = (CategoryOrTagBean) v.getTag();
                        Intent intent  =  new Intent();
                        intent.putExtra("gameid", cob.getId());
                        intent.setClass(activity, GameInfoActivity.class);
                        activity.startActivity(intent);
                    }
                });
                // State codes handled: 0 install, 1 downloading, 2 paused, 3 and 302 open, 6
                // reset, 33 install ready, 301 installing, 303 install failed. Any other code only
                // updates the size text.
                switch (cob.getState()) {
                case 0://安装
                	  holder.install.setClickable(true);

                      holder.install.setBackgroundResource(R.drawable.btn_install_selector);
                      holder.install.setText("安装");
                      holder.size.setText(cob.getSize());
                      holder.score.setVisibility(View.VISIBLE);
                      holder.progressBar.setVisibility(View.GONE);
					break;
                case 1://下载中
                	  holder.install.setClickable(true);

            		  // Schedule is a percent string. It is trimmed and parsed with
            		  // Integer.parseInt, so a non-integer value throws NumberFormatException. An
            		  // empty or null schedule shows "暂停" without a progress bar.
            		  if (cob.getSchedule()!=null && !"".equals(cob.getSchedule())) {
            			  String num = cob.getSchedule().trim();
            			  //更新下载进度
            			  holder.progressBar.setProgress(Integer.parseInt(num));
            			  holder.progressBar.setVisibility(View.VISIBLE);
            			  
            			  holder.install.setText(num+ "%");
            			  holder.install.setBackgroundResource(R.drawable.btn_installing_selector);
            		  } else {
            			  holder.progressBar.setVisibility(View.GONE);
            			  holder.install.setText("暂停");
                          holder.install.setBackgroundResource(R.drawable.btn_install_selector);
            		  }
					break;
                case 2://暂停
                	  
                	  holder.install.setClickable(true);
                      holder.install.setBackgroundResource(R.drawable.btn_install_selector);
                      holder.install.setText("继续");
                      holder.score.setVisibility(View.VISIBLE);
                      holder.size.setText(cob.getSize());
                      holder.progressBar.setVisibility(View.GONE);
					break;
                case 3://打开
                	holder.score.setVisibility(View.VISIBLE);
                	 holder.install.setClickable(true);
                	  holder.install.setBackgroundResource(R.drawable.btn_install_selector);
                	  holder.size.setText(cob.getSize());
                	  holder.progressBar.setVisibility(View.GONE);
                	  holder.install.setText("打开");
					break;
                case 6:
                    // Resets the bean to state 0 with an empty speed, so only its state changes.
                    // fixlist then redraws the list, and on that pass this row shows as install.
                    fixlist(cob.getGame_url(), 0, "");
                    break;
                // The host activity must be a ClassifyInfoActivity, or the cast throws
                // ClassCastException. refreshNum is called on every bind of such a row.
                case 33:
                    holder.install.setClickable(true);
                    ((ClassifyInfoActivity)activity).refreshNum();
                    holder.install.setBackgroundResource(R.drawable.btn_install_selector);
                    holder.score.setVisibility(View.VISIBLE);
                    holder.size.setText(cob.getSize());
                    holder.progressBar.setVisibility(View.GONE);
                    holder.install.setText("安装");
                    break;
                case 301://安装中
                    holder.score.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.size.setText(cob.getSize());
                    holder.install.setText("安装中");
                    holder.install.setClickable(false);
                    holder.install.setBackgroundResource(R.drawable.btn_installing);
                    break;
                case 302://打开
                	  holder.score.setVisibility(View.VISIBLE);
                	  holder.install.setClickable(true);
                	  holder.install.setBackgroundResource(R.drawable.btn_install_selector);
                	  holder.size.setText(cob.getSize());
                	  holder.progressBar.setVisibility(View.GONE);
                	  holder.install.setText("打开");
                    break;
                case 303:
                	 holder.install.setClickable(true);

                     holder.install.setBackgroundResource(R.drawable.btn_install_selector);
 					 // Shown each time a row in state 303 is bound, so scrolling it back into view
 					 // shows it again.
 					 Toast.makeText(activity, "安装失败", Toast.LENGTH_LONG).show();
                     holder.score.setVisibility(View.VISIBLE);
                     holder.size.setText(cob.getSize());
                     holder.progressBar.setVisibility(View.GONE);
                     holder.install.setText("安装");
                     break;
                 default:
                     holder.size.setText(cob.getSize());
                     break;
                }
				imageLoader.displayImage(cob.getThumb(), holder.image, iconOptions);
				holder.score.setRating(cob.getStar()/2.0F);
			}
			return convertView;
		}
		/**
		 * Acts only on views tagged with a bean that are Buttons. The transitions are 0→1 (start
		 * download, schedule "0"), 1→2 (pause) and 2→1 (resume, schedule from Util.getProgress).
		 * States 3 and 302 launch the installed package, and 33 hands the file to
		 * DownLoadUtils.install. The state is set before fixlist, so the redraw shows the new
		 * button.
		 */
		@Override
		public void onClick(View v) {
			if(v.getTag() instanceof CategoryOrTagBean){
				CategoryOrTagBean cob = (CategoryOrTagBean) v.getTag();
				if(v instanceof Button){
					switch (cob.getState()) {
		            case 0://开始下载
		        		cob.setSchedule("0");
		        		((ClassifyInfoActivity)activity).addNum();
		                cob.setState(1);
		                DownLoadUtils.addDownLoadTask(activity, cob.getThumb(), cob.getPackageName(), cob.getTitle(),cob.getGame_url());
		                //统计下载次数
		    			AnalyticsUtil.analyticsDownload(activity, cob.getTitle());
		                break;
		            case 1://暂停下载
		                cob.setState(2);
		                DownLoadUtils.pauseDownLoadTask(activity, cob.getGame_url());
		                break;
		            case 2://继续下载
		                // Util.getProgress's result is turned into a string so the progress bar
		                // resumes from it.
		                cob.setSchedule(Util.getProgress(cob.getGame_url(), cob.getSize())+"");
		                cob.setState(1);
		                DownLoadUtils.continueDownLoadTask(activity, cob.getGame_url());
		                break;
		            case 3://打开游戏
		            case 302:
		            	PackageManager pm = activity.getPackageManager();//得到PackageManager对象
		        		Intent intent = pm.getLaunchIntentForPackage(cob.getPackageName());
		        		// A null intent means the package manager has no launch intent for that
		        		// package, and then nothing happens.
		        		if(intent != null)
		        			activity.startActivity(intent);
		                break;
		    		case 33:
		    		    DownLoadUtils.install(activity, cob.getGame_url());
		    			break;
		            default:
		                break;
		            }
					//刷新本条信息
					fixlist(cob.getGame_url(), cob.getState(), cob.getSpeed()+"");
				}
			}
		}


	}
	
	


}
