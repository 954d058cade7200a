/*
 * Lists favourite discovery entries, showing a title, an image and a date for each, and opens
 * FoundInfoActivity for the one tapped, sending its detail id as the "gameid" extra. getInstance
 * sets the list once and FavReviewAdapter draws it. A null or empty list shows the nolove panel
 * instead, and no adapter is created, so onResume then has nothing to redraw. These entries carry
 * no download state, so fixlist does nothing.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyubox.FoundInfoActivity;
import cn.ixvanor.guangyubox.R;
import cn.ixvanor.guangyubox.adapter.ViewHolder;
import cn.ixvanor.guangyubox.bean.DiscoverDetailBean;
import cn.ixvanor.guangyubox.util.AnalyticsUtil;
import cn.ixvanor.guangyubox.util.Util;
import cn.ixvanor.guangyubox.view.XListView;

import java.util.List;

@SuppressLint("ValidFragment")
public class FavReviewFragment extends BaseFragment implements OnClickListener {

	private int tag;
	List<DiscoverDetailBean> outarray;
	XListView xlistView;
	FavReviewAdapter adapter;
	ImageView netImage;
	View netview;
	Activity activity;

	/**
	 * The values live only in fields, not in fragment arguments, so a fragment the system rebuilds
	 * through the no-argument constructor starts with a null list and shows the empty panel.
	 */
	public static FavReviewFragment getInstance(int tag,
			List<DiscoverDetailBean> outarray) {
		FavReviewFragment sf = new FavReviewFragment();
		sf.tag = tag;
		sf.outarray = outarray;
		return sf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = this.getActivity();
		AnalyticsUtil.analyticsFragment(activity, "FavReviewFragment");
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.favorite, null);
		xlistView = (XListView) view.findViewById(R.id.xlist);
		netview = view.findViewById(R.id.boutique_net);
		xlistView.setPullLoadEnable(false);
		xlistView.setPullRefreshEnable(false);
		netImage = (ImageView) netview.findViewById(R.id.netimage);
		if (outarray != null) {
			if (outarray.size() > 0) {
				adapter = new FavReviewAdapter(outarray);
				xlistView.setAdapter(adapter);
				// Row taps are also handled by the click listener that getView puts on each row's
				// root view. Both open the same detail screen.
				xlistView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						// Position 0 is the list's own header row, so position n is item n-1. The
						// detail id is sent as the "gameid" extra.
						intent.putExtra("gameid", outarray.get(position - 1)
								.getDetail().getId());
						intent.setClass(activity, FoundInfoActivity.class);
						activity.startActivity(intent);
					}
				});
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

	class FavReviewAdapter extends BaseAdapter {

		List<DiscoverDetailBean> list;

		/**
		 * Unlike the game adapter, this does not call notifyDataSetChanged, so a caller must do
		 * that itself to redraw.
		 */
		public void setList(List<DiscoverDetailBean> list) {
			this.list = list;
		}

		public FavReviewAdapter(List<DiscoverDetailBean> list) {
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
				// The content slot of the shared ViewHolder is bound to the time view, which shows
				// the entry's date.
				holder.content = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (list != null && list.size() > 0) {
				if (list.get(position) != null) {
					DiscoverDetailBean dBean = list.get(position);
					holder.name.setText(dBean.getDetail().getTitle());
					try {
						// No display options are passed here. Only OutOfMemoryError is caught; any
						// other exception from the image loader propagates out of getView.
						imageLoader
								.displayImage(dBean.getDetail().getAttach(),
										holder.image);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					// show only the date part
					String date = Util.getSimpleDatatoSeconds(dBean.getDetail()
							.getUpdate_time());
					// Keeps the text before the first space, so "A B" shows as "A". The formatted
					// string must contain a space; otherwise indexOf returns -1 and subSequence
					// throws.
					holder.content.setText(date.subSequence(0,
							date.indexOf(" ")));
					if (holder.root != null) {
						// The row keeps its current bean in the view tag, so a recycled row opens
						// the entry it now shows.
						holder.root.setTag(dBean);
						holder.root
								.setBackgroundResource(R.drawable.list_bg_color);
						holder.root
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.putExtra("gameid", ((DiscoverDetailBean) v
												.getTag()).getDetail().getId());
										intent.setClass(activity,FoundInfoActivity.class);
										activity.startActivity(intent);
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
		return false;
	}

}
