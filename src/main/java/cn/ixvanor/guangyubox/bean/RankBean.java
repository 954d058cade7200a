/*
 * Adds a description to the shared Bean fields.
 */
package cn.ixvanor.guangyubox.bean;

/**
 * 排行榜条目
 */
public class RankBean extends Bean {
	String description;

	public String getDescription() { return description; }
}
