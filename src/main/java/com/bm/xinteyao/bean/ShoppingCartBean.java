/*
 * Serializable cart line: count and index are ints and price is a float, while ids and text stay
 * strings.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;

/**
 * 购物车列表数据
 * 
 * 
 */
public class ShoppingCartBean implements Serializable {
	public String id;
	public String pid;
	public int count;
	public String name;
	public String objectType;
	public String path;
	public float price;
	public String abstrac;
	public int index;
	public String cityId;

	@Override
	public String toString() {
		// index is left out of the printed text.
		return "ShoppingCartBean [id=" + id + ",pid=" + pid + ",count=" + count
				+ ",name=" + name + ",objectType=" + objectType + ",path="
				+ path + ",price=" + price + ",abstrac=" + abstrac + ",cityId="
				+ cityId + "]";
	}
}
