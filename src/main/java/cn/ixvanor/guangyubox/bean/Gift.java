/*
 * Read-only gift list entry with the remaining code count, title, image and the to string.
 */
package cn.ixvanor.guangyubox.bean;

/**
 * 礼包列表条目；to 为截止日期
 */
public class Gift {
	int id, code_remain;
	String title, image, to;

	public int getId() { return id; }
	public int getCode_remain() { return code_remain; }
	public String getTitle() { return title; }
	public String getImage() { return image; }
	public String getTo() { return to; }
}
