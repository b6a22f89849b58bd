/*
 * Holds a top-level category with its subscription flag as a string.
 */
package com.bm.xinteyao.bean;

/**
 * 全部一级资讯分类，isSubscibe为"1"时已订阅
 */
public class HealthListBean {
    public String id;
    public String name;
    public String isSubscibe;
}
