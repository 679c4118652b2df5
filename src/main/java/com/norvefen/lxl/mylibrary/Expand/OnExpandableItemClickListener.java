/*
 * Callback contract reporting a clicked expandable item's integer code and its view.
 */
package com.norvefen.lxl.mylibrary.Expand;

import android.view.View;

public interface OnExpandableItemClickListener {
    void onExpandableItemClickListener(int code, View view);
}
