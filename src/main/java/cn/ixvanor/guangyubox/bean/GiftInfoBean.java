/*
 * Data holder that groups a game's StarSelectBean info, a status code, one GiftInfo and a list of
 * Related_Download entries, each with a getter and a setter. related starts as an empty list, so
 * it stays non-null unless setRelated is given null.
 */
package cn.ixvanor.guangyubox.bean;

import java.util.ArrayList;
import java.util.List;

public class GiftInfoBean {
	private StarSelectBean gameinfo;
	private int status;
	private GiftInfo list;
	private List<Related_Download> related= new ArrayList<Related_Download>();
	public StarSelectBean getGameinfo() {
		return gameinfo;
	}
	public void setGameinfo(StarSelectBean gameinfo) {
		this.gameinfo = gameinfo;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public GiftInfo getList() {
		return list;
	}
	public void setList(GiftInfo list) {
		this.list = list;
	}
	public List<Related_Download> getRelated() {
		return related;
	}
	public void setRelated(List<Related_Download> related) {
		this.related = related;
	}
	

}
