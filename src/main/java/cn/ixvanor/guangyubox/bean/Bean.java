/*
 * Holds the fields shared by downloadable list entries, which subclasses such as RankBean and
 * StarSelectBean extend with their own.
 */
package cn.ixvanor.guangyubox.bean;

/**
 * 可下载条目的公共字段；state、schedule、speed、downsize 由客户端填写
 */
public class Bean {
	int id;
	String title, thumb, size, packageName, game_url;
	float star;
	int state;
	/**
	 * Progress values are kept as formatted text rather than numbers. downsize can be written but
	 * has no getter.
	 */
	String schedule, speed, downsize;

	public int getId() { return id; }
	public String getTitle() { return title; }
	public String getThumb() { return thumb; }
	public void setThumb(String thumb) { this.thumb = thumb; }
	public float getStar() { return star; }
	public String getSize() { return size; }
	public void setSize(String size) { this.size = size; }
	public String getPackageName() { return packageName; }
	public String getGame_url() { return game_url; }
	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
	public String getSchedule() { return schedule; }
	public void setSchedule(String schedule) { this.schedule = schedule; }
	public String getSpeed() { return speed; }
	public void setSpeed(String speed) { this.speed = speed; }
	public void setDownsize(String downsize) { this.downsize = downsize; }
}
