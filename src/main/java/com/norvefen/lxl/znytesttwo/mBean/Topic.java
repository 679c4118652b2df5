/*
 * Mutable model of one question-bank row together with the learner's state while working through
 * it: a bookmark flag, the chosen answer and an answered flag. Fields are filled through setters,
 * and getTypeName turns the one-letter type code into its Chinese label for display.
 */
package com.norvefen.lxl.znytesttwo.mBean;

import android.content.Context;

/**
 * 题库中的一道题（由TitleDao从数据库读出），myAnswer和isAnswer是答题时的状态
 */
public class Topic {
    private String id;
    private String problem;
    private String option;
    private String answer;
    private String provenance;
    private String imgsrc;
    private String type;
    private String createDate;
    private String specialty;
    private String specialtychild;
    private String analysis;
    private boolean isShouchang;
    /**
     * myAnswer stays null and isAnswer stays false until they are set, which is how a question
     * with no recorded answer looks.
     */
    private String myAnswer;
    private boolean isAnswer;

    /**
     * 题型名称：S单选题 M多选题 P判断题 F填空题 B简答题 Q问答题 K案例题
     */
    public String getTypeName(Context context) {
        // The null check is required: a switch on a null String throws NullPointerException, so a
        // row with no type gets an empty label instead.
        if (type == null) {
            return "";
        }
        // Matching is exact and case-sensitive, so a lowercase "s" is not treated as "S".
        switch (type) {
            case "S":
                return "单选题";
            case "M":
                return "多选题";
            case "P":
                return "判断题";
            case "F":
                return "填空题";
            case "B":
                return "简答题";
            case "Q":
                return "问答题";
            case "K":
                return "案例题";
            default:
                // Unknown codes fall back to the raw code, so a row typed "X" shows "X" rather
                // than an empty label.
                return type;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProblem() {
        return problem;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getProvenance() {
        return provenance;
    }

    public void setProvenance(String provenance) {
        this.provenance = provenance;
    }

    public String getImgsrc() {
        return imgsrc;
    }

    public void setImgsrc(String imgsrc) {
        this.imgsrc = imgsrc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getSpecialty() {
        return specialty;
    }

    public void setSpecialty(String specialty) {
        this.specialty = specialty;
    }

    public String getSpecialtychild() {
        return specialtychild;
    }

    public void setSpecialtychild(String specialtychild) {
        this.specialtychild = specialtychild;
    }

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public boolean isShouchang() {
        return isShouchang;
    }

    public void setIsShouchang(boolean isShouchang) {
        this.isShouchang = isShouchang;
    }

    public String getMyAnswer() {
        return myAnswer;
    }

    public void setMyAnswer(String myAnswer) {
        this.myAnswer = myAnswer;
    }

    public boolean isAnswer() {
        return isAnswer;
    }

    public void setIsAnswer(boolean isAnswer) {
        this.isAnswer = isAnswer;
    }
}
