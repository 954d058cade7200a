/*
 * Wraps one page of Gift entries for paged loading.
 */
package cn.ixvanor.guangyubox.bean;

import java.util.List;

/**
 * 礼包列表；page 为下一次请求的页码
 */
public class GiftBean {
	List<Gift> list;
	int page;

	public List<Gift> getList() { return list; }
	public int getPage() { return page; }
}
