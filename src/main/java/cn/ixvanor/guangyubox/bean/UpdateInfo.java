/*
 * Pairs a package name with a version, both given to the constructor and never exposed through
 * getters.
 */
package cn.ixvanor.guangyubox.bean;

/**
 * 上报的已装应用：包名和版本号
 */
public class UpdateInfo {
	String packagename, version;

	public UpdateInfo(String packagename, String version) {
		this.packagename = packagename;
		this.version = version;
	}
}
