/*
 * Carries one public String result flag that starts null until assigned.
 */
package com.ixtador.ocs.bean;

public class DeleteBean {
	public String isSuccess;//是否成功执行
}
