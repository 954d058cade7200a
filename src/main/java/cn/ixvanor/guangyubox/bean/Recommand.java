package cn.ixvanor.guangyubox.bean;

/**
 * 精选推荐位；type 1 时 url 为游戏 id，2 为 H5 地址
 */
public class Recommand {
	int type;
	String title, image, url;

	public int getType() { return type; }
	public String getTitle() { return title; }
	public String getImage() { return image; }
	public String getUrl() { return url; }
}
