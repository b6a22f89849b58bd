/*
 * Mutable paging state held in public ints that callers update directly; isUpToLoad starts false
 * in both constructors.
 */
package com.bm.xinteyao.bean;

/**
 * 分页实体类
 * 
 * 
 */
public class Page {

	public int totalPage;
	public int currentPage;
	public int pageSize;
	public int totalNum;
	public boolean isUpToLoad = false;

	public Page(int totalPage, int currentPage, int pageSize, int totalNum) {
		super();
		this.totalPage = totalPage;
		this.currentPage = currentPage;
		this.pageSize = pageSize;
		this.totalNum = totalNum;
	}

	/**
	 * Leaves all four counts at zero.
	 */
	public Page() {
		super();
	}
}
