/*
 * Serializable record for one favourite article, made of six public strings with no defaults or
 * validation; toString prints all six.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;

/**
 * 我的收藏 文章 列表数据
 * 
 * 
 */
public class MyFavoriteArticleBean implements Serializable {
	public String rname;
	public String id;
	public String createTime;
	public String title;
	public String abstrac;
	public String path;

	@Override
	public String toString() {
		return "list [rname=" + rname + ",id=" + id + ", createTime="
				+ createTime + ", title=" + title + ", abstrac=" + abstrac
				+ ", path=" + path + "]";
	}
}
