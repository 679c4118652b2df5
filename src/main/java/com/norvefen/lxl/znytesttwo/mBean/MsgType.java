/*
 * Holds a message type's id and name, readable through getters only.
 */
package com.norvefen.lxl.znytesttwo.mBean;

/**
 * 消息类型
 */
public class MsgType {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
