/*
 * Serializable trade entry of five public strings; productNum stays text, and toString prints all
 * five.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;

/**
 * 交易明细列表数据
 * 
 * 
 */
public class TradeDetailBean implements Serializable {

	public String id;
	public String createTime;
	public String productNum;
	public String name;
	public String mainImg;

	@Override
	public String toString() {
		return "list [id=" + id + ", createTime=" + createTime
				+ ", productNum=" + productNum + ", name=" + name
				+ ", mainImg=" + mainImg + "]";
	}
}
