/*
 * Read-only discover entry with id, title, summary and two image strings.
 */
package cn.ixvanor.guangyubox.bean;

/**
 * 发现列表条目
 */
public class DiscoverBean {
	int id;
	String title, summary, image, thumb;

	public int getId() { return id; }
	public String getTitle() { return title; }
	public String getSummary() { return summary; }
	public String getImage() { return image; }
	public String getThumb() { return thumb; }
}
