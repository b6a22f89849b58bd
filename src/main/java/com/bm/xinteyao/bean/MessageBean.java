/*
 * Holds one message list entry as five public string fields with no checks or defaults; toString
 * prints every field, showing null for any unset one.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;

public class MessageBean implements Serializable {

	/**
	 * 消息中心列表
	 */
	private static final long serialVersionUID = 8784167600345478410L;
	public String content;
	public String createTime;
	public String head;
	public String nickname;
	public String type;
	@Override
	public String toString() {
		return "MessageBean [content=" + content + ",createTime=" + createTime
				+ ",head=" + head + ",nickname=" + nickname + ",type=" + type
				+ "]";
	}
}
