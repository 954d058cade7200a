/*
 * Shows a paged list of the most-downloaded games for one tag (when a name was given) or one
 * category id, and drives each row's download, install and open button. Results from
 * DataSourceUtil arrive through listener callbacks, which store them in coblist and post numbered
 * messages to the handler, and the handler updates the views. The list widget only renders the
 * adapter's own copy of coblist, so new rows appear only once they are handed to the adapter
 * again. verifyState refreshes bean states on a worker thread, and fixlist updates the row whose
 * game URL matches.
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
import cn.ixvanor.guangyubox.util.LogUtil;
import cn.ixvanor.guangyubox.util.Util;
import cn.ixvanor.guangyubox.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances come from the getInstance factories, which assign catid or name as plain fields
 * instead of through an arguments Bundle.
 */
@SuppressLint("ValidFragment")
public class MyClassifyFragmentHot extends BaseFragment implements XListView.IXListViewListener {
    XListView hotlistView;
    /**
     * Master list shared by the load callbacks, the verifyState thread and fixlist; the adapter
     * only holds a shallow copy of it.
     */
    ArrayList<CategoryOrTagBean> coblist;
    MyClassifyInfoAdapter adapter;
    Activity activity;
    private MyReceiver mReceiver;
    /**
     * Used only when name is null or empty, which selects the category endpoint instead of the tag
     * endpoint; it stays 0 unless set by the int factory.
     */
    int catid = 0;
    /**
     * Loading and retry panel: message 100 hides it, and message 987 swaps in the slow-network
     * image and shows its refresh button.
     */
    View netview;
    ImageView netImage;
    RelativeLayout refresh;
    /**
     * A non-empty value routes every request through getTagHot; the category id is then ignored.
     */
    String name;
    /**
     * Empty-result notice, hidden in onCreateView and shown by messages 908 and 909.
     */
    RelativeLayout notice;

    /**
     * Leaves name null, so this instance loads by category id.
     */
    public static final MyClassifyFragmentHot getInstance(int mid) {
        MyClassifyFragmentHot f = new MyClassifyFragmentHot();
        f.catid = mid;
        return f;
    }
    /**
     * Leaves catid at 0; an empty string here behaves like the int factory with id 0.
     */
    public static final MyClassifyFragmentHot getInstance(String name) {
        MyClassifyFragmentHot f = new MyClassifyFragmentHot();
        f.name = name;
        return f;
    }

