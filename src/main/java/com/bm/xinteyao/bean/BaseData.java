/*
 * Wraps every API reply; the nested Data carries all payload fields any endpoint may return, and
 * each reply fills only those it uses.
 */
package com.bm.xinteyao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 接口返回数据：status为"0"时成功，msg为提示信息，data为数据
 */
public class BaseData<T> implements Serializable {
    public String status;
    public String msg;
    public Data<T> data;

    /**
     * The element type of list comes from the type ApiClient hands to Gson; the other fields are
     * decoded by their declared types.
     */
    public static class Data<T> implements Serializable {
        public List<T> list;
        public Page page;
        public UserBean users;
        public PersonCenterMessageBean usersInfo;
        public SysUserBean sysUser;
        public GoodsDetailsBean product;
        public DoctorBean doctorsInfo;
        public WuLiuBean posts;
        public CommentResultBean comment;
        public CheckDiscountBean checkDiscount;
        public String score;
        public String state;
        public String scount;
        public String ordernum;
        public String url;
        public int stock;
        public float num;
        public float num2;
        public float price;
    }
}
