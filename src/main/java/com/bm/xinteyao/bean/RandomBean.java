/*
 * Serializable record of four public strings with a fixed serialVersionUID and no toString
 * override.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;

public class RandomBean implements Serializable {

	/**
	 * 分类商品类型条目数据类
	 */
	private static final long serialVersionUID = -1439266495785026245L;

	public String id;
	public String pid;
	public String level;
	public String title;
}
