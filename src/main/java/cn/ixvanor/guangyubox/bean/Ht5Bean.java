/*
 * Wraps one page of Ht5ListBean entries for paged loading.
 */
package cn.ixvanor.guangyubox.bean;

import java.util.List;

/**
 * H5 游戏列表；page 为下一次请求的页码
 */
public class Ht5Bean {
	List<Ht5ListBean> list;
	int page;

	public List<Ht5ListBean> getList() { return list; }
	public int getPage() { return page; }
}
