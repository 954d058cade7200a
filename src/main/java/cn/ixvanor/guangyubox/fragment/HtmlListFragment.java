/*
 * Shows a list of HTML5 games for one category, with paging by pull-to-load. onCreateView works
 * out the category number, sets up the list and the network-status area, and calls sendRequest for
 * page 0. Each DataSourceUtil callback stores its result in the fragment's fields and then sends a
 * message code to the handler, which does all the view changes: it installs the adapter, shows the
 * empty notice, or shows the retry area. onLoadMore appends later pages to coblist, and the
 * adapter copies that list again before it redraws. Tapping a row or its button opens
 * GuangYuHtml5Activity with the game's url.
 */
package cn.ixvanor.guangyubox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvanor.guangyubox.GuangYuHtml5Activity;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.adapter.ViewHolder;
import cn.ixvanor.guangyubox.bean.Ht5Bean;
import cn.ixvanor.guangyubox.bean.Ht5ListBean;
import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;
import cn.ixvanor.guangyubox.util.LogUtil;
import cn.ixvanor.guangyubox.view.XListView;

import java.util.ArrayList;

/**
 * Instances come from the getInstance factories, which set catid or name straight on the new
 * object instead of passing a Bundle.
 */
@SuppressLint("ValidFragment")
public class HtmlListFragment extends BaseFragment implements XListView.IXListViewListener {
    Activity activity;
    XListView listView;
    /**
     * Category sent to DataSourceUtil.getht5List; it stays 1 unless a factory or the name mapping
     * in onCreateView changes it.
     */
    int catid = 1;
    String name;
    /**
     * List shared by the first load and every load-more; the adapter keeps its own clone, so this
     * list and the displayed rows differ until message 899 recopies it.
     */
    ArrayList<Ht5ListBean> coblist;
    MyHtmlListAdapter adapter;
    View netview;
    ImageView netImage;
    RelativeLayout notice, refresh;
    /**
     * Latest response from either request; onLoadMore reads its page number, so it is null until
     * the first response arrives.
     */
    Ht5Bean ht5Bean;
    boolean flag;

    /**
     * Category-based instance: name stays null, so none of the name branches in onCreateView match
     * and this catid is kept.
     */
    public static final HtmlListFragment getInstance(int catid) {
        HtmlListFragment f = new HtmlListFragment();
        f.catid = catid;
        return f;
    }

    /**
     * Name-based instance: onCreateView maps the four known tab names to categories 1 to 4, and
     * any other name leaves the default 1.
     */
    public static final HtmlListFragment getInstance(String name) {
        HtmlListFragment f = new HtmlListFragment();
        f.name = name;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.html_list, null);
        listView = (XListView) view.findViewById(R.id.listview);
        // Load-more stays on until an empty page arrives (message 807); pull-refresh is switched
        // off further down, and onRefresh does nothing.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        notice = (RelativeLayout) view.findViewById(R.id.notice);
        // Hidden until a first request returns no items, when messages 808 or 809 reveal it.
        notice.setVisibility(View.GONE);
        activity = getActivity();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.ixvanor.guangyubox.download.action");
        netview = view.findViewById(R.id.boutique_net);
        netImage = (ImageView) netview.findViewById(R.id.netimage);

        refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
        refresh.setClickable(true);
        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry hides the refresh area, puts the loading image back and asks for page 0
                // again, going through the same handler codes as the first load.
                refresh.setVisibility(View.GONE);
                netImage.setImageResource(R.drawable.loding);
                sendRequest();
            }
        });
        // Instances created with a category id have no name; keep the given catid then
        if ("推荐".equals(name)) {
            catid = 1;
        } else if ("最新".equals(name)) {
            catid = 2;
        } else if ("排行".equals(name)) {
            catid = 3;
        } else if ("测试".equals(name)) {
            catid = 4;
        }
        // The first page is requested on every view creation; its callbacks touch the views only
        // through the handler, so the fields above must already be assigned.
        sendRequest();

        listView.setPullRefreshEnable(false);
        return view;
    }

    /**
     * Loads page 0 of catid. A non-empty list replaces coblist, gets a new adapter and sends 100;
     * a null bean or empty list sends 808; an exception sends 887.
     */
    private void sendRequest() {
        DataSourceUtil.getht5List(catid, 0, new DataSourceListener() {

            @Override
            public void onHt5Bean(Ht5Bean ht5bean) {
                if (ht5bean != null) {
                    // Stored even when the list is empty, so the page number is available to
                    // onLoadMore.
                    ht5Bean = ht5bean;
                    if (ht5bean.getList() != null && ht5bean.getList().size() > 0) {
                        // The cast requires the bean's list to be an ArrayList at runtime; any
                        // other List type throws ClassCastException here.
                        coblist = (ArrayList<Ht5ListBean>) ht5bean.getList();
                        adapter = new MyHtmlListAdapter(coblist);
                        Message msg = new Message();
                        msg.what = 100;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 808;
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 808;
                    handler.sendMessage(msg);
                }

                super.onHt5Bean(ht5bean);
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

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void fixlist(String url, int state, String speed) {

    }

    /**
     * Works on a clone of the list it is given, so appending to coblist changes nothing on screen
     * until setList copies it again.
     */
    class MyHtmlListAdapter extends BaseAdapter implements View.OnClickListener {
        ArrayList<Ht5ListBean> list;

        public MyHtmlListAdapter(ArrayList<Ht5ListBean> arrayList) {
            list = (ArrayList<Ht5ListBean>) arrayList.clone();
        }

        public ArrayList<Ht5ListBean> getList() {
            return list;
        }

        public void setList(ArrayList<Ht5ListBean> list) {
            this.list = (ArrayList<Ht5ListBean>) list.clone();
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
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A recycled row keeps its child views in the ViewHolder tag, so findViewById runs
            // only for newly inflated rows.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item, null);
                holder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
                holder.root = (RelativeLayout) convertView.findViewById(R.id.root);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.score = (RatingBar) convertView.findViewById(R.id.score);
                holder.size = (TextView) convertView.findViewById(R.id.size);
                holder.install = (Button) convertView.findViewById(R.id.install);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                // An unfocusable button lets the ListView row itself still take focus and clicks.
                holder.install.setFocusable(false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Guard against a null entry: the row is then returned as inflated or recycled,
            // keeping whatever the holder last showed.
            if (list != null && list.size() > 0 && list.get(position) != null) {
                final Ht5ListBean cob = list.get(position);
                imageLoader.displayImage(cob.getImage(), holder.image, iconOptions);
                // The bar shows half the bean's star value, so a star value of 8 gives a rating of
                // 4.
                holder.score.setRating(cob.getStar() / 2);
                holder.install.setText("去玩");
                // The bean is stored as the view tag and the click handlers read it back from the
                // tag, so a recycled row opens the game it currently shows, not the one it first
                // showed.
                holder.install.setTag(cob);
                holder.name.setText(cob.getTitle());
                holder.root.setClickable(true);
                holder.root.setTag(cob);
                holder.root.setBackgroundResource(R.drawable.list_bg_color);
                holder.root.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final Ht5ListBean cob = (Ht5ListBean) v.getTag();

                        Intent intent = new Intent();
                        intent.putExtra("url", cob.getGame_url());
                        intent.setClass(activity, GuangYuHtml5Activity.class);
                        activity.startActivity(intent);
                        // The analytics label joins tab name and game title, so tab 最新 and title
                        // Foo give "H5小游戏_最新_Foo".
                        AnalyticsUtil.widgetOnClick(activity, "H5小游戏_" + name + "_" + cob.getTitle());
                        LogUtil.e("bai", "H5小游戏_" + name + "_" + cob.getTitle());
                    }

                });

                holder.install.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final Ht5ListBean cob = (Ht5ListBean) v.getTag();

                        Intent intent = new Intent();
                        intent.putExtra("url", cob.getGame_url());
                        intent.setClass(activity, GuangYuHtml5Activity.class);
                        activity.startActivity(intent);
                        AnalyticsUtil.widgetOnClick(activity, "H5小游戏_" + name + "_" + cob.getTitle());
                        LogUtil.e("bai", "H5小游戏_" + name + "_" + cob.getTitle());
                    }
                });

                holder.content.setText(cob.getFtitle());
                imageLoader.displayImage(cob.getImage(), holder.image, iconOptions);
                holder.score.setRating(cob.getStar() / 2);
            }

            return convertView;
        }

        @Override
        public void onClick(View v) {

        }

    }

    /**
     * Runs every view update for the two requests, chosen by msg.what: 100 installs the adapter
     * from sendRequest, 899 recopies coblist after load-more, 810 only redraws, 808 and 809 show
     * the empty notice, 807 ends paging, 887 shows the retry area.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 100) {
                // The network area stays visible over the list until the first non-empty page
                // arrives.
                netview.setVisibility(View.GONE);
                if (listView != null)
                    listView.setAdapter(adapter);
            } else if (msg.what == 899) {
                if (listView != null) {
                    if (adapter != null) {
                        // The adapter's clone must be replaced, because coblist was appended to in
                        // onLoadMore and the adapter does not see it directly.
                        adapter.setList(coblist);
                        adapter.notifyDataSetChanged();
                    }

                    listView.stopLoadMore();

                }
            } else if (msg.what == 810) {

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if (msg.what == 809) {
                netview.setVisibility(View.GONE);
                notice.setVisibility(View.VISIBLE);
            } else if (msg.what == 808) {
                netview.setVisibility(View.GONE);
                notice.setVisibility(View.VISIBLE);
            } else if (msg.what == 807) {
                if (activity != null)
                    Toast.makeText(activity, "没有更多数据", Toast.LENGTH_SHORT).show();
                if (listView != null) {
                    // Turning load-more off after an empty page stops further requests for pages
                    // that return nothing.
                    listView.setPullLoadEnable(false);
                    listView.stopLoadMore();
                    listView.stopRefresh();
                }
            } else if (msg.what == 887) {
                // On failure, the connection is resumed and the slow-network image and refresh
                // area are shown in place of the list; a failed load-more also stops the footer.
                AsyncHttpRunner.resumeConnection();
                refresh.setVisibility(View.VISIBLE);
                netImage.setImageResource(R.drawable.net_slow);
                listView.stopLoadMore();
            }
        }
    };

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Asks for the page number carried by the last response, so this relies on sendRequest's
        // callback having set ht5Bean first.
        int page = ht5Bean.getPage();
        DataSourceUtil.getht5List(catid, page, new DataSourceListener() {

            @Override
            public void onHt5Bean(Ht5Bean ht5bean) {
                if (ht5bean != null) {
                    ht5Bean = ht5bean;
                    if (ht5bean.getList() != null && ht5bean.getList().size() > 0) {

                        for (int i = 0; i < ht5bean.getList().size(); i++) {
                            // Appends in response order onto coblist; the rows update only when
                            // message 899 copies the list into the adapter.
                            coblist.add(ht5bean.getList().get(i));
                        }
                        Message msg = new Message();
                        msg.what = 899;
                        handler.sendMessage(msg);

                    } else {

                        // A null bean or an empty page is treated as the end of data: 807 shows a
                        // toast and disables load-more.
                        Message msg = new Message();
                        msg.what = 807;
                        handler.sendMessage(msg);
                    }
                } else {
                    Message msg = new Message();
                    msg.what = 807;
                    handler.sendMessage(msg);
                }

                super.onHt5Bean(ht5bean);
            }

            @Override
            public void onException(Exception e) {

                // A failed load-more uses the same 887 path as the first load, which also stops
                // the load-more footer.
                Message msg = new Message();
                msg.what = 887;
                handler.sendMessage(msg);
                super.onException(e);
            }

        });
    }

}
