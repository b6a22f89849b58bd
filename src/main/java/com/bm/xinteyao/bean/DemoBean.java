/*
 * Holds a group member's avatar, nickname, chat token and user id, with a no-argument constructor
 * for empty instances.
 */
package com.bm.xinteyao.bean;

/**
 * 分组成员
 */
public class DemoBean {

    public String head;
    public String nickname;
    public String token;
    public String usersId;

    public DemoBean() {
    }

    public DemoBean(String head, String nickname, String token, String usersId) {
        this.head = head;
        this.nickname = nickname;
        this.token = token;
        this.usersId = usersId;
    }

    /** 是否可以从分组中移除：成员都可以移除 */
    public boolean isCanRemove() {
        return true;
    }
}
