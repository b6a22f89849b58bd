/*
 * Holds a contact group's id, name and member count as a string.
 */
package com.bm.xinteyao.bean;

/**
 * 联系人分组
 */
public class GroupBean {

    public String id;
    public String name;
    /** 成员数 */
    public String count;
}