    /**
     * Starts at -1 and is written to the saved state bundle under the key "layID".
     */
    private int layID = -1;
    /**
     * Bound to the Looper of the thread that builds the fragment; the network callbacks and the
     * verifyState thread post codes here instead of touching views themselves.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // First page loaded: the adapter built in the callback is attached only now, after the
            // loading panel is hidden.
            if (msg.what == 100) {
                netview.setVisibility(View.GONE);
                if (hotlistView != null) {
                    hotlistView.setAdapter(adapter);
                }
            } else if (msg.what == 910) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (msg.what == 999) {
                if (hotlistView != null && adapter != null) {
                    adapter.setList(coblist);
                    adapter.notifyDataSetChanged();
                    hotlistView.stopLoadMore();
                }
            } else if (msg.what == 909) {
                netview.setVisibility(View.GONE);
                notice.setVisibility(View.VISIBLE);
            } else if(msg.what == 908){
                netview.setVisibility(View.GONE);
                notice.setVisibility(View.VISIBLE);
            } else if(msg.what == 907){
                if(activity!=null){
                    Toast.makeText(activity, "没有更多数据", Toast.LENGTH_SHORT).show();
                }
                if (hotlistView != null) {
                    hotlistView.setPullLoadEnable(false);
                    hotlistView.stopLoadMore();
                }
            }else if(msg.what == 987){
                AsyncHttpRunner.resumeConnection();
                refresh.setVisibility(View.VISIBLE);
                netImage.setImageResource(R.drawable.net_slow);
                // 加载更多失败时收起底部，再点一次即重试
                if (hotlistView != null) {
                    hotlistView.stopLoadMore();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the caller attaches the returned root itself.
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.newest_hottest, null);
        hotlistView = (XListView) rootView.findViewById(R.id.inf_list);
        // Paging is driven by onLoadMore through this listener; pull-to-refresh is switched off
        // further down.
        hotlistView.setPullLoadEnable(true);
        hotlistView.setXListViewListener(this);
        notice = (RelativeLayout) rootView.findViewById(R.id.notice);
        notice.setVisibility(View.GONE);
        // Kept for later use by the handler, the adapter and onDestroy, so onCreateView must run
        // before any of them.
        activity = getActivity();
        AnalyticsUtil.analyticsFragment(activity,"MyClassifyFragmentHot");
        // Listens for the download broadcast action; it is unregistered in onDestroy with the same
        // activity.
        mReceiver = new MyReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.ixvanor.guangyubox.download.action");
        activity.registerReceiver(mReceiver, filter);
        netview = rootView.findViewById(R.id.boutique_net);
        netImage = (ImageView) netview.findViewById(R.id.netimage);
        refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
        refresh.setClickable(true);
        // Both the retry button and the first request use the tag query here; the else branch
        // mirrors this with the category query.
        if(name != null && !name.equals("")){
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry hides the button and shows the loading image, then asks for the first
                    // page again from offset 0.
                    refresh.setVisibility(View.GONE);
                    netImage.setImageResource(R.drawable.loding);
                    DataSourceUtil.getTagHot(name, 0, new DataSourceListener() {
                        @Override
                        public <E> void onComplete(List<E> mList) {
                            super.onComplete(mList);
                            if (mList != null && mList.size() > 0) {
                                // The callback is generic, so the list is cast on the assumption
                                // that the data source returns an ArrayList of CategoryOrTagBean.
                                coblist = (ArrayList<CategoryOrTagBean>) mList;
                                // Each retry replaces both the list and the adapter, and message
                                // 100 then attaches the new adapter.
                                adapter = new MyClassifyInfoAdapter(coblist);
                                Message msg = new Message();
                                msg.what = 100;
                                handler.sendMessage(msg);
                                // Starts the state check only after the list is stored, because
                                // verifyState reads coblist.
                                verifyState();
                            }else{
                                Message msg = new Message();
                                msg.what = 909;
                                handler.sendMessage(msg);
                            }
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
            });
            // First-page request for a tag, started as soon as the view is built.
            DataSourceUtil.getTagHot(name,0, new DataSourceListener() {
                @Override
                public <E> void onComplete(List<E> mList) {
                    super.onComplete(mList);
                    if(mList!=null && mList.size()>0) {
                        coblist = (ArrayList<CategoryOrTagBean>)mList;
                        adapter = new MyClassifyInfoAdapter(coblist);
                        Message msg=new Message();
                        msg.what=100;
                        handler.sendMessage(msg);
                        verifyState();
                    } else {
                        Message msg=new Message();
                        msg.what=909;
                        handler.sendMessage(msg);}
                }
                @Override
                public void onException(Exception e) {
                    Message msg = new Message();
                    msg.what = 987;
                    handler.sendMessage(msg);
                    super.onException(e);
                }
            });
        } else {
            // Category variant: same flow as the tag branch, but an empty result posts 908 instead
            // of 909.
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh.setVisibility(View.GONE);
                    netImage.setImageResource(R.drawable.loding);
                    DataSourceUtil.getCategoryHot(catid, 0, new DataSourceListener() {
                        @Override
                        public <E> void onComplete(List<E> mList) {
                            super.onComplete(mList);
                            if (mList != null && mList.size() > 0) {
                                coblist = (ArrayList<CategoryOrTagBean>) mList;
                                adapter = new MyClassifyInfoAdapter(coblist);
                                Message msg = new Message();
                                msg.what = 100;
                                handler.sendMessage(msg);
                                verifyState();
                            } else {
                                Message msg = new Message();
                                msg.what = 908;
                                handler.sendMessage(msg);
                            }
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
            });
            // First-page request for the category, offset 0.
            DataSourceUtil.getCategoryHot(catid,0, new DataSourceListener() {
                @Override
                public <E> void onComplete(List<E> mList) {
                    super.onComplete(mList);
                    if(mList!=null && mList.size()>0) {
                        coblist = (ArrayList<CategoryOrTagBean>)mList;
                        adapter = new MyClassifyInfoAdapter(coblist);
                        Message msg=new Message();
                        msg.what=100;
                        handler.sendMessage(msg);
                        verifyState();
                    } else {
                        Message msg=new Message();
                        msg.what=908;
                        handler.sendMessage(msg);}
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
        hotlistView.setPullRefreshEnable(false);
        return rootView;
    }

    /**
     * Runs PreferenceUtil.verifyStates on a new thread and replaces coblist with its result; a
     * null result leaves the field null and posts nothing.
     */
    private void verifyState(){
        if (coblist != null) {
            new Thread(){
                @Override
                public void run() {
                    // Uses getActivity() at run time rather than the cached activity field.
                    coblist = PreferenceUtil.verifyStates(coblist,getActivity());
                    if(coblist!=null) {
                        Message msg = new Message();
                        msg.what = 910;
                        handler.sendMessage(msg);
                    }

                }
            }.start();
        }
    }

