package com.ixtador.ocs.bean;

/**
 * 请求返回：状态、提示信息和数据。数据由 setData 写入，由 getResult 读出
 */
public class ResponseBean {
	private int status;
	private String info;
	private String data;

	public int getStatus() {
		return status;
	}
	public String getInfo() {
		return info;
	}
	public String getResult() {
		return data;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public void setData(String data) {
		this.data = data;
	}
}
