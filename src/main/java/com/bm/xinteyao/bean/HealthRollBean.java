/*
 * Holds one health carousel slide: its article id and image.
 */
package com.bm.xinteyao.bean;

/**
 * 健康轮播图：id为文章id
 */
public class HealthRollBean {
    public String id;
    public String rollimg;
}
