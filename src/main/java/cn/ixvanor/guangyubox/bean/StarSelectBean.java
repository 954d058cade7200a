/*
 * Featured list entry built on Bean, adding game_id, type, description and url.
 */
package cn.ixvanor.guangyubox.bean;

/**
 * 精选列表条目；type 0 为游戏，1 为 H5 链接（url）
 */
public class StarSelectBean extends Bean {
	int game_id, type;
	String description, url;

	public int getGame_id() { return game_id; }
	public int getType() { return type; }
	/**
	 * type has a setter, so an entry can be given another type after parsing.
	 */
	public void setType(int type) { this.type = type; }
	public String getDescription() { return description; }
	public String getUrl() { return url; }
}
