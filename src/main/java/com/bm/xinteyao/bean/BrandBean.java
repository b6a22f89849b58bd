/*
 * Holds a brand's id, name and image path.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;

/**
 * 品牌
 */
public class BrandBean implements Serializable {
	public String id;
	public String name;
	public String path;
}
