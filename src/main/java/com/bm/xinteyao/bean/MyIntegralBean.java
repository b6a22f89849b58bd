/*
 * Holds one points history entry: time, description and points value.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;

/**
 * 我的积分 积分明细列表数据
 */
public class MyIntegralBean implements Serializable {
	public String createTime;
	public String description;
	public String score;
}
