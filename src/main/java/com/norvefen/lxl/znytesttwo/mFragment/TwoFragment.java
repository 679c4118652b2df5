/*
 * Reuses ThreeFragment's screen and navigation, changing only the header title and the extras of
 * each intent passed to startActivity(Intent).
 */
package com.norvefen.lxl.znytesttwo.mFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvefen.lxl.znytesttwo.R;

/**
 * 错题的分类入口：与收藏的入口相同，只是打开的是做错的题目
 */
public class TwoFragment extends ThreeFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header can only be retitled after super has inflated the view.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) view.findViewById(R.id.title_first)).setText("我的错题");
        return view;
    }

    @Override
    public void startActivity(Intent intent) {
        // Removing SHOUCAHNG first means the started screen gets only the CUOTI flag, even if the
        // parent had set the other.
        intent.removeExtra("SHOUCAHNG");
        intent.putExtra("CUOTI", true);
        super.startActivity(intent);
    }
}
