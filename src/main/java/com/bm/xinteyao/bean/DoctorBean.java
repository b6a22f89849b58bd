/*
 * Holds a doctor's profile as returned by the API, every field a string, including request state
 * and group name.
 */
package com.bm.xinteyao.bean;

/**
 * 医生（联系人）资料
 */
public class DoctorBean {

    public String usersId;
    public String nickname;
    public String head;
    /** 科室 */
    public String dname;
    /** 医院 */
    public String hname;
    /** 0:尚未发送添加申请 */
    public String state;
    /** 1:男 */
    public String sex;
    /** 职称 */
    public String jobTitle;
    /** 执业证号 */
    public String jobCode;
    /** 所在分组 */
    public String name;
}
