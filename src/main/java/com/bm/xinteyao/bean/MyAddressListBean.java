/*
 * Serializable record for one saved address, kept as ten public strings with no validation, so
 * numeric-looking ids such as provincesId and citysId must be parsed by callers.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;

/**
 * 我的地址列表条目数据类
 * 
 * 
 */
public class MyAddressListBean implements Serializable {
	public String city;
	public String area;
	public String id;
	public String address;
	public String consignee;
	public String state;
	public String province;
	public String provincesId;
	public String mobile; 
	public String citysId;



	@Override
	public String toString() {
		// Prints all ten fields under a list label, with null for any unset field.
		return "list [city=" + city + ",area=" + area + ",id=" + id
				+ ", address=" + address + ", consignee=" + consignee
				+ ", state=" + state + ", province=" + province
				+ ", provincesId=" + provincesId + ", mobile=" + mobile
				+ ",citysId=" + citysId +"]";
	}
}
