/*
 * Holds a product bundle, the items it contains, and a local selected flag.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商品组合
 */
public class GoodsGroupBean implements Serializable {
	public String id;
	public String name;
	public String path;
	public String price;
	public boolean isCheck;// 是否选中
	public List<GoodsBean> productList;// 组合内的商品
}
