/*
 * Pairs an id with a newtype string. The only constructor takes both values, so there is no
 * no-argument form, though the setters can change either value later.
 */
package com.ixtador.ocs.bean;

public class MessageTypeBean {
	private String id;
	private String newtype;



	public MessageTypeBean(String id, String newtype) {
		this.id=id;
		this.newtype=newtype;
	}

	public String getId() {
		return id;
	}


	public String getNewtype() {
		return newtype;
	}


	public void setId(String id) {
		this.id = id;
	}


	public void setNewtype(String newtype) {
		this.newtype = newtype;
	}
}
