/*
 * Read-only gift detail: title, image, to, desc, method and server strings, plus remaining and
 * total code counts.
 */
package cn.ixvanor.guangyubox.bean;

/**
 * 礼包详情
 */
public class GiftInfo {
	String title, image, to, desc, method, server;
	int code_remain, code_total;

	public String getTitle() { return title; }
	public String getImage() { return image; }
	public String getTo() { return to; }
	public String getDesc() { return desc; }
	public String getMethod() { return method; }
	public String getServer() { return server; }
	public int getCode_remain() { return code_remain; }
	public int getCode_total() { return code_total; }
}
