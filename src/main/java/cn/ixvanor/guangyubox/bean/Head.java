/*
 * Mutable holder of four numbers: the shorts tag and size, then the ints bodylen and keep, each
 * with a getter and a setter. Nothing in this class reads or writes bytes.
 */
package cn.ixvanor.guangyubox.bean;

public class Head {

	   short tag;
	   short size;
	   int bodylen;
	   int keep;
	public short getTag() {
		return tag;
	}
	public void setTag(short tag) {
		this.tag = tag;
	}
	public short getSize() {
		return size;
	}
	public void setSize(short size) {
		this.size = size;
	}
	public int getBodylen() {
		return bodylen;
	}
	public void setBodylen(int bodylen) {
		this.bodylen = bodylen;
	}
	public int getKeep() {
		return keep;
	}
	public void setKeep(int keep) {
		this.keep = keep;
	}
	
	
	
}
