/*
 * Runs one question-answering session: init reads the intent's type code and the SHOUCAHNG/CUOTI
 * flags to choose which TitleDao query fills the question list, then gives that list to
 * MpagerAdapter on a MyViewPager. An expandable icon menu opens a numbered question grid, submits
 * in exam mode, or sets and clears the current question's favourite mark. Types 1000 and 1003 keep
 * a resume position in the saved User and offer to jump back to it; type 1012 adds a countdown
 * that forces scoring when it ends. Leaving by the back button or back key saves the resume
 * position and adds the adapter's answered and correct counts to the stored LoginParams.
 */
package com.norvefen.lxl.znytesttwo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvefen.lxl.mylibrary.Expand.ExpandableItem;
import com.norvefen.lxl.mylibrary.Expand.ExpandableSelector;
import com.norvefen.lxl.mylibrary.Expand.ExpandableSelectorListener;
import com.norvefen.lxl.mylibrary.Expand.OnExpandableItemClickListener;
import com.norvefen.lxl.mylibrary.FlowLayout;
import com.norvefen.lxl.mylibrary.MyViewPager;
import com.norvefen.lxl.znytesttwo.mAdapter.MpagerAdapter;
import com.norvefen.lxl.znytesttwo.mBean.LoginData;
import com.norvefen.lxl.znytesttwo.mBean.LoginParams;
import com.norvefen.lxl.znytesttwo.mBean.Topic;
import com.norvefen.lxl.znytesttwo.mBean.User;
import com.norvefen.lxl.znytesttwo.mUtil.PublicMethod;
import com.norvefen.lxl.znytesttwo.mUtil.SpSaveData;
import com.norvefen.lxl.znytesttwo.mUtil.TimeDown;
import com.norvefen.lxl.znytesttwo.mUtil.VolleyPostRep;
import com.norvefen.lxl.znytesttwo.spl.TitleDao;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 答题页面
 */

