/*
 * One line item stored in MyOrderBean.orderInfoList; count and iscomment are strings, so callers
 * must compare or parse them as text.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;

public class MyOrderDetailBean implements Serializable {

	
	public String iscomment;
	public String count;
	public String productPath;
	public String productName;

	@Override
	public String toString() {
		return "list [iscomment=" + iscomment + ", count=" + count
				+ ", productPath=" + productPath + ", productName="
				+ productName + "]";
	}
}
