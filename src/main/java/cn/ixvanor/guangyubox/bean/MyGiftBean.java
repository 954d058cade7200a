/*
 * Holds the user's gifts split across two lists, e and l, of the same MyGift shape.
 */
package cn.ixvanor.guangyubox.bean;

import java.util.List;

/**
 * 我的礼包，两个标签页 e 和 l
 */
public class MyGiftBean {
	List<MyGift> e, l;

	public List<MyGift> getE() { return e; }
	public List<MyGift> getL() { return l; }

	public static class MyGift {
		/**
		 * Each entry has a coupon_id, a title, a code and a to string, all read-only.
		 */
		int coupon_id;
		String title, code, to;

		public int getCoupon_id() { return coupon_id; }
		public String getTitle() { return title; }
		public String getCode() { return code; }
		public String getTo() { return to; }
	}
}
