/*
 * Carries the same radio, check and judge counts and success counts as LoginData, all as numbers.
 * The answer count is an int and the online time a long, where LoginData keeps both as strings. It
 * has only plain getters and setters, with no validation.
 */
package com.norvefen.lxl.znytesttwo.mBean;

public class LoginParams {
    //总共答题数
    private int anserCount;
    //登录时间
    private long onLineTime;
    //做过单选题的题目数量
    private int  radioNum;
    /**
     *   做过多选题的题目数量
     */
    private int  checkNum;
    /**
     *   做过判断题的题目数量
     */
    private int  judgeNum;
    /**
     * 多选正确率
     */
    private int checkSussNum;
    /**
     * 单选正确率
     */
    private int radioSussNum;
    /**
     * 判断题正确率
     */
    private int judgeSussNum;

    /**
     * onLineTime is a long, so values beyond the int range fit; this class fixes no unit for it.
     */
    public long getOnLineTime() {
        return onLineTime;
    }

    public void setOnLineTime(long onLineTime) {
        this.onLineTime = onLineTime;
    }

    /**
     * Every counter starts at 0 on a new instance. Nothing here rejects negatives or a success
     * count above its total.
     */
    public int getAnserCount() {
        return anserCount;
    }

    public void setAnserCount(int anserCount) {
        this.anserCount = anserCount;
    }

    public int getRadioNum() {
        return radioNum;
    }

    public void setRadioNum(int radioNum) {
        this.radioNum = radioNum;
    }

    public int getCheckNum() {
        return checkNum;
    }

    public void setCheckNum(int checkNum) {
        this.checkNum = checkNum;
    }

    public int getJudgeNum() {
        return judgeNum;
    }

    public void setJudgeNum(int judgeNum) {
        this.judgeNum = judgeNum;
    }

    public int getCheckSussNum() {
        return checkSussNum;
    }

    public void setCheckSussNum(int checkSussNum) {
        this.checkSussNum = checkSussNum;
    }

    public int getRadioSussNum() {
        return radioSussNum;
    }

    public void setRadioSussNum(int radioSussNum) {
        this.radioSussNum = radioSussNum;
    }

    public int getJudgeSussNum() {
        return judgeSussNum;
    }

    public void setJudgeSussNum(int judgeSussNum) {
        this.judgeSussNum = judgeSussNum;
    }
}
