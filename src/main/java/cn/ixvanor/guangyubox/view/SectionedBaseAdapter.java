/*
 * Flattens sections into list rows, each section being one title row followed by its items; every
 * position-based BaseAdapter call goes through locate to turn a row number back into a section and
 * an item index.
 */
package cn.ixvanor.guangyubox.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组列表的适配器：每组先一行组标题，再是组内各项。
 * 子类按(组, 组内位置)提供数据，这里换算成列表的行号。
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	/** 行号换成{组, 组内位置}，组内位置-1为组标题 */
	int[] locate(int position) {
		// Whole sections (title plus items) are skipped while the row lies past the current one.
		// With counts 2 and 3, row 4 becomes 4-3=1 in section 1, giving {1, 0}; row 3 gives {1,
		// -1}, the second title.
		int section = 0;
		while (position > getCountForSection(section)) {
			position -= getCountForSection(section) + 1;
			section++;
		}
		return new int[] { section, position - 1 };
	}

	@Override
	public int getCount() {
		// Each section adds one title row to its item count.
		int count = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			count += getCountForSection(i) + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int[] l = locate(position);
		return l[1] < 0 ? null : getItem(l[0], l[1]);
	}

	@Override
	public long getItemId(int position) {
		int[] l = locate(position);
		return l[1] < 0 ? 0 : getItemId(l[0], l[1]);
	}

	/** 0为组标题，1为组内项，两种行各自复用 */
	@Override
	public int getItemViewType(int position) {
		return locate(position)[1] < 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] l = locate(position);
		return l[1] < 0 ? getSectionHeaderView(l[0], convertView, parent)
				: getItemView(l[0], l[1], convertView, parent);
	}
}
