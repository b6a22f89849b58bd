/*
 * Serializable coupon record of eight public strings; price, deduction and the start and end times
 * stay as text, so any arithmetic or date comparison needs conversion first.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;

/**
 * 我的代金券数据类
 * 
 * 
 */
public class MyCouponBean implements Serializable {
	public String num;
	public String price;
	public String pname;
	public String startTime;
	public String name;
	public String id;
	public String deduction;
	public String endTime;

	@Override
	public String toString() {
		// Prints all eight fields in declaration order.
		return "list [num=" + num + ",price=" + price + ",pname=" + pname
				+ ",startTime=" + startTime + ",name=" + name + ",id=" + id
				+ ", deduction=" + deduction + ", endTime=" + endTime + "]";
	}
}
