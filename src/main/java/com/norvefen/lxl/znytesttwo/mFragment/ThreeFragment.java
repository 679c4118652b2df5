/*
 * Opens the favourited questions by category: each of seven rows starts PagerActivity with
 * "SHOUCAHNG" set to true and a "type" code chosen by the clicked row. Once the activity is
 * created, every child of the DragLinearLayout after the first is made draggable.
 */
package com.norvefen.lxl.znytesttwo.mFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvefen.lxl.mylibrary.DragLinearLayout;
import com.norvefen.lxl.znytesttwo.PagerActivity;
import com.norvefen.lxl.znytesttwo.R;

/**
 * 收藏题目的分类入口
 */

public class ThreeFragment extends Fragment {

    @ViewInject(R.id.container)
    private DragLinearLayout dragLinearLayout;
    @ViewInject(R.id.title_first)
    private TextView title;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_three, container, false);
        ViewUtils.inject(this, view);
        // Fake bold makes the paint thicken the title text without needing a bold typeface.
        title.getPaint().setFakeBoldText(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starting at 1 leaves child 0 fixed in place; each other child acts as its own drag
        // handle.
        for (int i = 1; i < dragLinearLayout.getChildCount(); i++) {
            View child = dragLinearLayout.getChildAt(i);
            dragLinearLayout.setViewDraggable(child, child);
        }
    }

    @OnClick({R.id.three_dx, R.id.three_dxs, R.id.three_tk, R.id.three_pd, R.id.three_al, R.id.three_jd, R.id.three_wd})
    public void onClick(View view) {
        // The intent is built before the switch, and each of the seven ids bound by @OnClick has a
        // case, so every launch from these rows carries a type extra.
        Intent in = new Intent(getActivity(), PagerActivity.class);
        in.putExtra("SHOUCAHNG", true);
        switch (view.getId()) {
            case R.id.three_dx:
                // The code for each row is passed unchanged to PagerActivity.
                in.putExtra("type", 1005);
                break;
            case R.id.three_dxs:
                in.putExtra("type", 1006);
                break;
            case R.id.three_pd:
                in.putExtra("type", 1007);
                break;
            case R.id.three_tk:
                in.putExtra("type", 1008);
                break;
            case R.id.three_wd:
                in.putExtra("type", 1010);
                break;
            case R.id.three_al:
                in.putExtra("type", 1011);
                break;
            case R.id.three_jd:
                in.putExtra("type", 1009);
                break;
            default:
                break;
        }
        startActivity(in);
    }
}
