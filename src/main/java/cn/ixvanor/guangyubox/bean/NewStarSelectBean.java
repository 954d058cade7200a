/*
 * Holds the featured home page payload: a status code, the entry list, a must-play promotion,
 * carousel images and recommendation slots.
 */
package cn.ixvanor.guangyubox.bean;

import java.util.List;

/**
 * 精选首页：列表、轮播图、推荐位和必玩推广
 */
public class NewStarSelectBean {
	int status;
	List<StarSelectBean> list;
	Play play;
	List<ShufflingBean> pic;
	List<Recommand> recommand;

	public int getStatus() { return status; }
	public List<StarSelectBean> getList() { return list; }
	/**
	 * The only setter in this class, so a caller can swap in a different entry list after parsing.
	 */
	public void setList(List<StarSelectBean> list) { this.list = list; }
	public Play getPlay() { return play; }
	public List<ShufflingBean> getPic() { return pic; }
	public List<Recommand> getRecommand() { return recommand; }

	public static class Play {
		int id, total;
		String thumb;

		public int getId() { return id; }
		public int getTotal() { return total; }
		public String getThumb() { return thumb; }
	}
}
