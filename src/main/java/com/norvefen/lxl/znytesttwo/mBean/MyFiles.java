/*
 * Holds a study file's name and path for reading, and prints as its name through toString so text
 * lists show the name.
 */
package com.norvefen.lxl.znytesttwo.mBean;

/**
 * 学习资料文件，path是服务器education_resources下的路径
 */
public class MyFiles {
    private String id;
    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return name;
    }
}
