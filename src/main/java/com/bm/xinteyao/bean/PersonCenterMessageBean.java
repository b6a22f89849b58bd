/*
 * Serializable personal centre record of sixteen public string fields, including token and
 * password.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;

/**
 * 个人中心数据类
 * 
 * 
 */
public class PersonCenterMessageBean implements Serializable {
	public String token;
	public String nickname;
	public String score;
	public String usersId;
	public String head;
	public String sina;
	public String weChat;
	public String qq;
	public String createTime;
	public String isRegistration;
	public String id;
	public String password;
	public String type;
	public String uuid;
	public String realname;
	public String mobile;

	@Override
	public String toString() {
		// Prints only the first eight fields and isRegistration; createTime, id, password, type,
		// uuid, realname and mobile never appear in the output.
		return "usersInfo [token=" + token + ", nickname=" + nickname
				+ ", score=" + score + ", usersId=" + usersId + ", head="
				+ head + ", sina=" + sina + ", weChat=" + weChat + ", qq="
				+ qq + " isRegistration=" +isRegistration+ "]";
	}
}