public class PagerActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
    /**
     * Created only when the question list is non-empty; the menu, list dialog, scoring and exit
     * paths all read counts and the current question from it.
     */
    private MpagerAdapter adapter;
    /**
     * isTest is set for types 1004 and 1012 only and is what lets the 交卷 menu item open the submit
     * dialog.
     */
    private boolean isShouCang = false, isCuoTi = false, isTest = false;
    /**
     * Passed as the second argument of getByType for types 1005–1011: 0 by default, 1 when
     * SHOUCAHNG is true, 2 when CUOTI is true; CUOTI is checked second, so it wins when both are
     * set.
     */
    private int count = 0;
    private List<Topic> list;
    private int type;
    private Dialog listDialog;
    private MyViewPager pager = null;
    private Dialog beisongDialog;
    private TimeDown timeDown;
    /**
     * Exactly one of these is set, for type 1003 (isBeiSong) or 1000 (isSunXu); they pick which
     * User field holds the resume position.
     */
    private boolean isBeiSong = false, isSunXu = false;
    @ViewInject(R.id.es_icons)
    private ExpandableSelector iconsExpandableSelector;
    @ViewInject(R.id.contextName)
    private TextView contextName;
    @ViewInject(R.id.mm)
    private TextView mm;
    @ViewInject(R.id.ss)
    private TextView ss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        ViewUtils.inject(this);
        // init must run after injection because it writes to contextName and may finish the
        // activity when there are no questions.
        init();


        // Position 0 is the toggle button showing the lb icon; positions 1–4 are the actions the
        // click listener switches on.
        List<ExpandableItem> expandableItems = new ArrayList<>();
        ExpandableItem first = new ExpandableItem();
        first.setResourceId(R.mipmap.lb);
        expandableItems.add(first);
        ExpandableItem daoHang = new ExpandableItem(R.mipmap.list, "导航");
        expandableItems.add(daoHang);

        ExpandableItem jiaoJuan = new ExpandableItem(R.mipmap.jiaojuan, "交卷");
        expandableItems.add(jiaoJuan);

        ExpandableItem shouCang = new ExpandableItem(R.mipmap.like, "收藏");
        expandableItems.add(shouCang);

        ExpandableItem noShouCang = new ExpandableItem(R.mipmap.delete, "取消");
        expandableItems.add(noShouCang);

        iconsExpandableSelector.showExpandableItems(expandableItems);

        iconsExpandableSelector.setOnExpandableItemClickListener(new OnExpandableItemClickListener() {
            @Override
            public void onExpandableItemClickListener(int position, View expandableItem) {

                // Tapping the toggle while open only collapses; any other position runs its action
                // and then collapses below.
                if (position == 0 && iconsExpandableSelector.isExpanded()) {

                    iconsExpandableSelector.collapse();
                    updateIconsFirstButtonResource(R.mipmap.lb);
                }
                switch (position) {
                    case 1:
                        listNum();
                        break;
                    case 2:
                        if (isTest) {
                            isOkNow();
                        } else {
                            Toast.makeText(PagerActivity.this, "非考试模式不能提交", Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case 3:
                        // The favourite flag on the question and the page refresh change only when
                        // shouChang returns true.
                        if (new TitleDao(PagerActivity.this).shouChang(adapter.getT(), true)) {
                            adapter.getT().setIsShouchang(true);
                            Toast.makeText(PagerActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 4:
                        if (new TitleDao(PagerActivity.this).shouChang(adapter.getT(), false)) {


                            adapter.getT().setIsShouchang(false);
                            Toast.makeText(PagerActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                            adapter.notifyDataSetChanged();
                        }
                        break;

                }
                // Every click, the toggle included, ends with the menu collapsed and item 0 reset
                // to the lb icon.
                iconsExpandableSelector.collapse();
                updateIconsFirstButtonResource(R.mipmap.lb);
            }
        });

        iconsExpandableSelector.setExpandableSelectorListener(new ExpandableSelectorListener() {
            @Override
            public void onCollapse() {

            }

            @Override
            public void onCollapsed() {

            }

            @Override
            public void onExpand() {
                updateIconsFirstButtonResource(R.mipmap.lb);
            }

            @Override
            public void onExpanded() {

            }
        });
    }

    /**
     * Replaces item 0 with a new ExpandableItem carrying only the resource id, so it has no title.
     */
    private void updateIconsFirstButtonResource(int resID) {
        ExpandableItem firstExpandableItem = new ExpandableItem();
        firstExpandableItem.setResourceId(resID);
        iconsExpandableSelector.updateExpandableItem(0, firstExpandableItem);
    }

    /**
     * Paging is disabled until an adapter is attached. If the list is null or empty, including the
     * default branch that sets no list, the activity finishes.
     */
    private void init() {
        contextName.setText(getString(R.string.app_name));
        // Type codes 1005–1011 come from SpecialActivity; the rest are read here only.
        type = getIntent().getIntExtra("type", 0);//题目类型

        isShouCang = getIntent().getBooleanExtra("SHOUCAHNG", false);
        if (isShouCang) {
            count = 1;
        }
        isCuoTi = getIntent().getBooleanExtra("CUOTI", false);
        if (isCuoTi) {
            count = 2;
        }

        pager = (MyViewPager) findViewById(R.id.viewpager);
        pager.setCanScorll(false);
        switch (type) {
            case 1000:
                list = new TitleDao(this).getAll();
                isSunXu = true;
                // The offer to resume appears only when a non-zero position was saved earlier; 0
                // means start from the first question.
                if (SpSaveData.getUser(PagerActivity.this).getSunXu() != 0) {
                    beiSong();
                }
                break;
            case 1001:


                // Picks 20 questions through getRandom with no resume or exam mode.
                list = new TitleDao(this).getRandom(20);
                break;


            case 1003:
                list = new TitleDao(this).getAll();
                isBeiSong = true;
                if (SpSaveData.getUser(PagerActivity.this).getBeiTi() != 0) {
                    beiSong();
                }
                break;
            case 1004:
                list = new TitleDao(this).test();
                isTest = true;
                break;
            case 1005:
                list = new TitleDao(this).getByType("S", count);
                break;
            case 1006:
                list = new TitleDao(this).getByType("M", count);
                break;
            case 1007:
                list = new TitleDao(this).getByType("P", count);
                break;
            case 1008:
                list = new TitleDao(this).getByType("F", count);
                break;
            case 1009:
                list = new TitleDao(this).getByType("B", count);
                break;
            case 1010:
                list = new TitleDao(this).getByType("Q", count);
                break;
            case 1011:
                list = new TitleDao(this).getByType("K", count);

                break;


            case 1012:

                list = new TitleDao(this).test();
                isTest = true;
                Gson gson = new Gson();
                // This local named type shadows the int field only inside this case.
                Type type = new TypeToken<LoginData>() {
                }.getType();
                LoginData loginData = gson.fromJson(SpSaveData.getSp_login(this), type);
                // The saved login JSON gives minutes, converted to seconds; 45 minutes gives 2700,
                // and 0 falls back to 3600 seconds (one hour).
                int testTime = loginData.getTestTime() * 60;
                if (testTime == 0)
                    testTime = 60 * 60;
                timeDown = new TimeDown(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The timer sends the remaining seconds in msg.obj, with -1 meaning time
                        // is up. Example: 125 shows "剩余时间: 2:" and "5"; seconds are not
                        // zero-padded.
                        int allS = (int) msg.obj;
                        if (allS == -1) {
                            testTongJi();
                        } else {
                            int s = allS % 60;
                            int m = allS / 60;
                            mm.setText("剩余时间: " + String.valueOf(m) + ":");
                            ss.setText(String.valueOf(s));
                        }


                    }
                }, testTime);
                timeDown.start();
                break;
            default:
                PublicMethod.cusToast(this, getString(R.string.dataWrong), Toast.LENGTH_SHORT);
                break;
        }
        if (list == null || list.size() == 0) {
            list = new ArrayList<>();
            PublicMethod.cusToast(this, getString(R.string.notdata), Toast.LENGTH_SHORT);
            finish();
        } else {
            adapter = new MpagerAdapter(list, PagerActivity.this, pager);
            pager.setAdapter(adapter);
            pager.setOnPageChangeListener(this);
            // Paging is turned back on only here, once the adapter and page listener are in place.
            pager.setCanScorll(true);
        }

    }

    /**
     * 询问是否回到上次保存的位置
     */
    private void beiSong() {
        // Called only from the 1000 and 1003 cases, each of which sets one mode flag, so each
        // button below always takes one branch. Width is screen width minus 200 px.
        beisongDialog = new Dialog(this);
        beisongDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        beisongDialog.setContentView(R.layout.bei_song_item);
        Window dialogWindow = beisongDialog.getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics d = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(d);
        lp.width = d.widthPixels - 200;
        dialogWindow.setAttributes(lp);
        TextView btnConfirm = (TextView) beisongDialog.findViewById(R.id.btnConfirm);
        TextView btnCancel = (TextView) beisongDialog.findViewById(R.id.btnCancel);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBeiSong) {
                    // This runs on a button tap, after init has attached the adapter, so the saved
                    // index can be paged to.
                    pager.setCurrentItem(SpSaveData.getUser(PagerActivity.this).getBeiTi());
                }
                if (isSunXu) {
                    pager.setCurrentItem(SpSaveData.getUser(PagerActivity.this).getSunXu());
                }
                beisongDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining resets the saved position to 0, so the dialog is not offered again
                // next time.
                if (isBeiSong) {
                    User u = SpSaveData.getUser(PagerActivity.this);
                    u.setBeiTi(0);
                    SpSaveData.setUser(u, PagerActivity.this);
                    beisongDialog.dismiss();
                }
                if (isSunXu) {
                    User u = SpSaveData.getUser(PagerActivity.this);
                    u.setSunXu(0);
                    SpSaveData.setUser(u, PagerActivity.this);
                    beisongDialog.dismiss();
                }

            }
        });
        beisongDialog.show();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Holds the index of the last selected page, set in onPageSelected.
     */
    int currentPosition = 0;

    @OnClick({R.id.back})
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                // The current adapter index becomes the resume position for this mode before the
                // session totals are saved and the activity closes.
                if (isBeiSong) {
                    User u = SpSaveData.getUser(PagerActivity.this);
                    u.setBeiTi(adapter.getIndex());
                    SpSaveData.setUser(u, PagerActivity.this);
                }
                if (isSunXu) {
                    User u = SpSaveData.getUser(PagerActivity.this);
                    u.setSunXu(adapter.getIndex());
                    SpSaveData.setUser(u, PagerActivity.this);
                }
                setLoginParams();
                finish();
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;

    }

    private void setLoginParams() {

        // Adds this session's adapter counts to the stored running totals and saves them. Example:
        // a stored AnserCount of 40 with 3, 2 and 1 answered in the three counted kinds becomes
        // 46. Each exit path calls it once.
        LoginParams params = SpSaveData.getParams(PagerActivity.this);
        //总答题数
        params.setAnserCount(adapter.getDanDown() + adapter.getDuoDown() + adapter.getPanDown() + params.getAnserCount());
        //单选答题数
        params.setRadioNum(adapter.getDanDown() + params.getRadioNum());
        //多选答题数
        params.setCheckNum(adapter.getDuoDown() + params.getCheckNum());
        //判断题答题数
        params.setJudgeNum(adapter.getPanDown() + params.getJudgeNum());
        //单选答对数
        params.setRadioSussNum(adapter.getDanNum() + params.getRadioSussNum());
        ///多选答对数
        params.setCheckSussNum(adapter.getDuoNum() + params.getCheckSussNum());
        //判断答对数
        params.setJudgeSussNum(adapter.getPanNum() + params.getJudgeSussNum());
        SpSaveData.setParams(params, PagerActivity.this);
    }

    /**
     * 题目清单
     */
    private void listNum() {
        // Builds a new full-width, 1200 px tall grid each time it opens, anchored to the bottom of
        // the screen; tapping outside dismisses it.
        listDialog = new Dialog(this, R.style.Dialog_Fullscreen);
        listDialog.setContentView(R.layout.list_num_item);
        listDialog.setCanceledOnTouchOutside(true);
        Window window = listDialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setWindowAnimations(R.style.mystyle);
        /*
         * 获取对话框的窗口对象及参数对象以修改对话框的布局设置
         */
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = listDialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth();
        p.height = 1200;
        listDialog.getWindow().setAttributes(p);     //设置生效


        FlowLayout flow_dan = (FlowLayout) listDialog.findViewById(R.id.flow_dan);
        FlowLayout flow_duo = (FlowLayout) listDialog.findViewById(R.id.flow_duo);
        FlowLayout flow_pan = (FlowLayout) listDialog.findViewById(R.id.flow_pan);
        FlowLayout flow_zhuguan = (FlowLayout) listDialog.findViewById(R.id.flow_zhuguan);

        LayoutInflater mInflater = LayoutInflater.from(this);
        // Each question becomes a tag in the row for its type: "S" to flow_dan, "M" to flow_duo,
        // "P" to flow_pan, and any other type to flow_zhuguan.
        for (int i = 0; i < list.size(); i++) {
            FlowLayout l = null;
            switch (list.get(i).getType()) {
                case "S":
                    l = flow_dan;

                    break;
                case "M":
                    l = flow_duo;

                    break;
                case "P":
                    l = flow_pan;

                    break;
                default:
                    l = flow_zhuguan;
                    break;
            }

            TextView tv = (TextView) mInflater.inflate(R.layout.flow_item_tag, l, false);


            // Labels are 1-based and padded to three digits: index 0 shows "001", index 9 shows
            // "010", and index 99 shows "100".
            if (i < 9) {
                tv.setText("00" + (i + 1));
            } else if (i < 99) {
                tv.setText("0" + (i + 1));

            } else if (i >= 99) {
                tv.setText("" + (i + 1));
            }


            // Copied into a final local so the click listener jumps to this tag's page.
            final int index = i;

            // Green or red only once an answer exists; unanswered tags (null myAnswer) keep the
            // layout's default background.
            if (list.get(i).getMyAnswer() != null && list.get(i).getMyAnswer().equals(list.get(i).getAnswer())) {
                tv.setBackgroundResource(R.drawable.flow_tag_right);
            } else if (list.get(i).getMyAnswer() != null && !list.get(i).getMyAnswer().equals(list.get(i).getAnswer())) {
                tv.setBackgroundResource(R.drawable.flow_tag_wrong);
            }


            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index);
                    listDialog.dismiss();

                }
            });


            l.addView(tv);

        }


        listDialog.show();

    }

    @Override
    public void onBackPressed() {
        // Same save sequence as the back button: resume position for the active mode, then the
        // session totals.
        if (isBeiSong) {
            User u = SpSaveData.getUser(PagerActivity.this);
            u.setBeiTi(adapter.getIndex());
            SpSaveData.setUser(u, PagerActivity.this);
        }
        if (isSunXu) {
            User u = SpSaveData.getUser(PagerActivity.this);
            u.setSunXu(adapter.getIndex());
            SpSaveData.setUser(u, PagerActivity.this);
        }
        setLoginParams();
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // timeDown exists only for type 1012; stopping it here keeps the countdown from running
        // after the activity is destroyed.
        if (timeDown != null)
            timeDown.stop();
        super.onDestroy();
    }

    /**
     * 考试统计
     */
    private void testTongJi() {
        // Correct counts per type. This runs both from the submit dialog and when the timer sends
        // -1, and ends the countdown.
        if (timeDown != null)
            timeDown.stop();
        // These are the adapter's correct counts per kind, unlike isOkNow, which shows the
        // answered counts.
        int danNum = adapter.getDanNum();
        int duoNum = adapter.getDuoNum();
        int panNum = adapter.getPanNum();
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.test_tong_ji);
        // Only 关闭 ends it, and with it the activity, so the exam is not submitted twice.
        dialog.setCancelable(false);
        TextView dan = (TextView) dialog.findViewById(R.id.dan);
        dan.setText("单选题（共20题），答对" + danNum + "题");
        TextView duo = (TextView) dialog.findViewById(R.id.duo);
        duo.setText("多选题（共20题），答对" + duoNum + "题");
        TextView pan = (TextView) dialog.findViewById(R.id.pan);
        pan.setText("判断题（共20题），答对" + panNum + "题");
        TextView fen = (TextView) dialog.findViewById(R.id.fen);
        // Weights are 1 point for dan and 2 points each for duo and pan. Example: 15, 10 and 12
        // correct gives 15 + 20 + 24 = 59.
        int fenNum = danNum * 1 + duoNum * 2 + panNum * 2;
        fen.setText("本次考试结束，你得分为：" + (fenNum) + "分");


        // The stored best score is replaced when none is recorded yet (0) or this score is higher.
        if (SpSaveData.getTestMax(this) == 0 || fenNum > SpSaveData.getTestMax(this)) {
            SpSaveData.setTestMax(this, fenNum);
        }

        dialog.show();

        // Passes the score as a string to VolleyPostRep.textSell, right after the result dialog is
        // shown.
        VolleyPostRep v = new VolleyPostRep();
        v.textSell(fenNum + "", this);
        TextView over = (TextView) dialog.findViewById(R.id.quxiao);
        over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();

            }
        });

    }

    /**
     * 考试时交卷
     */
    public void isOkNow() {
        // Answered counts per kind, used both for the summary lines and for the unanswered figure
        // below.
        int danNum = adapter.getDanDown();
        int duoNum = adapter.getDuoDown();
        int panNum = adapter.getPanDown();
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.is_ok_now_item);
        TextView dan = (TextView) dialog.findViewById(R.id.dan);
        dan.setText("单选题（共20题），做了" + danNum + "题");
        TextView duo = (TextView) dialog.findViewById(R.id.duo);
        duo.setText("多选题（共20题），做了" + duoNum + "题");
        TextView pan = (TextView) dialog.findViewById(R.id.pan);
        pan.setText("判断题（共20题），做了" + panNum + "题");
        TextView fen = (TextView) dialog.findViewById(R.id.fen);
        // Unanswered count is the total pages minus the answered counts. Example: 9 pages with 3, 3
        // and 2 answered leaves 1.
        int fenNum = adapter.getCount() - danNum - duoNum - panNum;
        fen.setText("你还有" + (fenNum) + "题未做，是否交卷？");


        dialog.show();

        TextView over = (TextView) dialog.findViewById(R.id.quxiao);
        over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Confirming runs testTongJi, which stops the timer and shows the result dialog; 取消 above
        // just closes this dialog and the exam goes on.
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testTongJi();
                dialog.dismiss();

            }
        });
    }
}
