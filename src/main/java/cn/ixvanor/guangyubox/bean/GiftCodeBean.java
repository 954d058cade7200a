/*
 * Holds a code and a method string; method can be set but has no getter.
 */
package cn.ixvanor.guangyubox.bean;

/**
 * 领到的兑换码
 */
public class GiftCodeBean {
	String method, code;

	public void setMethod(String method) { this.method = method; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
}
