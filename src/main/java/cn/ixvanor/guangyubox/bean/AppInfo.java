/*
 * Describes one app, either installed locally or a download entry, as a mutable bean. getInstance
 * makes a copy so that one entry's fields can be set without changing the original's.
 */
package cn.ixvanor.guangyubox.bean;

import android.graphics.drawable.Drawable;

/**
 * 本机应用或下载记录；公开字段供 socket 服务读取
 */
public class AppInfo implements Cloneable {
	/**
	 * These fields are public so code outside the package can read them directly. name and icon
	 * have setters but no getters.
	 */
	public String name, packagename, appsize, version, versionname;
	public Drawable icon;
	int id, state, type;
	String game_url, thumb, size;

	// 复制一份
	public static AppInfo getInstance(AppInfo info) {
		try {
			return (AppInfo) info.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	public void setName(String name) { this.name = name; }
	public String getPackageName() { return packagename; }
	public void setPackageName(String packageName) { packagename = packageName; }
	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public String getVersionname() { return versionname; }
	public void setVersionname(String versionname) { this.versionname = versionname; }
	public void setIcon(Drawable icon) { this.icon = icon; }
	public void setId(int id) { this.id = id; }
	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getGame_url() { return game_url; }
	public void setGame_url(String game_url) { this.game_url = game_url; }
	public String getThumb() { return thumb; }
	public void setThumb(String thumb) { this.thumb = thumb; }
	public String getSize() { return size; }
	public void setSize(String size) { this.size = size; }
}
