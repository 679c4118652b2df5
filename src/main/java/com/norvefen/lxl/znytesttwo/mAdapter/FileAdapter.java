/*
 * Shows MyFiles in one-line rows; ArrayAdapter's default view and filter both use each item's
 * toString() text.
 */
package com.norvefen.lxl.znytesttwo.mAdapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.norvefen.lxl.znytesttwo.mBean.MyFiles;

import java.util.List;

/**
 * 资料文件列表，按文件名过滤（MyFiles.toString()是文件名）
 */
public class FileAdapter extends ArrayAdapter<MyFiles> {

    public FileAdapter(Context context, List<MyFiles> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }
}
