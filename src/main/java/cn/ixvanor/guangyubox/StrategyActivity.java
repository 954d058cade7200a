/*
 * Lists the guides for one game, whose id and name arrive as the "gameid" and "title" extras.
 * onCreate shows a loading image and wires the list and back button, then initdata asks
 * DataSourceUtil for the list. The callback stores the list in arrayList and posts 100 on success,
 * or 900 on a null list or an exception. The handler either builds the adapter over arrayList or
 * shows the retry view, whose tap hides it and calls initdata again. arrayList is shared by the
 * adapter and the item click listener, and the list holds no rows before a success message.
 */
package cn.ixvanor.guangyubox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyubox.adapter.ViewHolder;
import cn.ixvanor.guangyubox.bean.MustPlayInfoBean;
import cn.ixvanor.guangyubox.bean.StrategyBean;
import cn.ixvanor.guangyubox.constant.DataSourceListener;
import cn.ixvanor.guangyubox.constant.DataSourceUtil;
import cn.ixvanor.guangyubox.fragment.BaseFragment;
import cn.ixvanor.guangyubox.http.AsyncHttpRunner;
import cn.ixvanor.guangyubox.util.Util;
import cn.ixvanor.guangyubox.view.XListView;

import java.util.List;

public class StrategyActivity extends BaseActivity {

	StrategyAdapter adapter;
	ImageView netImage;
	View netview;
	Activity activity;
	List<StrategyBean> arrayList;
	TextView title;
	XListView strategy_list;
	int id = 0;
	RelativeLayout refresh;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.strategy);
		activity = this;
		// A missing extra gives 0, which is still sent as the game id.
		id = getIntent().getIntExtra("gameid", 0);
		String titlestr = getIntent().getStringExtra("title");
		netview = findViewById(R.id.boutique_net);
		netImage = (ImageView) netview.findViewById(R.id.netimage);
		netImage.setImageResource(R.drawable.loding);
		refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
		refresh.setClickable(true);
		// Hidden until a load fails; see the 900 branch of the handler.
		refresh.setVisibility(View.GONE);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh.setVisibility(View.GONE);
				netImage.setImageResource(R.drawable.loding);
				initdata();	
			}});
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		title.setText(titlestr+" 攻略");
		strategy_list = (XListView) findViewById(R.id.strategy_list);

		strategy_list.setXListViewListener(null);
		strategy_list.setPullLoadEnable(false);
		strategy_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one ahead of arrayList indices: position 0 is skipped, and
				// position 3 opens arrayList.get(2).
				if (position - 1 >= 0
						&& arrayList.get(position - 1) != null) {
					Intent intent = new Intent();
					intent.putExtra("gameid", arrayList.get(position - 1)
							.getId());
					intent.setClass(activity, StrategyInfoActivity.class);
					startActivity(intent);
				}
			}

		});
		back.setClickable(true);
		back.setBackgroundResource(R.drawable.list_bg_color);
		back.setOnClickListener(new View.OnClickListener() {// 返回
					public void onClick(View v) {
						finish();
					}
				});
		initdata();
	}

	protected void initdata() {

		DataSourceUtil.getStrategyList(new DataSourceListener() {

			@SuppressWarnings("unchecked")
			@Override
			public <E> void onComplete(List<E> list) {
				if (list != null) {
					// Stored before the message is posted, so initView sees the new list.
					arrayList = (List<StrategyBean>) list;
					Message msg = new Message();
					msg.what = 100;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 900;
					handler.sendMessage(msg);
				}
				super.onComplete(list);
			}

			@Override
			public void onException(Exception e) {
				Message msg = new Message();
				msg.what = 900;
				handler.sendMessage(msg);
				super.onException(e);
			}
		}, id);

	}

	/**
	 * Built during activity construction on the main thread, so handleMessage runs there and may
	 * change views whichever thread the callback used.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				initView();

			} else if (msg.what == 900) {
				AsyncHttpRunner.resumeConnection();
				netview.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
			}
		};
	};

	/**
	 * Each success replaces the adapter, so a retry rebuilds the list from the new arrayList.
	 */
	private void initView() {
		netview.setVisibility(View.GONE);
		adapter = new StrategyAdapter();
		strategy_list.setAdapter(adapter);
	}

	class StrategyAdapter extends BaseAdapter implements View.OnClickListener {

		public StrategyAdapter() {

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
			// Every row reports id 0; clicks use the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.strategy_item, null);
				holder.linear = (LinearLayout) convertView
						.findViewById(R.id.root);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.content = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Set on each bind because rows are recycled through convertView.
			holder.linear.setBackgroundResource(R.drawable.list_bg_color);
			StrategyBean sb = arrayList.get(position);
			if (sb != null) {
				holder.name.setText(sb.getTitle());
				String date = Util.getSimpleDatatoSeconds(sb.getUpdate_time());
				// Shows only the part of the formatted update time before its first space.
				holder.content.setText(date.subSequence(0, date.indexOf(" ")));
				imageLoader.displayImage(sb.getImage(), holder.image, iconOptions);
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// The clicked view's tag must hold a MustPlayInfoItem. A RelativeLayout opens that
			// game's GameInfoActivity page, and a Button does nothing.
			MustPlayInfoBean.MustPlayInfoItem ssb = (MustPlayInfoBean.MustPlayInfoItem) v
					.getTag();
			if (v instanceof RelativeLayout) {
				Intent intent = new Intent();
				intent.putExtra("gameid", ssb.getId());
				intent.setClass(activity, GameInfoActivity.class);
				activity.startActivity(intent);
			} else if (v instanceof Button) {
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void fixlist(String url, int state, String speed) {

	}

	/**
	 * Left empty, as are the body of onDestroy and fixlist above.
	 */
	@Override
	public void setSelectedFragment(BaseFragment selectedFragment) {

	}

}
