/*
 * Serializable user record of six public strings; its only constructor takes four, so there is no
 * no-arg constructor and roleId and token start null.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;

/**
 * 用户登录信息实体类
 * 
 * 
 */
public class SysUserBean implements Serializable {

	/**
	 * 当前添加用户的实体
	 */
	private static final long serialVersionUID = -6634815811842893514L;
	public String roleId;
	public String token;
	public String head;
	public String uuid;
	public String name;
	public String id;

	/**
	 * 用户搜索标识使用的构造函数
	 * 
	 * @param id
	 * @param head
	 * @param name
	 * @param uuid
	 */
	public SysUserBean(String id, String head, String name, String uuid) {
		// The parameter order is id, head, name, uuid, which differs from the field order, so
		// callers must pass arguments in that order.
		super();
		this.head = head;
		this.uuid = uuid;
		this.name = name;
		this.id = id;
	}

	@Override
	public String toString() {
		return "SysUserBean [head=" + head + ", id=" + id + ", name=" + name
				+ ", roleId=" + roleId + ", token=" + token + ", uuid=" + uuid
				+ "]";
	}
}
