/*
 * Supplies the fixed home menu: four groups, with child entries only under the second group. Each
 * row view is inflated fresh from a platform layout.
 */
package com.norvefen.lxl.znytesttwo.mAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

/**
 * 首页菜单：0系统消息，1练习与考试（子项为各练习模式），2资料查看，3数据统计
 */
public class MyExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private String[] groups = {"系统消息", "练习与考试", "资料查看", "数据统计"};
    /**
     * Must hold one array per entry in groups, in the same order, because getChildrenCount and
     * getChild index into it by group position.
     */
    private String[][] childs = {{}, {"顺序练习", "随机练习", "专项练习", "背题模式", "模拟考试", "正式考试"}, {}, {}};

    public MyExpandableAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return groups.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childs[groupPosition].length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childs[groupPosition][childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within their group; the fixed arrays keep positions, and so
        // ids, stable.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates a new row.
        TextView tv = (TextView) View.inflate(context, android.R.layout.simple_expandable_list_item_1, null);
        tv.setText(groups[groupPosition]);
        return tv;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView tv = (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);
        tv.setText(childs[groupPosition][childPosition]);
        // The left padding is 80 raw pixels, not dp, so the indent varies with screen density.
        tv.setPadding(80, 0, 0, 0);
        return tv;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
