/*
 * Data holder for a status code and six lists of Vb entries. Each list starts empty, so its getter
 * returns a list unless a setter was given null. Vb is an inner class rather than a static one, so
 * every Vb is tied to an enclosing VideoBean, and creating one in code needs an existing VideoBean
 * instance.
 */
package cn.ixvanor.guangyubox.bean;

import java.util.ArrayList;
import java.util.List;

public class VideoBean {
	private int status;
	/**
	 * These lists have package access as well as getters and setters, so code in the bean package
	 * can also reach or replace them directly.
	 */
	List<Vb> lunbo=new ArrayList<VideoBean.Vb>();
	List<Vb> data=new ArrayList<VideoBean.Vb>();
	List<Vb> new_game=new ArrayList<VideoBean.Vb>();
	List<Vb> video_raiders =new ArrayList<VideoBean.Vb>();
	List<Vb> video_play=new ArrayList<VideoBean.Vb>();
	
	List<Vb> video_Original=new ArrayList<VideoBean.Vb>();
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public List<Vb> getLunbo() {
		return lunbo;
	}
	public void setLunbo(List<Vb> lunbo) {
		this.lunbo = lunbo;
	}
	
	
	public List<Vb> getData() {
		return data;
	}
	public void setData(List<Vb> data) {
		this.data = data;
	}
	public List<Vb> getNew_game() {
		return new_game;
	}
	public void setNew_game(List<Vb> new_game) {
		this.new_game = new_game;
	}
	public List<Vb> getVideo_raiders() {
		return video_raiders;
	}
	public void setVideo_raiders(List<Vb> video_raiders) {
		this.video_raiders = video_raiders;
	}
	public List<Vb> getVideo_play() {
		return video_play;
	}
	public void setVideo_play(List<Vb> video_play) {
		this.video_play = video_play;
	}
	public List<Vb> getVideo_Original() {
		return video_Original;
	}
	public void setVideo_Original(List<Vb> video_Original) {
		this.video_Original = video_Original;
	}
	/**
	 * Each entry holds an id, title, url, image, recommand_time as text, recommand_status and a
	 * separate long time. The fields have package access and are not checked when set.
	 */
	public class Vb{
		int id;
		String title,url,image,recommand_time;
		int recommand_status;
		long time;
		public long getTime() {
			return time;
		}
		public void setTime(long time) {
			this.time = time;
		}
		public int getRecommand_status() {
			return recommand_status;
		}
		public void setRecommand_status(int recommand_status) {
			this.recommand_status = recommand_status;
		}
		public String getRecommand_time() {
			return recommand_time;
		}
		public void setRecommand_time(String recommand_time) {
			this.recommand_time = recommand_time;
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getImage() {
			return image;
		}
		public void setImage(String image) {
			this.image = image;
		}
		
		
	}
}
