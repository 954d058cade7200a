/*
 * Lists favourite strategy entries, showing a title, an image and a date for each, and opens
 * StrategyInfoActivity for the one tapped, sending the entry's id as the "gameid" extra.
 * getInstance sets the list once and FavStrategyAdapter draws it. A null or empty list shows the
 * nolove panel instead, and no adapter is created. These entries have no download state, so
 * fixlist does nothing and onResume only redraws.
 */
package cn.ixvanor.guangyubox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.StrategyInfoActivity;
import cn.ixvanor.guangyubox.adapter.ViewHolder;
import cn.ixvanor.guangyubox.bean.StrategyDetailBean;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;
import cn.ixvanor.guangyubox.util.Util;
import cn.ixvanor.guangyubox.view.XListView;

import java.util.List;

@SuppressLint("ValidFragment")
public class FavSreategyFragment extends BaseFragment implements OnClickListener {

	private int tag;
	List<StrategyDetailBean> outarray;
	XListView xlistView;
	RelativeLayout refresh;
	FavStrategyAdapter adapter;
	ImageView netImage;
	View netview;
	Activity activity;

	/**
	 * The values live only in fields, not in fragment arguments, so a fragment the system rebuilds
	 * through the no-argument constructor starts with a null list and shows the empty panel.
	 */
	public static FavSreategyFragment getInstance(int tag,
			List<StrategyDetailBean> outarray) {
		FavSreategyFragment sf = new FavSreategyFragment();
		sf.tag = tag;
		sf.outarray = outarray;
		return sf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		AnalyticsUtil.analyticsFragment(activity, "FavSreategyFragment");
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.favorite, null);
		xlistView = (XListView) view.findViewById(R.id.xlist);
		xlistView.setPullLoadEnable(false);
		xlistView.setPullRefreshEnable(false);
		netview = view.findViewById(R.id.boutique_net);
		netImage = (ImageView) netview.findViewById(R.id.netimage);
		if (outarray != null) {
			if (outarray.size() > 0) {
				adapter = new FavStrategyAdapter(outarray);
				xlistView.setAdapter(adapter);
			} else {
				netview.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.nolove);
			}
		} else {
			netview.setVisibility(View.VISIBLE);
			netImage.setImageResource(R.drawable.nolove);
		}
		return view;
	}

	@Override
	public void onClick(View v) {

	}

	class FavStrategyAdapter extends BaseAdapter {

		List<StrategyDetailBean> list;

		/**
		 * Does not call notifyDataSetChanged; a caller must do that itself to redraw.
		 */
		public void setList(List<StrategyDetailBean> list) {
			this.list = list;
		}

		public FavStrategyAdapter(List<StrategyDetailBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.favorite_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.root = (RelativeLayout) convertView
						.findViewById(R.id.root);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.content = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (list != null && list.size() > 0) {
				if (list.get(position) != null) {
					// Each row draws the inner DetailBean that getList returns, not the outer
					// StrategyDetailBean.
					StrategyDetailBean.DetailBean sBean = list.get(position)
							.getList();
					holder.name.setText(sBean.getTitle());
					try {
						// Only OutOfMemoryError is caught; any other exception from the image
						// loader propagates out of getView.
						imageLoader.displayImage(sBean.getImage(),
								holder.image, iconOptions);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					// show only the date part
					String date = Util.getSimpleDatatoSeconds(sBean
							.getUpdate_time());
					// Keeps the text before the first space, so "A B" shows as "A". The formatted
					// string must contain a space; otherwise indexOf returns -1 and subSequence
					// throws.
					holder.content.setText(date.subSequence(0,
							date.indexOf(" ")));
					if (holder.root != null) {
						// The tag holds the inner DetailBean, and the click listener reads the id
						// from it.
						holder.root.setTag(sBean);
						holder.root
								.setBackgroundResource(R.drawable.list_bg_color);
						holder.root
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.putExtra("gameid", ((StrategyDetailBean.DetailBean) v
												.getTag()).getId());
										intent.setClass(activity,StrategyInfoActivity.class);
										// Uses the fragment's own startActivity rather than the
										// cached activity.
										startActivity(intent);
									}
								});
					}
				}
			}
			return convertView;
		}
	}

	@Override
	public void fixlist(String url, int state, String speed) {
	}

	/**
	 * The adapter holds the application's favourites list, which a detail screen may have shrunk
	 * meanwhile.
	 */
	@Override
	public void onResume() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public boolean onBackPressed() {
		// Always returns false; this fragment takes no action of its own on back press.
		return false;
	}

}
