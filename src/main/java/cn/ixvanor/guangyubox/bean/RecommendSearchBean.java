/*
 * Holds the search page's hot words and one image recommendation.
 */
package cn.ixvanor.guangyubox.bean;

import java.util.List;

/**
 * 搜索页热词和图片推荐
 */
public class RecommendSearchBean {
	List<String> list;
	Imagerecommand imagerecommand;

	public List<String> getList() { return list; }
	public Imagerecommand getImagerecommand() { return imagerecommand; }

	/** type "1" 游戏，"2" 必玩，"3" 网页 openurl */
	public static class Imagerecommand {
		int id;
		/**
		 * type is a String, so it compares as text: "1" rather than 1.
		 */
		String type, image, openurl;

		public int getId() { return id; }
		public String getType() { return type; }
		public String getImage() { return image; }
		public String getOpenurl() { return openurl; }
	}
}
