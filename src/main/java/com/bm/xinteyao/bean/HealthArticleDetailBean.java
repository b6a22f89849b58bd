package com.bm.xinteyao.bean;

/**
 * 文章详情
 */
public class HealthArticleDetailBean {
}
