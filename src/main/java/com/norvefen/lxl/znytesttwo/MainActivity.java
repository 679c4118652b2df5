/*
 * Hosts the four main pages in a ViewPager kept in step with a bottom RadioGroup, and times the
 * session with a Chronometer started in onCreate. Tab checks move the pager and page swipes check
 * the matching tab, with mCurIndex (1 to 4) stopping each from echoing the other. Elapsed time is
 * saved as whole minutes into LoginParams when the exit dialog is confirmed or when the fourth
 * page asks through SaveOnLineTime.
 */
package com.norvefen.lxl.znytesttwo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;
import com.norvefen.lxl.znytesttwo.mAdapter.MyFragmentPagerAdapter;
import com.norvefen.lxl.znytesttwo.mBean.LoginParams;
import com.norvefen.lxl.znytesttwo.mFragment.FirstFragmentTwo;
import com.norvefen.lxl.znytesttwo.mFragment.FourFragment;
import com.norvefen.lxl.znytesttwo.mFragment.ThreeFragment;
import com.norvefen.lxl.znytesttwo.mFragment.TwoFragment;
import com.norvefen.lxl.znytesttwo.mUtil.SpSaveData;
import com.norvefen.lxl.znytesttwo.myInterface.SaveOnLineTime;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity  implements SaveOnLineTime{
    @ViewInject(R.id.shouchang)//收藏
    private RadioButton shouchang;
    @ViewInject(R.id.onlineTime)//在线时间
    private Chronometer chronometer;

    @ViewInject(R.id.cuoti)
    private RadioButton cuoti;
    @ViewInject(R.id.main_my)
    private RadioButton main_my;
    @ViewInject(R.id.main_shou)
    private RadioButton main_shou;
    @ViewInject(R.id.main_viewPager)
    ViewPager viewPager;
    @ViewInject(R.id.main_bottom_tabs)
    private RadioGroup main_bottom_tabs;

    FragmentManager fragmentManager;
    List<Fragment> fragmentList;
    FirstFragmentTwo firstFragment;
    TwoFragment twoFragment;
    ThreeFragment threeFragment;
    FourFragment fourFragment;

    /**
     * One-based index of the shown page, matching the numbering showFragment takes; pager position
     * 0 is index 1.
     */
    private int mCurIndex=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The radio fields are injected by id and the tab handler is bound through its
        // OnRadioGroupCheckedChange annotation here, after setContentView.
        ViewUtils.inject(this);
        // The base is the boot-relative clock at this moment, so elapsed time later is
        // elapsedRealtime minus this base.
        chronometer.setBase(SystemClock.elapsedRealtime());//开始计时
        chronometer.start();
        init();
    }

    private void init() {
        fragmentManager=getSupportFragmentManager();
        fragmentList=new ArrayList<Fragment>();

        firstFragment = new FirstFragmentTwo();
        twoFragment = new TwoFragment();
        threeFragment = new ThreeFragment();
        fourFragment = new FourFragment(); /*我的*/
        // The fourth page gets this activity as its SaveOnLineTime, letting it trigger
        // saveOnLineTime.
        fourFragment.setSaveOnLineTime(this);
        fragmentList.add(firstFragment);
        fragmentList.add(twoFragment);
        fragmentList.add(threeFragment);
        fragmentList.add(fourFragment);
        // List order fixes the pager positions 0 to 3 that showFragment and onPageSelected rely
        // on.
        viewPager.setAdapter(new MyFragmentPagerAdapter(fragmentManager, (ArrayList<Fragment>) fragmentList));
        /*默认的点击首页*/
        main_shou.setChecked(true);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }



    @Override
    public void onBackPressed() {
        // Back never finishes directly because the default handling is not called; it opens a
        // confirm dialog instead.
        final Dialog mExitDialog = new Dialog(MainActivity.this);
        mExitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mExitDialog.setContentView(R.layout.dialog_finish);
        Window dialogWindow = mExitDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager wm = (WindowManager) MainActivity.this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        lp.width = outMetrics.widthPixels - 200;
        dialogWindow.setAttributes(lp);
        TextView btnConfirm = (TextView) mExitDialog.findViewById(R.id.btnConfirm);
        TextView btnCancel = (TextView) mExitDialog.findViewById(R.id.btnCancel);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginParams loginParams = SpSaveData.getParams(MainActivity.this);//用户数据保存
                // Elapsed milliseconds become whole minutes by integer division, so 150000 ms
                // gives 150 s and then 2 minutes, which is passed to setOnLineTime.
                long a=(SystemClock.elapsedRealtime()-chronometer.getBase())/1000/60;
                loginParams.setOnLineTime(a);
                SpSaveData.setParams(loginParams, MainActivity.this);
                mExitDialog.dismiss();
                MainActivity.this.finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExitDialog.dismiss();
            }
        });
        mExitDialog.show();
    }

    @OnRadioGroupCheckedChange(R.id.main_bottom_tabs)
    public void OnRadioGroupCheckedChange(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.main_shou:
                if (mCurIndex != 1) {
                    showFragment(1);
                }
                break;
            case R.id.cuoti:
                if (mCurIndex != 2) {
                    showFragment(2);
                }
                break;
            case R.id.shouchang:
                if (mCurIndex != 3) {
                    showFragment(3);
                }
                break;
            case R.id.main_my:
                if (mCurIndex != 4) {
                    showFragment(4);
                }
                break;
        }
    }

    /**
     * Index 1 to 4 maps to pager item 0 to 3; any other index still sets mCurIndex but leaves the
     * pager where it is.
     */
    public void showFragment(int index) {
        mCurIndex = index;
        switch (index) {

            case 1:
                viewPager.setCurrentItem(0);
                break;
            case 2:
                viewPager.setCurrentItem(1);
                break;
            case 3:
                viewPager.setCurrentItem(2);
                break;
            case 4:
                viewPager.setCurrentItem(3);
                break;
        }
    }
    /*ViewPager的监听事件*/
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Swiping to position 1 sets mCurIndex to 2 before checking cuoti, so the resulting
            // tab callback sees no change and does not call showFragment again.
            mCurIndex = (position + 1);
            switch (position) {
                case 0:
                    main_shou.setChecked(true);
                    break;
                case 1:
                    cuoti.setChecked(true);
                    break;
                case 2:
                    shouchang.setChecked(true);
                    break;
                case 3:
                    main_my.setChecked(true);
                    break;
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    public void saveOnLineTime() {
        LoginParams loginParams = SpSaveData.getParams(MainActivity.this);//用户数据保存
        long a=(SystemClock.elapsedRealtime()-chronometer.getBase())/1000/60;
        loginParams.setOnLineTime(a);
        SpSaveData.setParams(loginParams, MainActivity.this);
    }
}
