package cn.ixvanor.guangyubox.bean;

/**
 * 相关游戏或相关礼包
 */
public class Related_Download {
	int id;
	String title, thumb;

	public int getId() { return id; }
	public String getTitle() { return title; }
	public String getThumb() { return thumb; }
}
