/*
 * Carries the app's own update data: a version code and the down string.
 */
package cn.ixvanor.guangyubox.bean;

/**
 * 自升级信息
 */
public class SelfUpdataInfo {
	int versioncode;
	String down;

	public int getVersioncode() { return versioncode; }
	public void setVersioncode(int versioncode) { this.versioncode = versioncode; }
	public String getDown() { return down; }
	public void setDown(String down) { this.down = down; }
}
