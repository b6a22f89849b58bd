/*
 * Holds one product review with author, time, text, avatar and attached images.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商品评价
 */
public class CommentBean implements Serializable {
	public String nickname;
	public String createTime;
	public String content;
	public String head;
	public List<AdvertBean> imagesList;// 评价图片
}
