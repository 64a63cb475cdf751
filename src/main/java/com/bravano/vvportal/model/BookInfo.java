package com.bravano.vvportal.model;

import java.io.Serializable;

/**
 * The member record: the logged-in user or the guest (type 2). loginStatus 1 is logged in, 2
 * logged out. birthday and loginTime are in milliseconds; yue is the account balance.
 */
public class BookInfo implements Serializable {

    public int id;
    public int type;
    public int gender;
    public long birthday;
    public double yue;
    public String identifier;
    public String loginToken;
    public String nickname;
    public String account;
    public String mobile;
    public String mail;
    public String logoUrl;
    public int province;
    public int loginStatus;
    public long loginTime;

    public BookInfo(int id, int type, int gender, long birthday, double yue, String identifier,
            String loginToken, String nickname, String account, String mobile, String mail,
            String logoUrl, int province, int loginStatus, long loginTime) {
        this.id = id;
        this.type = type;
        this.gender = gender;
        this.birthday = birthday;
        this.yue = yue;
        this.identifier = identifier;
        this.loginToken = loginToken;
        this.nickname = nickname;
        this.account = account;
        this.mobile = mobile;
        this.mail = mail;
        this.logoUrl = logoUrl;
        this.province = province;
        this.loginStatus = loginStatus;
        this.loginTime = loginTime;
    }
}
