/*
 * Holds a city's id and name for city lists.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;

/**
 * 城市条目数据类
 */
public class CityBean implements Serializable {
    public String id;
    public String city;
}
