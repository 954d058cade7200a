/*
 * Read-only H5 game entry with title, ftitle, image, game_url and a float star value.
 */
package cn.ixvanor.guangyubox.bean;

/**
 * H5 游戏；game_url 为游戏页地址
 */
public class Ht5ListBean {
	String title, ftitle, image, game_url;
	float star;

	public String getTitle() { return title; }
	public String getFtitle() { return ftitle; }
	public String getImage() { return image; }
	public String getGame_url() { return game_url; }
	public float getStar() { return star; }
}
