/*
 * Non-serializable bag of six public strings describing one order item.
 */
package com.bm.xinteyao.bean;

public class ParamOrderBean {
	public String productName;
	public String productPath;
	public String count;
	public String price;
	public String objectId;
	public String objectType;
}
