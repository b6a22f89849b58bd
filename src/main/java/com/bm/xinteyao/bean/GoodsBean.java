/*
 * Holds one product as listed, carted or ordered; fields a given endpoint does not send stay null.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;

/**
 * 商品列表数据（也用作下单、购物车传递的商品）
 */
public class GoodsBean implements Serializable {
	public String id;
	public String name;
	public String path;
	public String price;
	public String num;
	public String objectType;// 0-单品，1-商品组
	public String cityId;
	public String abstrac;
	public String shopcarIds;// 购物车id
	public String dosage;// 规格
	public String saleNum;// 销量
	public String popularity;// 人气
}
