/*
 * Runs a game search screen: a non-empty starting keyword is searched at once, otherwise keywords
 * saved in the local database are listed with a footer button that clears them. sendSearch asks
 * DataSourceUtil for page 0 and turns the outcome into a numeric code for handler, which works on
 * the views on the main thread. Codes 400, 900 and 987 come from the search callback, 999 from
 * verifyState's thread and 998 from deleting one saved keyword. fixlist writes download progress
 * into the matching result and redraws it. The broadcast receiver is registered in onCreateView
 * and unregistered in onDestroyView, so those two calls must stay paired.
 */
package cn.ixvanor.guangyubox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyubox.MyReceiver;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.adapter.MyListAdapter;
import cn.ixvanor.guangyubox.bean.KeysBean;
import cn.ixvanor.guangyubox.bean.SearchBean;
import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;
import cn.ixvanor.guangyubox.constant.PreferenceUtil;
import cn.ixvanor.guangyubox.db.DBHelper;
import cn.ixvanor.guangyubox.db.DownLoadDao;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;
import cn.ixvanor.guangyubox.view.XListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MySearchFragment extends BaseFragment {
	DBHelper dbHelper;
	View footView;
	ListAdapter adapter;
	Activity activity;
	/**
	 * Keyword of the current search; empty means the history list is shown instead of results.
	 */
	String name = "";
	EditText search;
	ImageView netImage;
	RelativeLayout refresh;
	View netview;
	SearchBean searchBean;
	MyListAdapter listAdapter;
	XListView xlistView;
	MyReceiver mReceiver;
	/**
	 * Latest search results, written by the search callback, replaced by verifyState's background
	 * thread and updated in place by fixlist.
	 */
	ArrayList<SearchBean.GameBean> searchlList;
	List<KeysBean> list;

	/**
	 * The keyword set here is what onCreateView checks to choose between an immediate search and
	 * the saved-keyword list.
	 */
	public static final MySearchFragment getInstance(String name) {
		MySearchFragment f = new MySearchFragment();
		f.name = name;
		return f;
	}

	
	/**
	 * Listens only for the download action string, giving the receiver this fragment;
	 * onDestroyView unregisters it.
	 */
	private void register() {
		mReceiver=new MyReceiver(this);
		IntentFilter filter=new IntentFilter();
		filter.addAction("cn.ixvanor.guangyubox.download.action");
		getActivity().registerReceiver(mReceiver, filter);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		AnalyticsUtil.analyticsFragment(activity,"MySearchFragment");
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.searchinfo,
				null);
		xlistView = (XListView) rootView.findViewById(R.id.search_list);
		// Both pull gestures are off, so the list is filled only by a search or by the saved
		// keywords.
		xlistView.setPullLoadEnable(false);
		xlistView.setPullRefreshEnable(false);
 		RelativeLayout back = (RelativeLayout) rootView.findViewById(R.id.back);
		back.setClickable(true);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		register();
		netview = rootView.findViewById(R.id.boutique_net);
		netview.setVisibility(View.GONE);
		netImage = (ImageView) netview.findViewById(R.id.netimage);
		refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
		refresh.setClickable(true);
		refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry hides the refresh button, shows the loading image and repeats the search
				// for the current name.
				refresh.setVisibility(View.GONE);
				netImage.setImageResource(R.drawable.loding);
				sendSearch(name);
			}
		});
		RelativeLayout searchLayout = (RelativeLayout) rootView
				.findViewById(R.id.search_layout);
		searchLayout.setVisibility(View.VISIBLE);
		search = (EditText) rootView.findViewById(R.id.search_edit);
		search.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				int inType = search.getInputType();
				search.setInputType(inType);
				// Only send, search and done actions start a search; returning false leaves the
				// editor's default handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					name = search.getText().toString();
					sendSearch(name);
				}
				return false;
			}
		});
		Button search_btn = (Button) rootView.findViewById(R.id.search_btn);
		RelativeLayout delete = (RelativeLayout) rootView
				.findViewById(R.id.rl_delete);
		delete.setClickable(true);
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				search.setText("");
			}
		});
		search_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				name = search.getText().toString();
				sendSearch(name);
				InputMethodManager im = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
				im.hideSoftInputFromWindow(activity.getCurrentFocus().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
				AnalyticsUtil.widgetOnClick(activity, "搜索_搜索框_"+name);
			}
		});
 		// A starting keyword hides the keyboard and searches at once, and is then shown in the
 		// box.
 		if(name!=null&&!name.equals("")){
 			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			sendSearch(name);
			search.setText(name);
		}else{
			dbHelper=new DBHelper(getActivity());
			list=DownLoadDao.getSearchList(dbHelper);
			// The history list, its footer and the item taps are set up only when the database
			// returns a list.
			if (list != null) {
				adapter = new ListAdapter(activity, list);
				xlistView.setAdapter(adapter);
				footView = LayoutInflater.from(activity).inflate(R.layout.listview_foot, null);
				Button delete_allkeys = (Button) footView.findViewById(R.id.delete_keys);
				delete_allkeys.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Every saved keyword is deleted from the database and the list then drops
						// its adapter and footer; list itself keeps its entries.
						for(int i=0;i<list.size();i++){
							DownLoadDao.deleteSearchRecord(list.get(i).getKeywords(), dbHelper);
							xlistView.setAdapter(null);
							xlistView.removeFooterView(footView);
						}
					}
				});
				xlistView.addFooterView(footView);
				xlistView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tap position is shifted down by one before indexing list, so
						// position 0 never searches; a tap at position 3 searches entry 2 and also
						// stores it in name.
						if(position-1>=0 && list.get(position-1)!=null){
							sendSearch(name = list.get(position-1).getKeywords());
							InputMethodManager im = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
							im.hideSoftInputFromWindow(activity.getCurrentFocus().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 
							AnalyticsUtil.widgetOnClick(activity, "搜索_搜索记录列表_"+list.get(position-1).getKeywords());
						}
					}
				});
			}
		}
 		return rootView;
	}

	/**
	 * Does nothing without results; otherwise the thread calls PreferenceUtil.verifyStates, keeps
	 * the result of a second call when the first is non-null, and posts 999 so the redraw happens
	 * on the main thread.
	 */
	protected void verifyState() {
		if (searchlList != null) {
			new Thread() {
				public void run() {
					if (PreferenceUtil
							.verifyStates(searchlList, activity) != null) {
						searchlList = PreferenceUtil
								.verifyStates(searchlList, activity);
						Message msg = new Message();
						msg.what = 999;
						handler.sendMessage(msg);
					}
				};
			}.start();
		}
	}

	/**
	 * The history tap handler and footer are removed first, so taps on result rows no longer start
	 * keyword searches, and the loading panel stays visible until handler gets a code.
	 */
	private void sendSearch(String name) {
		xlistView.setOnItemClickListener(null);
		xlistView.removeFooterView(footView);
		netview.setVisibility(View.VISIBLE);
		DataSourceUtil.getSearchlist(name, 0, new DataSourceListener() {
			@Override
			public void onSearchResult(SearchBean searchbean) {
				super.onSearchResult(searchbean);
				Message msg = new Message();
				if (searchbean != null) {
					searchBean = searchbean;
					searchlList = (ArrayList<SearchBean.GameBean>) searchBean.getList();
					// Code 400 needs a non-null bean with at least one game; a null bean or an
					// empty or null list both give 900.
					if (searchlList != null && searchlList.size() > 0) {
						listAdapter = new MyListAdapter(searchlList, activity);
						msg.what = 400;
					} else {
						msg.what = 900;
					}
				} else {
					msg.what = 900;
				}
				handler.sendMessage(msg);
			}

			@Override
			public void onException(Exception e) {
				Message msg = new Message();
				// Any failure gives 987, which shows the retry button.
				msg.what = 987;
				handler.sendMessage(msg);
				super.onException(e);
			}
		});
	}

	/**
	 * 400 saves the keyword and shows results, 900 shows the no-result image without retry, 999
	 * redraws results, 987 resumes the connection and offers retry, 998 redraws the saved
	 * keywords.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
				if (msg.what == 400) {
					// The keyword is saved only while the fragment is attached, since the helper
					// needs an activity.
					if(getActivity()!=null){
						dbHelper=new DBHelper(getActivity());
						DownLoadDao.addSearchRecord(name, dbHelper);
					}
					netview.setVisibility(View.GONE);
						if (listAdapter != null) {
							xlistView.setAdapter(listAdapter);
						}
				} else if (msg.what == 900) {
					netImage.setImageResource(R.drawable.search_none);
					refresh.setVisibility(View.GONE);
				} else if (msg.what == 999) {
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else if (msg.what == 987) {
					AsyncHttpRunner.resumeConnection();
					refresh.setVisibility(View.VISIBLE);
					netImage.setImageResource(R.drawable.net_slow);
				}else if(msg.what==998){
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
				}
		};
	};

	/**
	 * Only the first game whose URL equals url is changed; without searchlList the adapter's own
	 * list is adopted and updated the same way.
	 */
	@Override
	public void fixlist(String url, int state, String speed) {
		if (searchlList != null) {
			for (SearchBean.GameBean bean : searchlList) {
				if (bean.getGame_url().equals(url)) {
					bean.setState(state);
					// The progress fields are set only when a dash appears after the first
					// character; "1-2-3-4" gives speed 1, schedule 2, downsize 3 and size 4, so
					// four parts are needed.
					if (speed.indexOf("-") > 0) {
						String[] parts = speed.split("-");
						bean.setSpeed(parts[0]);
						bean.setSchedule(parts[1]);
						bean.setDownsize(parts[2]);
						bean.setSize(parts[3]);
					}
					break;
				}
			}
			if (listAdapter != null) {
				listAdapter.setSearchList(searchlList);
				listAdapter.notifyDataSetChanged();
			}
		} else {
			if (listAdapter != null) {
				searchlList = listAdapter.getSearchList();
				if (searchlList != null) {
					for (SearchBean.GameBean bean : searchlList) {
						if (bean.getGame_url().equals(url)) {
							bean.setState(state);
							if (speed.indexOf("-") > 0) {
								String[] parts = speed.split("-");
								bean.setSpeed(parts[0]);
								bean.setSchedule(parts[1]);
								bean.setDownsize(parts[2]);
								bean.setSize(parts[3]);
							}
							break;
						}
					}
					listAdapter.setSearchList(searchlList);
					listAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Undoes register, which ran in onCreateView.
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		// Result states are checked again each time the fragment comes back to the foreground.
		verifyState();
		super.onResume();
	}
	/**
	 * Shows saved keywords, each with a delete icon; the constructor also replaces the fragment's
	 * dbHelper.
	 */
	public class ListAdapter extends BaseAdapter{
		ArrayList<KeysBean> arrayList;
		public ListAdapter(Activity activity,List<KeysBean> arrayList){
			// The cast fails unless the list given is an ArrayList.
			this.arrayList=(ArrayList<KeysBean>) arrayList;
			dbHelper=new DBHelper(activity);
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
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			// A reused row brings its holder as the tag, so views are looked up only when a row is
			// first inflated.
			final ListHolder holder;
			if (convertView == null) {
				holder = new ListHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.keysword_item, null);
				holder.root = (RelativeLayout) convertView.findViewById(R.id.root);
				holder.keysword = (TextView) convertView.findViewById(R.id.keysword);
				holder.delete = (ImageView) convertView.findViewById(R.id.delete);
				convertView.setTag(holder);
			} else {
				holder = (ListHolder) convertView.getTag();
			}
			holder.root.setBackgroundResource(R.drawable.list_bg_color);
			if(arrayList!=null && arrayList.size()>0){
				KeysBean kb=arrayList.get(position);
				if(kb!=null){
					holder.keysword.setText(kb.getKeywords());
					// The delete icon carries its own KeysBean as tag, so a click removes that
					// entry from the list and the database, then posts 998 to redraw.
					holder.delete.setTag(kb);
					holder.delete.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							arrayList.remove(v.getTag());
							DownLoadDao.deleteSearchRecord(((KeysBean) v.getTag()).getKeywords(), dbHelper);
							handler.sendEmptyMessage(998);
						}
					});
				}
			}
			return convertView;
		}
		
	}
	/**
	 * getView fills only keysword, delete and root.
	 */
	class ListHolder {
		public ImageView image;
		public TextView keysword;
		public TextView size;
		public ImageView delete;
		public RelativeLayout root;
	}
	@Override
	public boolean onBackPressed() {
		return false;
	}
}
