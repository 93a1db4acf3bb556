/*
 * Holds the details shown for one appointment ticket: vessel, voyage, bill, container, yard, a
 * code, a link and the booked time window. Each field is a String that starts null and is stored
 * unchanged, with no checks.
 */
package com.ixtador.ocs.bean;

public class TicketBean {
	private String vesselch;//船名（中译名）
	private String vesselen;//船名（英名）
	private String voyage;//次航程
	private String blno;//提单号
	private String ctnno;//集装箱号
	private String yard;//堆场
	/**
	 * Stored and returned as plain text exactly as set; the bean neither generates nor checks it.
	 */
	private String code;//验证码
	private String url;//链接
	/**
	 * The day and the two times are separate strings; nothing enforces their format or that the
	 * start comes before the end.
	 */
	private String yyday;//预约日期
	private String yyetime;//预约结束时间
	private String yystime;//预约开始时间
	
	public String getBlno() {
		return blno;
	}
	public String getCode() {
		return code;
	}
	public String getCtnno() {
		return ctnno;
	}
	public String getUrl() {
		return url;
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
	public String getYard() {
		return yard;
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
	public void setCode(String code) {
		this.code = code;
	}
	public void setCtnno(String ctnno) {
		this.ctnno = ctnno;
	}
	public void setUrl(String url) {
		this.url = url;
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
	public void setYard(String yard) {
		this.yard = yard;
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
