/*
 * Shows a search landing page: a header with a recommended image and a search box, followed by a
 * list of recommended search terms. DataSourceUtil.getRecommandSearch delivers a
 * RecommendSearchBean. The callback stores its list and image recommendation and posts message 300
 * to handler, which runs initView to load the image and attach SearchAdapter. A null result or an
 * exception posts 987, which shows the retry view whose refresh button fetches again. serachbean
 * is kept on the fragment, so rebuilding the view reuses it instead of fetching again.
 */
package cn.ixvanor.guangyubox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyubox.GameInfoActivity;
import cn.ixvanor.guangyubox.GuangYuHtml5Activity;
import cn.ixvanor.guangyubox.MustPlayActivity;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.SearchActivity;
import cn.ixvanor.guangyubox.bean.RecommendSearchBean;
import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;
import cn.ixvanor.guangyubox.view.XListView;

import java.util.ArrayList;

/**
 * Search entry fragment. Its header routes to game, collection or web pages, and its rows open
 * SearchActivity with a preset term.
 */
@SuppressLint("ValidFragment")
public class SearchFragment extends BaseFragment {

	 XListView listView;

	private ArrayList<String> arrayList;
	private SearchAdapter listAdapter;
	public static int lastPager = 1;
	public static int currentItem = 300;
	public static boolean flag = true;
	Activity activity;
	ImageView head;
	View netview;
	/**
	 * The last successful result, reused when onCreateView runs again.
	 */
	RecommendSearchBean serachbean;
	ImageView netImage;
	RelativeLayout refresh;
	private RecommendSearchBean.Imagerecommand imagerecommand;

	public static final SearchFragment getInstance() {
		SearchFragment fragment = new SearchFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(getResources()
				.getLayout(R.layout.search_frament), null);
		activity = getActivity();
		AnalyticsUtil.analyticsFragment(getActivity(), "SearchFragment");
		listView = (XListView) rootView.findViewById(R.id.search_list);
		// Both pull gestures are off, so the list shows only one fixed batch of terms.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		ViewGroup headView = (ViewGroup) inflater.inflate(
				R.layout.search_head, null);
		LinearLayout search_head = (LinearLayout) headView.findViewById(R.id.search_head);

		// Returning true consumes every touch that reaches the header layout itself.
		search_head.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		 head = (ImageView) headView.findViewById(R.id.head);
		 head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				if (imagerecommand!=null) {
					if (imagerecommand.getType().equals("1")) {
						intent.setClass(getActivity(), GameInfoActivity.class);
						intent.putExtra("gameid", imagerecommand.getId()); 
						getActivity().startActivity(intent);
					}else if (imagerecommand.getType().equals("2")) {
						intent.setClass(getActivity(), MustPlayActivity.class);
						intent.putExtra("id", imagerecommand.getId()); 
						getActivity().startActivity(intent);
					}else if (imagerecommand.getType().equals("3")) {
						intent.setClass(getActivity(), GuangYuHtml5Activity.class);
						intent.putExtra("url", imagerecommand.getOpenurl());
						getActivity().startActivity(intent);
					}
				}
				AnalyticsUtil.widgetOnClick(activity, "搜索_背景图片");
			}
		});
		RelativeLayout inLayout = (RelativeLayout) headView.findViewById(R.id.inlayout);
		inLayout.setVisibility(View.VISIBLE);
		inLayout.setClickable(true);
		// The search box opens SearchActivity with an empty "name", unlike list rows, which pass
		// their term.
		inLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		    	intent.putExtra("name", "");
		    	intent.setClass(getActivity(), SearchActivity.class);
		    	startActivity(intent);
		    
			}
		});
		listView.addHeaderView(headView);
		netview = rootView.findViewById(R.id.boutique_net);
		netImage = (ImageView) netview.findViewById(R.id.netimage);
		refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
		refresh.setClickable(true);
		// Retry: hides the refresh control, shows the loading image and fetches again; the result
		// arrives through handler.
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refresh.setVisibility(View.GONE);
				netImage.setImageResource(R.drawable.loding);
				initSearchData();
			}
		});
		// A cached result goes through handler like a fresh one, so initView runs the same way in
		// both cases.
		if (serachbean!=null) {
			arrayList = (ArrayList<String>) serachbean.getList();
			imagerecommand=serachbean.getImagerecommand();
			Message message = new Message();
			message.what = 300;
			handler.sendMessage(message);
		}else {
			initSearchData();
		}

		return rootView;
	}
	/**
	 * Fetches recommendations and turns the result into handler messages: a bean gives 300, and a
	 * null bean or an exception gives 987.
	 */
	private void initSearchData() {
    	
		DataSourceUtil.getRecommandSearch(activity, new DataSourceListener(){
			
			@Override
			public void onRecommendSearchResult(
					RecommendSearchBean recommendserachbean) {
				if (recommendserachbean!=null) {
					serachbean=recommendserachbean;
					arrayList = (ArrayList<String>) serachbean.getList();
					imagerecommand=serachbean.getImagerecommand();
					Message message = new Message();
					message.what = 300;
					handler.sendMessage(message);
				}else {
					Message message = new Message();
					message.what = 987;
					handler.sendMessage(message);
				}
				
				
				super.onRecommendSearchResult(recommendserachbean);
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
	 * 300 builds the list. 987 resumes connections, shows the refresh control and swaps in the
	 * slow-network image.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 300) {
				initView();
			} else if (msg.what == 987) {
				AsyncHttpRunner.resumeConnection();
				refresh.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
			}
		};
	};

	/**
	 * The header image loads whenever a recommendation exists. The list is built only when both
	 * listView and arrayList exist; it hides the network view and attaches a new adapter, so a
	 * re-fetch always gets a fresh adapter.
	 */
	private void initView() {
		if (imagerecommand!=null) {
			imageLoader.displayImage(imagerecommand.getImage(),head,iconOptions);	
		}
		if (listView!=null && arrayList!=null) {
		
			if (netview != null) {
				netview.setVisibility(View.GONE);
			}
			listAdapter = new SearchAdapter();
			listView.setAdapter(listAdapter);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}


	/**
	 * Reads the fragment's arrayList directly, so initView must only run after arrayList is set.
	 */
	class SearchAdapter extends BaseAdapter {

		public SearchAdapter() {

		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.search_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.state = ((ImageView) convertView.findViewById(R.id.state));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The listener is set again on each bind and reads the title through the view's tag. A
			// recycled row therefore opens the term it is currently showing.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String name = ((ViewHolder) v.getTag()).title.getText()
							.toString();
					Intent intent = new Intent();
					intent.putExtra("name",
							((ViewHolder) v.getTag()).title.getText()
									.toString());
					intent.setClass(getActivity(), SearchActivity.class);
					startActivity(intent);
					AnalyticsUtil.widgetOnClick(activity, "搜索_列表_"+((ViewHolder) v.getTag()).title.getText()
							.toString());
				}
			});
			holder.title.setText(arrayList.get(position));
		
			// three consecutive rank icons, cycled by position
			holder.state.setImageResource(2130837772+position%3);
			return convertView;
		}

	}

	class ViewHolder {
		TextView title;
		ImageView state;
		TextView content;
	}

	@Override
	public void fixlist(String url, int state, String speed) {

	}

	@Override
	public boolean onBackPressed() {
		// Returning false leaves back-key handling to the host.
		return false;
	}

}
