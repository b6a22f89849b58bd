/*
 * Holds a home news item's id and title.
 */
package com.bm.xinteyao.bean;

/**
 * 首页资讯
 */
public class NewsBean {
    public String id;
    public String title;
}
