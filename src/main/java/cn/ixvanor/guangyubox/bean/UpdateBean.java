/*
 * Holds installed games as UpdateItemBean items, which add nothing to Bean.
 */
package cn.ixvanor.guangyubox.bean;

import java.util.List;

/**
 * 可更新或库中已有的已装游戏
 */
public class UpdateBean {
	List<UpdateItemBean> list;

	public List<UpdateItemBean> getList() { return list; }

	public static class UpdateItemBean extends Bean {
	}
}
