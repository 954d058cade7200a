/*
 * Holds search results as GameBean items, each a Bean with a click count and an image added.
 */
package cn.ixvanor.guangyubox.bean;

import java.util.List;

/**
 * 搜索结果
 */
public class SearchBean {
	List<GameBean> list;

	public List<GameBean> getList() { return list; }

	public static class GameBean extends Bean {
		int click;
		String image;

		public int getClick() { return click; }
		public String getImage() { return image; }
	}
}
