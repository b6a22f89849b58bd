/*
 * Holds one tracking step: its time and description text.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;

/**
 * 物流跟踪条目
 */
public class LogisticsBean implements Serializable {
    public String ftime;
    public String context;
}
