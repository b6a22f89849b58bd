/*
 * Holds one image path, set through its only constructor.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;

/**
 * 图片
 */
public class ImageBean implements Serializable {
	public String path;

	public ImageBean(String path) {
		this.path = path;
	}
}
