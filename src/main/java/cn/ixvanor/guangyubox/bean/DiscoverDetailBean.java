/*
 * Pairs one article's detail, built on the shared Bean fields, with a list of related entries.
 */
package cn.ixvanor.guangyubox.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 发现文章详情
 */
public class DiscoverDetailBean {
	Detail detail;
	List<Related> related;

	public Detail getDetail() { return detail; }
	public List<Related> getRelated() { return related; }

	/**
	 * Inherits id, title, thumb and the download fields from Bean, and adds attach, content,
	 * share_url and update_time.
	 */
	public static class Detail extends Bean {
		String attach, content, share_url;
		long update_time;

		public String getAttach() { return attach; }
		public String getContent() { return content; }
		public String getShare_url() { return share_url; }
		public long getUpdate_time() { return update_time; }
	}

	/**
	 * Serializable, so a related entry can be put in a Bundle or Intent extra as is.
	 */
	public static class Related implements Serializable {
		int id;
		String title, image;

		public int getId() { return id; }
		public String getTitle() { return title; }
		public String getImage() { return image; }
	}
}
