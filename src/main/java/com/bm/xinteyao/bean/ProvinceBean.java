/*
 * Serializable pair of id and province strings; toString prints both.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;

public class ProvinceBean implements Serializable{
	public String id;
	public String province;

	@Override
	public String toString() {
		return "list [id=" + id + ", province=" + province + "]";
	}
}
