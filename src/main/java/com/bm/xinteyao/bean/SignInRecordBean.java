/*
 * Serializable pair of the ModelName and isRegistration strings, both printed by toString.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;

/**
 * 签到记录列表数据
 * 
 * 
 */
public class SignInRecordBean implements Serializable {
	public String ModelName;
	public String isRegistration;

	@Override
	public String toString() {
		return "list [ModelName=" + ModelName + ", isRegistration="
				+ isRegistration +"]";
	}
}
