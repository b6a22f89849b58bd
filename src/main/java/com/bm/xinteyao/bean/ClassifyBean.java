/*
 * Holds a category with its brands, plus a private selected flag that only the accessors read and
 * set.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 分类（一级分类；二级分类带品牌列表）
 */
public class ClassifyBean implements Serializable {
	public String id;
	public String name;
	public List<BrandBean> brandList;
	private boolean isok;// 是否选中

	public String getName() {
		return name;
	}

	public boolean isIsok() {
		return isok;
	}

	public void setIsok(boolean isok) {
		this.isok = isok;
	}
}
