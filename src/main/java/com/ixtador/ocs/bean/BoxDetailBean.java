/*
 * Describes one container's appointment together with the booking user, a page link and payment
 * state. Every field except flag is a String that starts null and is stored exactly as given. flag
 * is an int, so it reads 0 until it is set. Callers fill it through the setters and read it
 * through the getters, and nothing ties related fields together.
 */
package com.ixtador.ocs.bean;

public class BoxDetailBean {
	private String blno;//提单号
	private String ctnno;//集装箱号
	private String ctntype;//箱规
	private String intime;//进港日期
	private String port;//港区代码
	private String sealno;//铅封号
	private String timesp;//时间段
	private String timespan;//预约时间
	private String vesselch;//船名（中译名）
	private String vesselen;//船名（英名）
	private String voyage;//次航程
	private String inuser;//创建预约的用户ID
	/**
	 * A String, not a boolean, so a first-visit check must compare text; unset it is null, not
	 * false.
	 */
	private String first;//是否第一次打开本页面
	/**
	 * Kept as an unchecked string; nothing here builds or validates it.
	 */
	private String url;//链接
	/**
	 * The day, start time and end time are three independent strings; nothing checks that the
	 * start comes before the end.
	 */
	private String yyday;//预约日期
	private String yyetime;//预约结束时间
	private String yystime;//预约开始时间
	private String userid;//预约人账户ID
	private String username;//预约人姓名
	private String userenter;//预约人企业
	/**
	 * Payment state is held twice, as this text and as the int flag below. Each setter writes only
	 * its own field, so the two can disagree unless the caller sets both.
	 */
	private String txstatus;//费用支付状态
	/**
	 * A primitive int, so an unset bean reports 0 rather than null; callers cannot tell "not set"
	 * apart from a real 0.
	 */
	private int flag;//支付状态标志
	
	public String getBlno() {
		return blno;
	}
	public String getCtnno() {
		return ctnno;
	}
	public String getCtntype() {
		return ctntype;
	}
	public String getFirst() {
		return first;
	}
	public int getFlag() {
		return flag;
	}
	public String getIntime() {
		return intime;
	}
	public String getInuser() {
		return inuser;
	}
	public String getPort() {
		return port;
	}
	public String getSealno() {
		return sealno;
	}
	public String getTimesp() {
		return timesp;
	}
	public String getTimespan() {
		return timespan;
	}
	public String getTxstatus() {
		return txstatus;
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
	public String getVoyage() {
		return voyage;
	}
	public String getYyday() {
		return yyday;
	}
	public String getYyetime() {
		return yyetime;
	}
	public String getYystime() {
		return yystime;
	}
	public void setBlno(String blno) {
		this.blno = blno;
	}
	public void setCtnno(String ctnno) {
		this.ctnno = ctnno;
	}
	public void setCtntype(String ctntype) {
		this.ctntype = ctntype;
	}
	public void setFirst(String first) {
		this.first = first;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public void setIntime(String intime) {
		this.intime = intime;
	}
	public void setInuser(String inuser) {
		this.inuser = inuser;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public void setSealno(String sealno) {
		this.sealno = sealno;
	}
	public void setTimesp(String timesp) {
		this.timesp = timesp;
	}
	public void setTimespan(String timespan) {
		this.timespan = timespan;
	}
	public void setTxstatus(String txstatus) {
		this.txstatus = txstatus;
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
	public void setVoyage(String voyage) {
		this.voyage = voyage;
	}
	public void setYyday(String yyday) {
		this.yyday = yyday;
	}
	public void setYyetime(String yyetime) {
		this.yyetime = yyetime;
	}
	public void setYystime(String yystime) {
		this.yystime = yystime;
	}
}
