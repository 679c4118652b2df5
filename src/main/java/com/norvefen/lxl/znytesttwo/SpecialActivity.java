/*
 * Shows a menu of question kinds in a DragLinearLayout. Each row opens PagerActivity with one of
 * the type codes 1005–1011, which PagerActivity maps to getByType queries; the back row closes the
 * screen.
 */
package com.norvefen.lxl.znytesttwo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvefen.lxl.mylibrary.DragLinearLayout;

public class SpecialActivity extends Activity {
    @ViewInject(R.id.container)
    private DragLinearLayout dragLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);
        ViewUtils.inject(this);
        // The loop starts at 1, so the first child stays fixed; each later child becomes draggable
        // by its own view.
        for (int i = 1; i < dragLinearLayout.getChildCount(); i++) {
            View child = dragLinearLayout.getChildAt(i);
            dragLinearLayout.setViewDraggable(child, child);
        }
    }

    @OnClick({R.id.rl_single, R.id.rl_multiple, R.id.rl_judge, R.id.rl_fillblanks,
            R.id.rl_uncomplicated, R.id.rl_essay, R.id.rl_caseTitle, R.id.rl_back})
    public void onClick(View v) {
        // No SHOUCAHNG or CUOTI extra is set, so PagerActivity's count stays 0 for these types.
        Intent in = new Intent(SpecialActivity.this, PagerActivity.class);
        switch (v.getId()) {
            case R.id.rl_single:
                in.putExtra("type", 1005);
                break;
            case R.id.rl_multiple:
                in.putExtra("type", 1006);
                break;
            case R.id.rl_judge:
                in.putExtra("type", 1007);
                break;
            case R.id.rl_fillblanks:
                in.putExtra("type", 1008);
                break;
            case R.id.rl_uncomplicated:
                in.putExtra("type", 1009);
                break;
            case R.id.rl_essay:
                in.putExtra("type", 1010);
                break;
            case R.id.rl_caseTitle:
                in.putExtra("type", 1011);
                break;
            // Back returns before startActivity, so no intent is launched.
            case R.id.rl_back:
                finish();
                return;
        }
        startActivity(in);
    }
}
