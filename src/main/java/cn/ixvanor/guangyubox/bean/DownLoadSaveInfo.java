/*
 * Carries one saved download record between the database layer and the download code. Every field
 * has a setter, so a record can be filled in field by field.
 */
package cn.ixvanor.guangyubox.bean;

/**
 * download_info 表的一行
 */
public class DownLoadSaveInfo {
	int id, state;
	String icon, url, packagename, appname;
	/**
	 * A long, so sizes above the int limit of about 2 GB still fit.
	 */
	long totalsize;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getState() { return state; }
	public void setState(int state) { this.state = state; }
	public String getIcon() { return icon; }
	public void setIcon(String icon) { this.icon = icon; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getPackagename() { return packagename; }
	public void setPackagename(String packagename) { this.packagename = packagename; }
	public String getAppname() { return appname; }
	public void setAppname(String appname) { this.appname = appname; }
	public long getTotalsize() { return totalsize; }
	public void setTotalsize(long totalsize) { this.totalsize = totalsize; }
}
