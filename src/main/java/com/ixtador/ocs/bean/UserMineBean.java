/*
 * Groups a profile page's image, background and font strings with a public list of SubscribeBean
 * entries that starts null. Each entry is a plain set of public strings, and sort is text, so
 * ordering by it compares strings unless parsed.
 */
package com.ixtador.ocs.bean;

import java.util.ArrayList;

public class UserMineBean {
	
	public String headimg;
	public String background;
	public String font;
	public ArrayList<SubscribeBean> list;

	public class SubscribeBean{
		public String imgpath;
		public String linkurl;
		public String sort;
		public String title;
        public String search;
	}
}
