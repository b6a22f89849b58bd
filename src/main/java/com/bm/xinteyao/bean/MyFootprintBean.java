/*
 * Serializable list entry of four public strings; toString prints all four and shows null for
 * unset fields.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;

/**
 * 我的足迹 列表数据
 * 
 * 
 */
public class MyFootprintBean implements Serializable {
 
	public String id;
	public String name;
	public String price;
	public String mainImg;

	@Override
	public String toString() {
		return "list [id=" + id + ", name=" + name + ", price=" + price
				+ ", mainImg=" + mainImg + "]";
	}
}
