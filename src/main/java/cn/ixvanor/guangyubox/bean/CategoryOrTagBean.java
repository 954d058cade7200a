/*
 * Adds click and version to the shared Bean fields.
 */
package cn.ixvanor.guangyubox.bean;

/**
 * 分类或标签下的游戏
 */
public class CategoryOrTagBean extends Bean {
	int click;
	String version;

	public int getClick() { return click; }
	public String getVersion() { return version; }
}
