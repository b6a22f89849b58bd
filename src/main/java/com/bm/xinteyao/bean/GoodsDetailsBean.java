/*
 * Holds a product's full detail data, with flags kept as strings and its gallery as a list of
 * AdvertBean.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商品详情
 */
public class GoodsDetailsBean implements Serializable {
	public String id;
	public String name;
	public String abstrac;// 简述
	public String price;
	public String path;
	public String recipelType;// 0-处方药
	public String dosage;// 规格
	public String details;// 商品详情
	public String instructions;// 说明书
	public String isCollect;// 0-未收藏
	public List<AdvertBean> imgList;
}
