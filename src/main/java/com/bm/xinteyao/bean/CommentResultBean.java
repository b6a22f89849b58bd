/*
 * Holds the three string values returned after submitting a review.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;

/**
 * 评价结果（state "1" 跳转评价结果页，coupon "1" 显示领券中心）
 */
public class CommentResultBean implements Serializable {
    public String state;
    public String score;
    public String coupon;
}
