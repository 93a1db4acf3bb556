/*
 * Holds one tracking subscription: the bill and container it follows, its direction, a link and
 * the subscribing user. Every field is a String that starts null and is passed through unchanged.
 */
package com.ixtador.ocs.bean;

public class TrackBean {
	private String blno;//提单号
	private String ctnno;//集装箱号
	/**
	 * Any string is accepted; the allowed direction values are not enforced here.
	 */
	private String inorout;//订阅类型（进港或出港）
	private String url;//链接
	private String userenter;//预约人企业
	private String userid;//预约人账户ID
	private String username;//预约人姓名
	
	public String getBlno() {
		return blno;
	}
	public String getCtnno() {
		return ctnno;
	}
	public String getInorout() {
		return inorout;
	}
	public String getUrl() {
		return url;
	}
	public String getUserenter() {
		return userenter;
	}
	public String getUserid() {
		return userid;
	}
	public String getUsername() {
		return username;
	}
	public void setBlno(String blno) {
		this.blno = blno;
	}
	public void setCtnno(String ctnno) {
		this.ctnno = ctnno;
	}
	public void setInorout(String inorout) {
		this.inorout = inorout;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setUserenter(String userenter) {
		this.userenter = userenter;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public void setUsername(String username) {
		this.username = username;
	}
}
