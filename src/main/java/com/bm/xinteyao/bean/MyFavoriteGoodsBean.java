/*
 * Serializable record for one favourite product; all eight fields are public strings, so price,
 * saleNum and popularity must be parsed before any numeric use.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;

/**
 * 我的收藏 商品 列表数据
 * 
 * 
 */
public class MyFavoriteGoodsBean implements Serializable {
	public String recipelType;
	public String cityId; 
	public String id; 
	public String price;
	public String name;
	public String path;
	public String saleNum;
	public String popularity;

	@Override
	public String toString() {
		// Prints all eight fields, with null for any unset one.
		return "list [recipelType=" + recipelType + ",cityId=" + cityId + ",id=" + id
				+ ", price=" + price + ", name=" + name + ", path=" + path
				+ ", saleNum=" + saleNum + ", popularity=" + popularity + "]";
	}
}
