/*
 * Holds one must-play collection: its header info and the games in it, each game reusing the Bean
 * download fields.
 */
package cn.ixvanor.guangyubox.bean;

import java.util.List;

/**
 * 必玩合集详情
 */
public class MustPlayInfoBean {
	PlayInfo info;
	List<MustPlayInfoItem> list;

	public PlayInfo getInfo() { return info; }
	public List<MustPlayInfoItem> getList() { return list; }

	/** create_time 为 "yyyy-MM-dd HH:mm…" 文本 */
	public static class PlayInfo {
		String title, description, thumb, create_time;
		int total;

		public String getTitle() { return title; }
		public String getDescription() { return description; }
		public String getThumb() { return thumb; }
		public String getCreate_time() { return create_time; }
		public int getTotal() { return total; }
	}

	/**
	 * Extends Bean with ftitle and image, so each game in the collection can carry download state.
	 */
	public static class MustPlayInfoItem extends Bean {
		String ftitle, image;

		public String getFtitle() { return ftitle; }
		public String getImage() { return image; }
	}
}
