/*
 * Holds one container appointment record as plain String fields, each with a getter and setter.
 * Nothing is validated, parsed or defaulted, so every field starts null and keeps whatever text
 * the caller supplies, null included.
 */
package com.ixtador.ocs.bean;

public class ApponitmentBean {
	private String blno;//提单号
	private String ctnno;//集装箱号
	private String ctntype;//箱规
	private String enterprise;//企业名称
	/**
	 * Kept as raw text; nothing here parses it as a date, so its format is set by whoever fills
	 * the bean.
	 */
	private String intime;//进场时间
	private String port;//港区代码
	private String sealno;//铅封号
	/**
	 * The time slot and the appointment time are separate strings, and nothing links them or
	 * checks that they agree.
	 */
	private String timesp;//时间段
	private String timespan;//预约时间
	private String vesselch;//船名（中文）
	private String vesselen;//船名（英文）
	private String voyage;//次航程
	/**
	 * Stored as a String rather than a boolean, so the values it can take are decided by whoever
	 * fills the bean.
	 */
	private String yardstatus;//是否进堆场
	/**
	 * Free text like the other fields; no set of allowed values is enforced here.
	 */
	private String yytype;//预约类型
	public String getBlno() {
		return blno;
	}
	public String getCtnno() {
		return ctnno;
	}
	public String getCtntype() {
		return ctntype;
	}
	public String getEnterprise() {
		return enterprise;
	}
	public String getIntime() {
		return intime;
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
	public String getVesselch() {
		return vesselch;
	}
	public String getVesselen() {
		return vesselen;
	}
	public String getVoyage() {
		return voyage;
	}
	public String getYardstatus() {
		return yardstatus;
	}
	public String getYytype() {
		return yytype;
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
	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}
	public void setIntime(String intime) {
		this.intime = intime;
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
	public void setVesselch(String vesselch) {
		this.vesselch = vesselch;
	}
	public void setVesselen(String vesselen) {
		this.vesselen = vesselen;
	}
	public void setVoyage(String voyage) {
		this.voyage = voyage;
	}
	public void setYardstatus(String yardstatus) {
		this.yardstatus = yardstatus;
	}
	public void setYytype(String yytype) {
		this.yytype = yytype;
	}
}
