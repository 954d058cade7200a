/*
 * Holds one guide's full detail and a list of related guide titles.
 */
package cn.ixvanor.guangyubox.bean;

import java.util.List;

/**
 * 攻略详情；list 是单个对象
 */
public class StrategyDetailBean {
	DetailBean list;
	List<ReleateStrategy> related_gl;

	public DetailBean getList() { return list; }
	public List<ReleateStrategy> getRelated_gl() { return related_gl; }

	/**
	 * Read-only guide body with author, content, image, share_url and update_time.
	 */
	public static class DetailBean {
		int id;
		String title, author, content, image, share_url;
		long update_time;

		public int getId() { return id; }
		public String getTitle() { return title; }
		public String getAuthor() { return author; }
		public String getContent() { return content; }
		public String getImage() { return image; }
		public String getShare_url() { return share_url; }
		public long getUpdate_time() { return update_time; }
	}

	/**
	 * Only id and title are kept for each related guide.
	 */
	public static class ReleateStrategy {
		int id;
		String title;

		public int getId() { return id; }
		public String getTitle() { return title; }
	}
}
