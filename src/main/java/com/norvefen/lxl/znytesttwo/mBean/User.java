/*
 * Mutable record of the locally kept user, with plain getters and setters. The two int positions
 * start at 0 when never set and the string fields start null, so readers must handle a user whose
 * fields were never filled.
 */
package com.norvefen.lxl.znytesttwo.mBean;

/**
 * 本地保存的用户：账号、密码、头像、专业，以及背题和顺序练习上次的位置
 */
public class User {
    private String acount;
    private String pwd;
    private String photo;
    private String specialty;
    private int beiTi;
    private int sunXu;

    public String getAcount() {
        return acount;
    }

    public void setAcount(String acount) {
        this.acount = acount;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSpecialty() {
        return specialty;
    }

    public void setSpecialty(String specialty) {
        this.specialty = specialty;
    }

    public int getBeiTi() {
        return beiTi;
    }

    public void setBeiTi(int beiTi) {
        this.beiTi = beiTi;
    }

    public int getSunXu() {
        return sunXu;
    }

    public void setSunXu(int sunXu) {
        this.sunXu = sunXu;
    }
}
