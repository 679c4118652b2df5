/*
 * Shows a list of strings as single-line text rows in a list widget, one row per string, in list
 * order.
 */
package com.norvefen.lxl.znytesttwo.mAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 专业选择对话框中的一列文字
 */
public class SpDialogAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;

    public SpDialogAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a row only while the list keeps its
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The platform layout simple_list_item_1 has a TextView as its root, which is what makes
        // this cast hold.
        TextView tv = (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);
        tv.setText(list.get(position));
        return tv;
    }
}
