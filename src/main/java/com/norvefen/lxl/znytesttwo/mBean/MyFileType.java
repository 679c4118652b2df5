/*
 * Holds a file category's id and name, readable through getters only.
 */
package com.norvefen.lxl.znytesttwo.mBean;

/**
 * 资料类别
 */
public class MyFileType {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
