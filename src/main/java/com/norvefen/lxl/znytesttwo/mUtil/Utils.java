/*
 * Parses comma-separated integer lists.
 */
package com.norvefen.lxl.znytesttwo.mUtil;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * "2,4,1" 转成 [2, 4, 1]
     */
    public static List<Integer> getIntByString(String s) {
        List<Integer> list = new ArrayList<>();
        // Pieces are trimmed, so "2, 4" works; an inner empty piece or a non-number throws
        // NumberFormatException.
        for (String a : s.split(",")) {
            list.add(Integer.parseInt(a.trim()));
        }
        return list;
    }
}
