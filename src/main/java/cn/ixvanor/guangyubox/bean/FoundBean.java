/*
 * Holds the discover page payload: its article list plus two recommendation blocks, r1 and r2, of
 * the same shape.
 */
package cn.ixvanor.guangyubox.bean;

import java.util.List;

/**
 * 发现页
 */
public class FoundBean {
	List<DiscoverBean> list;
	FoundRecommand r1, r2;

	public List<DiscoverBean> getList() { return list; }
	public FoundRecommand getR1() { return r1; }
	public FoundRecommand getR2() { return r2; }

	public static class FoundRecommand {
		String text1, text2, image;

		public String getText1() { return text1; }
		public String getText2() { return text2; }
		public String getImage() { return image; }
	}
}
