/*
 * Mutable holder for a request's status code, message text and result text; FinalDetailActivity,
 * for example, shows getInfo() when a request fails.
 */
package com.ixtador.ocs.bean;

/**
 * 请求返回：状态、提示信息和数据
 */
public class ResponseBean {
	private int status;
	private String info;
	private String result;

	public int getStatus() {
		return status;
	}
	public String getInfo() {
		return info;
	}
	public String getResult() {
		return result;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public void setResult(String result) {
		this.result = result;
	}
}
