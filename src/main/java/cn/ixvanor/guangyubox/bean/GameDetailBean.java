/*
 * Collects what one game detail screen reads: the main item, the rs_src strings, related
 * downloads, evaluation and guide titles, and video data.
 */
package cn.ixvanor.guangyubox.bean;

import java.util.List;

/**
 * 游戏详情
 */
public class GameDetailBean {
	GameDetailItem rs;
	List<String> rs_src;
	List<Related_Download> rs_related;
	/**
	 * Evaluations and guides share the EvaluationItem shape, so one adapter type can list either.
	 */
	List<EvaluationItem> rs_evaluation, rs_gl;
	/**
	 * A count carried on its own; nothing here ties it to the size of video_data.
	 */
	int video_total;
	List<VideoBean.Vb> video_data;

	public GameDetailItem getRs() { return rs; }
	public List<String> getRs_src() { return rs_src; }
	public List<Related_Download> getRs_related() { return rs_related; }
	public List<EvaluationItem> getRs_evaluation() { return rs_evaluation; }
	public List<EvaluationItem> getRs_gl() { return rs_gl; }
	public int getVideo_total() { return video_total; }
	public List<VideoBean.Vb> getVideo_data() { return video_data; }

	/**
	 * Extends Bean, so the detail item carries the same download state fields as list entries.
	 */
	public static class GameDetailItem extends Bean {
		String category, content, description, share_url;
		int click;

		public String getCategory() { return category; }
		public String getContent() { return content; }
		public String getDescription() { return description; }
		public String getShare_url() { return share_url; }
		public int getClick() { return click; }
	}

	/** 评测或攻略标题 */
	public static class EvaluationItem {
		int id;
		String title;

		public int getId() { return id; }
		public String getTitle() { return title; }
	}
}
