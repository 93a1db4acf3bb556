/*
 * Models a message list: a count of new messages held as text and a public list of MessageData
 * entries. Both fields are public and start null; the list is not created here, so whoever fills
 * the bean must supply it. MessageData is a non-static inner class, so code outside MessageBean
 * can only create one through an existing MessageBean instance.
 */
package com.ixtador.ocs.bean;

import java.util.ArrayList;

public class MessageBean {
	
	/**
	 * The count is a String, so arithmetic on it needs parsing first; it may be null.
	 */
	public String newMessageNum; 
	
	public ArrayList<MessageData> infolist;
	
	public class MessageData{		
	    /**
	     * The capitalised name differs from its setter parameter only in case, which is why
	     * setClassification assigns it without "this".
	     */
	    private String Classification;//消息的分类（详情界面的标题）
	    private String content;//消息的内容（详情界面的内容）
	    private String type;//消息的类型
	    private String title;//提醒的内容

	    private String intime;//消息的生成时间
	    /**
	     * Read state is text rather than a boolean, so checks must compare strings and allow for
	     * null.
	     */
	    private String isRead;//标记是否已读
	    private String wharf;//用来确认是哪一个港区的数据
	    private String jobno;
	    private String list_title;//消息类型、列表标题
	    private String list_content;//提醒的具体内容
		public String getClassification() {
			return Classification;
		}
		public String getContent() {
			return content;
		}
		public String getIntime() {
			return intime;
		}
		public String getIsRead() {
			return isRead;
		}
		public String getJobno() {
			return jobno;
		}
		public String getList_content() {
			return list_content;
		}
		public String getList_title() {
			return list_title;
		}
		public String getTitle() {
			return title;
		}
		public String getType() {
			return type;
		}
		public String getWharf() {
			return wharf;
		}
		public void setClassification(String classification) {
			Classification = classification;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public void setIntime(String intime) {
			this.intime = intime;
		}
		public void setIsRead(String isRead) {
			this.isRead = isRead;
		}
		public void setJobno(String jobno) {
			this.jobno = jobno;
		}
		public void setList_content(String list_content) {
			this.list_content = list_content;
		}
		public void setList_title(String list_title) {
			this.list_title = list_title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public void setType(String type) {
			this.type = type;
		}
		public void setWharf(String wharf) {
			this.wharf = wharf;
		}
	    
	    
	}
}
