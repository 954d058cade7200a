/*
 * Read-only id, title and thumb for one related game or gift entry.
 */
package cn.ixvanor.guangyubox.bean;

import java.io.Serializable;

/**
 * 相关游戏或相关礼包（可存进碎片参数）
 */
public class Related_Download implements Serializable {
	int id;
	String title, thumb;

	public int getId() { return id; }
	public String getTitle() { return title; }
	public String getThumb() { return thumb; }
}
