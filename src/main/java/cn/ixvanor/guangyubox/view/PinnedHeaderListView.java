/*
 * After the rows are drawn, paints the current section's title over the list top, asking the
 * sectioned adapter which section the first visible row is in and reusing one header view.
 */
package cn.ixvanor.guangyubox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 分组列表，当前组的标题固定在顶部，下一组标题上来时把它顶出去。
 * 适配器须为SectionedBaseAdapter。
 */
public class PinnedHeaderListView extends ListView {

	private View header;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The cast throws if any other adapter is set, so only a SectionedBaseAdapter may be used.
		SectionedBaseAdapter adapter = (SectionedBaseAdapter) getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		header = adapter.getSectionHeaderView(adapter.locate(first)[0], header, this);
		header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = header.getMeasuredHeight();
		header.layout(0, 0, getWidth(), height);
		int top = 0;
		View next = getChildAt(1);
		// When the second visible row is a section title rising into the pinned header, the header
		// moves up by the overlap: height 40 and next top 25 give top -15, so the new title pushes
		// the old one out.
		if (next != null && adapter.locate(first + 1)[1] < 0 && next.getTop() < height) {
			top = next.getTop() - height;
		}
		canvas.save();
		canvas.translate(0, top);
		header.draw(canvas);
		canvas.restore();
	}
}
