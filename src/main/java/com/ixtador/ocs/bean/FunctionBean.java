/*
 * Read-only data for one home function tile: how it looks, whether it is open and where it links.
 * There are no setters, so only reflection-based parsing fills the fields.
 */
package com.ixtador.ocs.bean;

/**
 * 首页功能块，字段名与服务器JSON一致（Gson按字段名填充）
 */
public class FunctionBean {
	private String title;
	private String bgcolor;//背景色，不带#
	private String icon;
	private String typename;//功能类型
	private String search;
	private int isOpen;//1为开启
	private String linkurl;

	public String getTitle() {
		return title;
	}
	public String getBgcolor() {
		return bgcolor;
	}
	public String getIcon() {
		return icon;
	}
	public String getTypename() {
		return typename;
	}
	public String getSearch() {
		return search;
	}
	public int getIsOpen() {
		return isOpen;
	}
	public String getLinkurl() {
		return linkurl;
	}
}
