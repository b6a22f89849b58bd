/*
 * Holds three string flags for which discounts an item allows.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;

/**
 * 商品是否可用优惠码、优惠券、积分抵用（"0" 不可用）
 */
public class CheckDiscountBean implements Serializable {
    public String isCode;
    public String isTicket;
    public String isScore;
}