    @Override
    public void onResume() {
        // Re-checks states each time the fragment returns to the foreground; this does nothing
        // while coblist is still null, before the first page arrives.
        verifyState();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Pairs with registerReceiver in onCreateView.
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
        // Saves the value under "layID".
        outState.putInt("layID", layID);
    }

    @Override
    public void fixlist(String Url, int state,String speed) {
        if (coblist != null) {
            for (CategoryOrTagBean bean :coblist) {
                // Compares by URL, so a bean with a null game URL would throw here before a match
                // is found.
                if (bean.getGame_url().equals(Url)) {
                    bean.setState(state);
                    // speed is "speed-schedule-downsize-size"
                    if(speed.indexOf("-")>0){
                        String Spd[] = speed.split("-");
                        bean.setSpeed(Spd[0]);
                        bean.setSchedule(Spd[1]);
                        bean.setDownsize(Spd[2]);
                        bean.setSize(Spd[3]);
                    }
                    // Stops at the first match, so duplicate URLs update only the earliest bean.
                    break;
                }
            }
            if (adapter != null) {
                // The copy is needed because the adapter renders its own list, not coblist.
                adapter.setList(coblist);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
    }
    @Override
    public void onLoadMore() {
        // the click count of the last item is the paging offset
        int click = 0;
        // With 20 rows whose last row has a click count of 1530, the next page is requested with
        // offset 1530; an empty list requests from 0.
        if(coblist!=null && coblist.size()>0) {
            click = coblist.size()-1;
            click = coblist.get(click).getClick();
        }
        if(name != null && !name.equals("")) {
            DataSourceUtil.getTagHot(name, click, new DataSourceListener() {
                @Override
                public <E> void onComplete(List<E> mList) {
                    super.onComplete(mList);
                    if(mList!=null && mList.size()>0) {
                        // Creates the list if load-more runs before any first page arrived, so the
                        // append has a target.
                        if(coblist == null){coblist = new ArrayList<CategoryOrTagBean>();}
                        // New beans are appended to coblist; the adapter only sees them once
                        // message 999 calls setList.
                        for(int i = 0;i<mList.size();i++){
                            coblist.add((CategoryOrTagBean)mList.get(i));
                        }
                        Message msg=new Message();
                        msg.what=999;
                        handler.sendMessage(msg);
                        // Newly added rows get their download state checked like the first page
                        // did.
                        verifyState();
                    } else {
                        Message msg=new Message();
                        msg.what=907;
                        handler.sendMessage(msg);}
                }
                @Override
                public void onException(Exception e) {
                    Message msg = new Message();
                    msg.what = 987;
                    handler.sendMessage(msg);
                    super.onException(e);
                }
            });
        }else {
            // Category paging; unlike the tag branch it calls super.onComplete after posting its
            // message rather than before.
            DataSourceUtil.getCategoryHot(catid, click, new DataSourceListener() {
                @Override
                public <E> void onComplete(List<E> mList) {
                    if (mList != null && mList.size() > 0) {
                        if (coblist == null) {
                            coblist = new ArrayList<CategoryOrTagBean>();
                        }
                        for (int i = 0; i < mList.size(); i++) {
                            coblist.add((CategoryOrTagBean) mList.get(i));
                        }
                        Message msg = new Message();
                        msg.what = 999;
                        handler.sendMessage(msg);
                        verifyState();
                    } else {
                        Message msg = new Message();
                        msg.what = 907;
                        handler.sendMessage(msg);
                    }
                    super.onComplete(mList);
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
    }

    /**
     * Renders one row per bean and also acts as the click handler for every row's action button;
     * the button's label and style follow the bean's state code.
     */
    class MyClassifyInfoAdapter extends BaseAdapter implements View.OnClickListener {
        ArrayList<CategoryOrTagBean> list;

        public MyClassifyInfoAdapter(ArrayList<CategoryOrTagBean> arr) {
            // ArrayList.clone is shallow: later adds to coblist do not show up here, but state
            // changes on shared beans do.
            this.list = (ArrayList<CategoryOrTagBean>) arr.clone();
        }

        public ArrayList<CategoryOrTagBean> getList() {
            return list;
        }

        public void setList(ArrayList<CategoryOrTagBean> list) {
            // Same shallow copy as the constructor; list must not be null, or the clone call
            // throws.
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
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the holder stored as the view's tag, so the lookups only happen
            // for newly inflated views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.list_item, null);
                holder.root = (RelativeLayout) convertView
                        .findViewById(R.id.root);
                holder.linear = (LinearLayout) convertView
                        .findViewById(R.id.linear);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.score = (RatingBar) convertView.findViewById(R.id.score);
                holder.size = (TextView) convertView.findViewById(R.id.size);
                holder.install = (Button) convertView
                        .findViewById(R.id.install);
                holder.progressBar = (ProgressBar) convertView
                        .findViewById(R.id.progressBar);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                // Keeps the button from taking focus, so tapping the rest of the row still reaches
                // the row's click listener.
                holder.install.setFocusable(false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A null bean leaves the recycled view showing whatever it showed before.
            if (list != null && list.size() > 0 && list.get(position) != null) {
                CategoryOrTagBean cob = list.get(position);
                holder.size.setText(cob.getSize());
                // The subtitle joins the version with the download count formatted by
                // Util.getCountDownload.
                holder.content.setText("版本v"+cob.getVersion()+" | "+ Util.getCountDownload(cob.getClick())+"人下载");
                imageLoader.displayImage(
                        cob.getThumb(),
                        holder.image, iconOptions);
                // Halves the star value, so a value of 8 shows a rating of 4.
                holder.score.setRating(cob.getStar() / 2);
                holder.name.setText(cob.getTitle());
                // The button carries the bean as its tag for onClick; its id is overwritten with
                // the row position.
                holder.install.setTag(cob);
                holder.install.setId(position);
                holder.install.setOnClickListener(this);
                holder.root.setClickable(true);
                holder.root.setTag(cob);
                holder.root.setBackgroundResource(R.drawable.list_bg_color);
                holder.root.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Reads the bean from the clicked view's tag rather than the position, so
                        // the recycled listener always opens the row it is bound to now.
                        CategoryOrTagBean cob = (CategoryOrTagBean) v.getTag();
                        Intent intent = new Intent();
                        intent.putExtra("gameid", cob.getId());
                        intent.setClass(activity, GameInfoActivity.class);
                        activity.startActivity(intent);
                        // The analytics label includes name, which is null for category instances.
                        AnalyticsUtil.widgetOnClick(activity,"破解_"+name+"_"+cob.getTitle());
                        LogUtil.e("dev","破解_"+name+"_"+cob.getTitle());
                    }
                });
                // Codes handled here: 0 and 33 show install, 2 continue, 1 a pause label or
                // percentage, 3 and 302 open, 301 installing, 303 a failure toast, and 6 resets to
                // 0.
                switch (cob.getState()) {
                    case 0:
                        holder.install.setClickable(true);
                        holder.install
                                .setBackgroundResource(R.drawable.btn_install_selector);
                        holder.install.setText("安装");
                        holder.size.setText(cob.getSize());
                        holder.score.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);
                        break;
                    case 2:
                        holder.install.setClickable(true);
                        holder.install
                                .setBackgroundResource(R.drawable.btn_install_selector);
                        holder.install.setText("继续");
                        holder.score.setVisibility(View.VISIBLE);
                        holder.size.setText(cob.getSize());
                        holder.progressBar.setVisibility(View.GONE);
                        break;
                    case 1:
                        holder.install.setClickable(true);
                        // Before any progress has been reported the button shows the pause label
                        // without a bar.
                        if (cob.getSchedule() == null
                                || cob.getSchedule().equals("")) {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.install.setText("暂停");
                            holder.install
                                    .setBackgroundResource(R.drawable.btn_install_selector);
                        } else {
                            // Schedule must be integer text after trimming: " 45" sets the bar to
                            // 45 and the label to "45%"; any other text makes parseInt throw.
                            String bos = cob.getSchedule().trim();
                            holder.progressBar.setProgress(Integer
                                    .parseInt(bos));
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.install.setText(bos + "%");
                            holder.install
                                    .setBackgroundResource(R.drawable.btn_installing_selector);
                        }
                        break;

                    case 3:
                        holder.score.setVisibility(View.VISIBLE);
                        holder.install.setClickable(true);
                        holder.install
                                .setBackgroundResource(R.drawable.btn_install_selector);
                        holder.size.setText(cob.getSize());
                        holder.progressBar.setVisibility(View.GONE);
                        holder.install.setText("打开");
                        break;
                    // Calls refreshNum on the host, so this fragment assumes a
                    // ClassifyInfoActivity host whenever a row is in state 33.
                    case 33:
                        ((ClassifyInfoActivity)activity).refreshNum();
                        holder.install.setClickable(true);
                        holder.install
                                .setBackgroundResource(R.drawable.btn_install_selector);
                        holder.score.setVisibility(View.VISIBLE);
                        holder.size.setText(cob.getSize());
                        holder.progressBar.setVisibility(View.GONE);
                        holder.install.setText("安装");
                        break;
                    // The only state whose button cannot be clicked.
                    case 301:
                        holder.score.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.size.setText(cob.getSize());
                        holder.install.setText("安装中");
                        holder.install.setClickable(false);
                        holder.install
                                .setBackgroundResource(R.drawable.btn_installing);
                        break;
                    case 302:
                        holder.score.setVisibility(View.VISIBLE);
                        holder.install.setClickable(true);
                        holder.install
                                .setBackgroundResource(R.drawable.btn_install_selector);
                        holder.size.setText(cob.getSize());
                        holder.progressBar.setVisibility(View.GONE);
                        holder.install.setText("打开");
                        break;
                    case 303:
                        holder.install.setClickable(true);
                        holder.install
                                .setBackgroundResource(R.drawable.btn_install_selector);
                        // The toast shows again each time this row is redrawn while the state
                        // stays 303.
                        Toast.makeText(activity, "安装失败", Toast.LENGTH_LONG).show();
                        holder.score.setVisibility(View.VISIBLE);
                        holder.size.setText(cob.getSize());
                        holder.progressBar.setVisibility(View.GONE);
                        holder.install.setText("安装");
                        break;
                    // State 6 is reset to 0 through fixlist, which redraws the list; the row then
                    // renders as installable on that next pass.
                    case 6:
                        fixlist(cob.getGame_url(), 0,"");
                        break;
                    default:
                        holder.size.setText(cob.getSize());
                        break;
                }
                // Icon and rating are set again after the switch, with the same values set earlier
                // in this method.
                imageLoader.displayImage(cob.getThumb(), holder.image, iconOptions);
                holder.score.setRating(cob.getStar() / 2);
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Only views tagged with a bean are handled, and only buttons among them; the state
            // code decides the action, and fixlist then pushes the new state into coblist.
            if (v.getTag() instanceof CategoryOrTagBean) {
                CategoryOrTagBean cob = (CategoryOrTagBean) v.getTag();
                if (v instanceof Button) {
                    switch (cob.getState()) {
                        case 0:
                            // Starts a new download: progress is set to 0 and the state to 1
                            // before the task is queued, and the host's counter is raised through
                            // addNum.
                            cob.setSchedule("0");
                            ((ClassifyInfoActivity)activity).addNum();
                            cob.setState(1);
                            DownLoadUtils.addDownLoadTask(activity,
                                    cob.getThumb(), cob.getPackageName(),
                                    cob.getTitle(), cob.getGame_url());
                            AnalyticsUtil.analyticsDownload(activity,cob.getTitle());
                            break;
                        case 1:
                            // Tapping a running download pauses it and moves the row to state 2.
                            cob.setState(2);
                            DownLoadUtils.pauseDownLoadTask(activity,
                                    cob.getGame_url());
                            break;
                        case 2:
                            // Resuming stores whatever Util.getProgress returns for this URL and
                            // size as the schedule, so the row shows a percentage immediately.
                            cob.setSchedule("" + Util.getProgress(cob.getGame_url() , cob.getSize()));
                            cob.setState(1);
                            DownLoadUtils.continueDownLoadTask(activity,
                                    cob.getGame_url());
                            break;
                        case 3:
                        case 302:
                            // Launches the installed app by package name; an empty name or a
                            // missing launch intent makes the tap do nothing.
                            PackageManager packageManager = activity
                                    .getPackageManager();
                            Intent it = new Intent();
                            if (cob.getPackageName() != null
                                    && !cob.getPackageName().equals("")) {
                                it = packageManager
                                        .getLaunchIntentForPackage(cob
                                                .getPackageName());
                                if (it != null)
                                    activity.startActivity(it);
                            }
                            break;
                        // A finished download in state 33 is handed to DownLoadUtils.install; the
                        // state is left unchanged here.
                        case 33:
                            DownLoadUtils.install(activity, cob.getGame_url());
                            break;
                    }
                    // Appending "" turns a null speed into the text "null", which has no dash, so
                    // only the state is copied.
                    fixlist(cob.getGame_url(), cob.getState(),cob.getSpeed()+"");
                    // Reads the label the button showed when tapped; any label other than install,
                    // continue or open is reported as a stop.
                    String str = ((Button) v).getText().toString();
                    if (!str.equals("安装") && !str.equals("继续") && !str.equals("打开"))
                        str = "停止";
                    AnalyticsUtil.widgetOnClick(activity,"破解游戏_游戏列表_安装按钮_状态_"+str+"_"+cob.getTitle());
                    LogUtil.e("dev","破解游戏_游戏列表_安装按钮_状态_"+str+"_"+cob.getTitle());
                }

            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
