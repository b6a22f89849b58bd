/*
 * Holds the id and name of one second-level category.
 */
package com.bm.xinteyao.bean;

/**
 * 二级资讯分类
 */
public class HealthSecondaryBean {
    public String id;
    public String name;
}
