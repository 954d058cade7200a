/*
 * One stored search keyword with its id; keywords has both a getter and a setter.
 */
package cn.ixvanor.guangyubox.bean;

/**
 * 搜索历史
 */
public class KeysBean {
	int id;
	String keywords;

	public void setId(int id) { this.id = id; }
	public String getKeywords() { return keywords; }
	public void setKeywords(String keywords) { this.keywords = keywords; }
}
