/*
 * Serializable pair of id and area strings; toString prints both.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;

/**
 * 地址条目数据类
 * 
 * 
 */
public class RegionBean implements Serializable {
	public String id;
	public String area;

	@Override
	public String toString() {
		return "list [id=" + id + ", area=" + area + "]";
	}
}
