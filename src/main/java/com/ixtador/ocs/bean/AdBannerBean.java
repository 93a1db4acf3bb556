/*
 * Read-only holder for a banner image URL; it has no setter, so only reflection fills it.
 */
package com.ixtador.ocs.bean;

/**
 * 首页广告，字段名与服务器JSON一致（Gson按字段名填充）
 */
public class AdBannerBean {
	private String imgurl;

	public String getImgurl() {
		return imgurl;
	}
}
