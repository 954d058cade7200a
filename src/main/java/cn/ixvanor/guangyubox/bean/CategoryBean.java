/*
 * Groups the category overview: feature integers, the dj and wy category lists and tag names.
 */
package cn.ixvanor.guangyubox.bean;

import java.util.List;

/**
 * 分类总览；categoryItem 是补齐网格用的空白项
 */
public class CategoryBean {
	List<Integer> feature;
	List<CategoryItem> dj, wy;
	List<String> tag;
	/**
	 * Created up front and returned as the same instance on every call. Its id, pos_id and total
	 * are 0 and thumb is null.
	 */
	CategoryItem categoryItem = new CategoryItem();

	public List<Integer> getFeature() { return feature; }
	public List<CategoryItem> getDj() { return dj; }
	public List<CategoryItem> getWy() { return wy; }
	public List<String> getTag() { return tag; }
	public CategoryItem getCategoryItem() { return categoryItem; }

	public static class CategoryItem {
		int id, pos_id, total;
		String thumb;

		public int getId() { return id; }
		public int getPos_id() { return pos_id; }
		public int getTotal() { return total; }
		public String getThumb() { return thumb; }
	}
}
