/*
 * Holds one coupon in the claim list, with its amounts, count and validity period, all as strings.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;

/**
 * 领券中心 优惠券列表数据
 */
public class GetCouponBean implements Serializable {
	public String id;
	public String name;
	public String price;
	public String pname;
	public String deduction;
	public String number;
	public String startTime;
	public String endTime;
}
