/*
 * Pairs a parent specialty name with its child specialty names.
 */
package com.norvefen.lxl.znytesttwo.mBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 专业：上级专业名和它的子专业
 */
public class ZhuanYe {
    private String fatherName;
    /**
     * Starts empty and is never replaced; getChilds returns this same list, so children are added
     * through it.
     */
    private List<String> childs = new ArrayList<>();

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public List<String> getChilds() {
        return childs;
    }
}
