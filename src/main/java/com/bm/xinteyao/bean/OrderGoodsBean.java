/*
 * Serializable order item, tied to its order through orderId, with objectId and objectType naming
 * the item; all eight fields are public strings.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;

/**
 * 待评价商品数据类
 * 
 * 
 */
public class OrderGoodsBean implements Serializable {
	public String orderId;
	public String id;
	public String iscomment;
	public String count;
	public String objectId;
	public String productPath;
	public String objectType;
	public String productName;

	@Override
	public String toString() {
		// Prints all eight fields, with null for any unset one.
		return "list [orderId=" + orderId + ",id=" + id + ", iscomment="
				+ iscomment + ", count=" + count + ", objectId=" + objectId
				+ ", productPath=" + productPath + ", objectType=" + objectType
				+ ", productName=" + productName + "]";
	}
}
