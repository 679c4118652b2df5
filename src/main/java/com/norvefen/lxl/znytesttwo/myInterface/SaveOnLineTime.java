/*
 * Single-method callback; each implementer decides how and where the time is stored.
 */
package com.norvefen.lxl.znytesttwo.myInterface;

/**
 * 退出前保存在线时间
 */
public interface SaveOnLineTime {
    void saveOnLineTime();
}
