/*
 * Groups new games into four lists by period; each item is a Bean with a version added.
 */
package cn.ixvanor.guangyubox.bean;

import java.util.List;

/**
 * 新游：今天、昨天、本周、上周
 */
public class NewGameBean {
	List<NewGameItem> today, yesterday, week, week_pre;

	public List<NewGameItem> getToday() { return today; }
	public List<NewGameItem> getYesterday() { return yesterday; }
	public List<NewGameItem> getWeek() { return week; }
	public List<NewGameItem> getWeek_pre() { return week_pre; }

	/**
	 * Adds only version to Bean.
	 */
	public static class NewGameItem extends Bean {
		String version;

		public String getVersion() { return version; }
	}
}
