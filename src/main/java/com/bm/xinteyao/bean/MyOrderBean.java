/*
 * Serializable order summary whose orderInfoList holds MyOrderDetailBean line items, while the
 * rest of its fields, amounts included, stay as strings.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;
import java.util.List;

public class MyOrderBean implements Serializable {

	public String id;
	public String createTime;
	public String status;
	public String ordernum;
	public String realpay;
	public String proNum;
	public List<MyOrderDetailBean> orderInfoList;
	public String expenses;

	@Override
	public String toString() {
		// Leaves orderInfoList out, so the printed text shows no line items.
		return "list [id=" + id + ", createTime=" + createTime + ", status="
				+ status + ", ordernum=" + ordernum + ", realpay=" + realpay
				+ ", proNum=" + proNum + ", expenses=" +expenses +"]";
	}
}
