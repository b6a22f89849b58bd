/*
 * Holds the id and name of one subscribed top-level category.
 */
package com.bm.xinteyao.bean;

/**
 * 用户订阅的一级资讯分类
 */
public class HealthHasSubListBean {
    public String id;
    public String name;
}
