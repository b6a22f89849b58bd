/*
 * Holds one article list entry with title, summary, author name, time and image path.
 */
package com.bm.xinteyao.bean;

/**
 * 资讯列表数据
 */
public class HealthSecondaryMessageBean {
    public String id;
    public String title;
    public String abstrac;
    public String rname;
    public String createTime;
    public String path;
}
