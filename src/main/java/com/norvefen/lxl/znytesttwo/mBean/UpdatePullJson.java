/*
 * Read-only envelope for one bank change: its kind, the question objects it carries, and the ids
 * to delete as JSON text that still needs parsing.
 */
package com.norvefen.lxl.znytesttwo.mBean;

import java.util.List;

/**
 * 题库的一次变更：change为ADD、UPDATE或DELETE，deleteId是要删除的id的JSON数组
 */
public class UpdatePullJson {
    private String change;
    private List<MyTitle> questions;
    private String deleteId;

    public String getChange() {
        return change;
    }

    public List<MyTitle> getQuestions() {
        return questions;
    }

    public String getDeleteId() {
        return deleteId;
    }
}
