/*
 * Holds one carousel advert with its image path and an optional linked product id, which the
 * constructor leaves unset.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;

/**
 * 首页轮播广告
 */
public class AdvertBean implements Serializable {
    public String id;
    public String title;
    public String path;
    public String productId;

    public AdvertBean(String id, String title, String path) {
        this.id = id;
        this.title = title;
        this.path = path;
    }
}
