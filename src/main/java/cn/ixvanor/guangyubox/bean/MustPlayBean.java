/*
 * Read-only must-play collection entry. Here create_time is a long, unlike the text form in
 * MustPlayInfoBean.PlayInfo.
 */
package cn.ixvanor.guangyubox.bean;

/**
 * 必玩合集
 */
public class MustPlayBean {
	int id, total;
	String thumb, description;
	long create_time;

	public int getId() { return id; }
	public int getTotal() { return total; }
	public String getThumb() { return thumb; }
	public String getDescription() { return description; }
	public long getCreate_time() { return create_time; }
}
