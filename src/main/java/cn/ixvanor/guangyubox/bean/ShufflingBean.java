/*
 * Read-only carousel entry: id, type string, thumb and openurl.
 */
package cn.ixvanor.guangyubox.bean;

/**
 * 轮播图；type "1" 游戏，"2" 必玩，"3" 网页 openurl
 */
public class ShufflingBean {
	int id;
	String type, thumb, openurl;

	public int getId() { return id; }
	public String getType() { return type; }
	public String getThumb() { return thumb; }
	public String getOpenurl() { return openurl; }
}
