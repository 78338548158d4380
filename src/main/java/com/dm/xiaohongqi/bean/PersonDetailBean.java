/*
 * Holds a user's profile fields: id, nickname, icon, phone, name and a real-name flag. All are
 * strings, so numbers and flags stay in the text form they were given.
 */
package com.dm.xiaohongqi.bean;

/**
 * 个人资料 (Index 1025): id, nickname, icon, iphone, name, is_real.
 */
public class PersonDetailBean {
    private String id;
    private String nickname;
    private String icon;
    private String iphone;
    private String name;
    /**
     * Only a setter exists; the flag can be filled in but not read through this class.
     */
    private String is_real;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIphone() {
        return iphone;
    }

    public void setIphone(String iphone) {
        this.iphone = iphone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * No matching getter exists, so code that needs the real-name state cannot get it from this
     * bean.
     */
    public void setIs_real(String is_real) {
        this.is_real = is_real;
    }
}
