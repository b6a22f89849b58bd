/*
 * Serializable login result of nine public strings, with height, sex, weight and memberType kept
 * as text.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;

/**
 * 用户登录信息实体类
 * 
 * 
 */
public class UserBean implements Serializable {

	/**
	 * 登录返回数据
	 */
	private static final long serialVersionUID = 5557590223532891584L;
	public String id;
	public String token;
	public String uuid;
	public String nickname;
	public String head;
	public String height;
	public String sex;
	public String weight;
	public String memberType;

	@Override
	public String toString() {
		// Prints only id, token, uuid, nickname and head; height, sex, weight and memberType are
		// left out.
		return "UserLoginInfo [id=" + id + ", token=" + token + ", uuid="
				+ uuid + ", nickname=" + nickname + ", head="+head+"]";
	}
}
