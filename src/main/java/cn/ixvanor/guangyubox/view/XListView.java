/*
 * Header height is the layout height of the hint text and changes only through setHeaderHeight;
 * the refreshing and loading flags block repeat requests until the caller ends them with
 * stopRefresh or stopLoadMore. The list registers itself as its own scroll listener and forwards
 * to whatever listener the caller sets.
 */
package cn.ixvanor.guangyubox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixvanor.guangyubox.R;

/**
 * 下拉刷新、加载更多的列表。构造时加入一个自带的头部(位置0)，
 * 第一次setAdapter时加入底部；下拉过阈值松手刷新，点底部或滑到底部加载更多。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private OnScrollListener scrollListener;
	private TextView headerHint, footerHint;
	private View footer;
	private boolean pullRefresh, pullLoad, refreshing, loading, footerAdded, pulling;
	/**
	 * -1 means no reference point, so onTouchEvent takes the first event's Y as its start.
	 */
	private float lastY = -1;
	private int threshold;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		addHeaderView(header);
		footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Release threshold in pixels: 60dp, e.g. 120px at density 2.
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		// super is called because the overridden setter below would only store this as the
		// forwarded listener.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Kept for forwarding only; the list's real scroll listener stays this object.
		scrollListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		// A running refresh keeps its header until stopRefresh collapses it.
		if (!enable && !refreshing) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footerHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	private void startLoadMore() {
		// Shared by footer taps and scroll-to-bottom; the loading flag turns a second trigger into
		// a no-op until stopLoadMore.
		if (pullLoad && !loading) {
			loading = true;
			footerHint.setText(R.string.xlistview_footer_hint_loading);
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	private int getHeaderHeight() {
		return headerHint.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerHint.getLayoutParams();
		// Negative heights from dragging back up clamp to 0, while the hint text is picked from
		// the unclamped height.
		lp.height = Math.max(height, 0);
		headerHint.setLayoutParams(lp);
		headerHint.setText(refreshing ? R.string.xlistview_header_hint_loading
				: height > threshold ? R.string.xlistview_header_hint_ready
				: R.string.xlistview_header_hint_normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// 在顶部往下拉：拉出头部，阻力减半
			if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || dy > 0)) {
				// Also entered with dy < 0 while the header is showing, so dragging up shrinks it
				// before the list scrolls, and returning true keeps the list from moving; a 40px
				// finger move changes the height by 20px.
				pulling = true;
				setHeaderHeight(getHeaderHeight() + (int) (dy / 2));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (pulling) {
				pulling = false;
				// Past the threshold the header snaps to exactly the threshold height and stays
				// there until stopRefresh.
				if (getHeaderHeight() > threshold) {
					refreshing = true;
					setHeaderHeight(threshold);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
				// 拉头部的这一下不当作点击
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
		// 滑到底、底部露出时加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the built-in header and footer, so this fires only once the footer
			// row is visible.
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
