/*
 * Serializable record holding company and waybillnum, an int count, img, state and a list of
 * LogisticsBean entries in info.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;
import java.util.List;

public class WuLiuBean implements Serializable {
	/**
	 * 物流详情集合
	 */
	private static final long serialVersionUID = -6412266908318798421L;
	public String company;
	public String waybillnum;
	public int count;
	public List<LogisticsBean> info;
	public String img;
	public String state;

	@Override
	public String toString() {
		// info is left out of the printed text.
		return "WuLiuBean [company=" + company + ",count=" + count + ",img="
				+ img + ",state=" + state + ",waybillnum=" + waybillnum + "]";
	}
}
