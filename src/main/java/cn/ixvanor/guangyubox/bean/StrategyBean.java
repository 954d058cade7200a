/*
 * Read-only guide list entry with id, title, image and a long update_time.
 */
package cn.ixvanor.guangyubox.bean;

/**
 * 攻略列表条目
 */
public class StrategyBean {
	int id;
	String title, image;
	long update_time;

	public int getId() { return id; }
	public String getTitle() { return title; }
	public String getImage() { return image; }
	public long getUpdate_time() { return update_time; }
}
