/*
 * Holds the user profile, read through getters; headbit is the only field that can be set.
 */
package cn.ixvanor.guangyubox.bean;

import android.graphics.Bitmap;

/**
 * 用户；gender 0 男，大于 0 女；state 0 为正常；headbit 为本地头像
 */
public class User {
	String uid, nick, email, signature, avatar;
	int gender, state;
	/**
	 * transient keeps the Bitmap out of Java serialization and out of any serializer that skips
	 * transient fields.
	 */
	transient Bitmap headbit;

	public String getUid() { return uid; }
	public String getNick() { return nick; }
	public String getEmail() { return email; }
	public String getSignature() { return signature; }
	public String getAvatar() { return avatar; }
	public int getGender() { return gender; }
	public int getState() { return state; }
	public Bitmap getHeadbit() { return headbit; }
	public void setHeadbit(Bitmap headbit) { this.headbit = headbit; }
}
