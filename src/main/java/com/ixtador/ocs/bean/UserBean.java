/*
 * Holds a user's company, id and name plus a list of QQ entries. The list is a public field and
 * also has a getter and setter, so callers can replace it either way. The setter stores the
 * reference it is given, and the list starts null.
 */
package com.ixtador.ocs.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class UserBean {

	private String companyname;
	private String userid;
	private String username;
	public ArrayList<QQ> qq;
	
	public String getCompanyname() {
		return companyname;
	}
	public ArrayList<QQ> getQq() {
		return qq;
	}
	public String getUserid() {
		return userid;
	}
	public String getUsername() {
		return username;
	}
	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}
	public void setQq(ArrayList<QQ> qq) {
		this.qq = qq;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	/**
	 * A non-static inner class, so a QQ instance exists only alongside an enclosing UserBean. Its
	 * fields are public, so begintime, endtime and wsystem, which have getters but no setters, are
	 * written directly on the field.
	 */
	public class QQ implements Serializable{
		public String begintime;
		public String endtime;
		public String flag;
		public String name;
		public String qq;
		public String wsystem;
		public String getBegintime() {
			return begintime;
		}
		public String getEndtime() {
			return endtime;
		}
		public String getFlag() {
			return flag;
		}
		public String getName() {
			return name;
		}
		public String getQq() {
			return qq;
		}
		public String getWsystem() {
			return wsystem;
		}
		public void setFlag(String flag) {
			this.flag = flag;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setQq(String qq) {
			this.qq = qq;
		}
	}
}
