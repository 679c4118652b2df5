/*
 * Runs a timed exam over questions loaded from TitleDao, shown one per page in a MyViewPager
 * through TestAdapterTwo. A TimeDown countdown, set from the login data's test time, updates the
 * clock on each tick and submits the exam when it signals time-up. An expandable menu offers a
 * question grid, submission, and adding or removing a favourite. Both ways of submitting end in
 * testTongJi, which stops the clock, sets isJiaojuna, shows the score, keeps the best score and
 * posts it; after that the grid colours answers right or wrong.
 */
package com.norvefen.lxl.znytesttwo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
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
import com.norvefen.lxl.mylibrary.Expand.ExpandableItem;
import com.norvefen.lxl.mylibrary.Expand.ExpandableSelector;
import com.norvefen.lxl.mylibrary.Expand.ExpandableSelectorListener;
import com.norvefen.lxl.mylibrary.Expand.OnExpandableItemClickListener;
import com.norvefen.lxl.mylibrary.FlowLayout;
import com.norvefen.lxl.mylibrary.MyViewPager;
import com.norvefen.lxl.znytesttwo.mAdapter.TestAdapterTwo;
import com.norvefen.lxl.znytesttwo.mBean.LoginData;
import com.norvefen.lxl.znytesttwo.mBean.TestTongji;
import com.norvefen.lxl.znytesttwo.mBean.Topic;
import com.norvefen.lxl.znytesttwo.mUtil.PublicMethod;
import com.norvefen.lxl.znytesttwo.mUtil.SpSaveData;
import com.norvefen.lxl.znytesttwo.mUtil.TimeDown;
import com.norvefen.lxl.znytesttwo.mUtil.VolleyPostRep;
import com.norvefen.lxl.znytesttwo.spl.TitleDao;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TestActivity extends Activity implements ViewPager.OnPageChangeListener{

    @ViewInject(R.id.test)
    private MyViewPager pager;
    @ViewInject(R.id.es_icons)
    private ExpandableSelector iconsExpandableSelector;
    @ViewInject(R.id.mm)
    TextView mm;
    @ViewInject(R.id.ss)
    TextView ss;

    /**
     * Null when no questions were loaded, since the activity then finishes without creating it;
     * the menu, the tally and the result code all read from it.
     */
    private TestAdapterTwo adapter;
    /**
     * Held so the tag click handlers can dismiss it; each grid request builds a new dialog.
     */
    private Dialog listDialog;
    /**
     * Questions in pager order; the grid tag at position i jumps to page i.
     */
    private List<Topic> list;
    private Dialog beisongDialog;
    private TimeDown timeDown;

    /**
     * Set once the result is shown, after 交卷 or time-up. Navigation then switches to right/wrong
     * colouring, and the flag is passed to the adapter.
     */
    public boolean isJiaojuna = false;

    public boolean isJiaojuna() {
        return isJiaojuna;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window calls must come before setContentView, because requesting a window feature
        // after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        setContentView(R.layout.activity_test);
        ViewUtils.inject(this);

        // Menu order fixes the indices used by the click switch: 0 is the icon-only toggle, 1 the
        // grid, 2 submission, 3 favourite, 4 unfavourite.
        List<ExpandableItem> expandableItems = new ArrayList<>();
        ExpandableItem firstExpandableItem = new ExpandableItem();
        firstExpandableItem.setResourceId(R.mipmap.lb);
        expandableItems.add(firstExpandableItem);

        ExpandableItem secondExpandableItem = new ExpandableItem(R.mipmap.list,"导航");
        expandableItems.add(secondExpandableItem);

        ExpandableItem thirdExpandableItem = new ExpandableItem(R.mipmap.jiaojuan,"交卷");
        expandableItems.add(thirdExpandableItem);

        ExpandableItem fouthExpandableItem = new ExpandableItem(R.mipmap.like,"收藏");
        expandableItems.add(fouthExpandableItem);

        ExpandableItem fifthExpandableItem = new ExpandableItem(R.mipmap.delete, "取消");
        expandableItems.add(fifthExpandableItem);

        iconsExpandableSelector.showExpandableItems(expandableItems);
        iconsExpandableSelector.setOnExpandableItemClickListener(new OnExpandableItemClickListener() {
            @Override
            public void onExpandableItemClickListener(int index, View view) {
                // Index 0 has no case in the switch; like every other index it then reaches the
                // collapse and icon reset after the switch.
                if (index == 0) {
                    if(iconsExpandableSelector.isExpanded()) {
                        iconsExpandableSelector.collapse();
                        updateIconsFirstButtonResource(R.mipmap.lb);
                    }
                }
                switch (index){
                    case 1:
                        // After submission the grid shows right and wrong answers; before it, only
                        // which questions have an answer.
                        if(isJiaojuna){
                            listNum();
                        }else{
                            listNumTwo();
                        }
                        break;
                    case 2:
                        isOkNow();
                        break;
                    case 3:
                        TitleDao titleDao = new TitleDao(TestActivity.this);
                        // The in-memory flag and the pager refresh follow only when the DAO
                        // reports success; otherwise nothing is shown.
                        if(titleDao.shouChang(adapter.getT(), true)){
                            adapter.getT().setIsShouchang(true);
                            Toast.makeText(TestActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 4:
                        TitleDao titleDao1 = new TitleDao(TestActivity.this);
                        // Same as case 3 with false, clearing the favourite.
                        if(titleDao1.shouChang(adapter.getT(), false)){
                            adapter.getT().setIsShouchang(false);
                            Toast.makeText(TestActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
                iconsExpandableSelector.collapse();
                updateIconsFirstButtonResource(R.mipmap.lb);
            }
        });
        iconsExpandableSelector.setExpandableSelectorListener(new ExpandableSelectorListener() {
            @Override
            public void onExpand() {
                // Expanding resets the first item to the same lb image used when collapsed.
                updateIconsFirstButtonResource(R.mipmap.lb);
            }

            @Override
            public void onCollapse() {

            }

            @Override
            public void onExpanded() {

            }

            @Override
            public void onCollapsed() {

            }
        });

        init();
    }

    private void init() {
        TitleDao dao = new TitleDao(this);
        // dao.test() may return null or an empty list; both are handled below.
        list = dao.test();

        Gson gson = new Gson();
        Type type = new TypeToken<LoginData>(){}.getType();
        LoginData loginData = gson.fromJson(SpSaveData.getSp_login(TestActivity.this), type);
        // The login record's test time is in minutes: 45 becomes 2700 seconds, and 0 falls back to
        // 3600, one hour.
        int yu = loginData.getTestTime() * 60;
        if(yu == 0){
            yu = 3600;
        }

        // TimeDown posts the remaining seconds in msg.obj. -1 means time is up: the result dialog
        // is shown and the exam counts as submitted. Otherwise 125 displays as "2:" and "5"; seconds are not zero-padded.
        timeDown = new TimeDown(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if((int)msg.obj == -1){
                    // Time-up submits with the current tally; testTongJi stops the countdown
                    // before anything else.
                    testTongJi(adapter.getTongji());
                }else{
                    int t = (int) msg.obj % 60;
                    int f = (int) msg.obj / 60;
                    mm.setText("正式考试剩余时间: "+String.valueOf(f)+":");
                    ss.setText(String.valueOf(t));
                }
            }
        }, yu);
        timeDown.start();

        // With no questions the activity closes. The countdown above has already been started by
        // this point; onDestroy stops it.
        if(list == null || list.size() == 0){
            list = new ArrayList<>();
            PublicMethod.cusToast(this, getString(R.string.notdata), Toast.LENGTH_SHORT);
            finish();
        }else{
            // The adapter receives the pager as well as the questions; the activity registers for
            // page changes, though its callbacks below are empty.
            adapter = new TestAdapterTwo(list, this, pager);
            pager.setAdapter(adapter);
            pager.setOnPageChangeListener(this);
            pager.setCanScorll(true);
        }
    }

    /**
     * Replaces item 0 with a new icon-only item; every caller here passes lb, so the toggle shows
     * the same image open or closed.
     */
    private void updateIconsFirstButtonResource(int resourceId) {
        ExpandableItem firstExpandableItem = new ExpandableItem();
        firstExpandableItem.setResourceId(resourceId);
        iconsExpandableSelector.updateExpandableItem(0, firstExpandableItem);
    }

    /**
     * Builds the post-submission grid: a bottom-anchored dialog as wide as the display and 1200
     * pixels tall, with one tag per question placed in a group by type. S goes to flow_dan, M to
     * flow_duo, P to flow_pan and any other type to flow_zhuguan. Tapping a tag jumps to that page
     * and closes the dialog.
     */
    private void listNum(){
        listDialog = new Dialog(this, R.style.Dialog_Fullscreen);
        listDialog.setContentView(R.layout.list_num_item);
        listDialog.setCanceledOnTouchOutside(true);

        Window window = listDialog.getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams params = listDialog.getWindow().getAttributes();
        params.width = d.getWidth();
        params.height = 1200;
        listDialog.getWindow().setAttributes(params);

        FlowLayout flow_dan = (FlowLayout) listDialog.findViewById(R.id.flow_dan);
        FlowLayout flow_duo = (FlowLayout) listDialog.findViewById(R.id.flow_duo);
        FlowLayout flow_pan = (FlowLayout) listDialog.findViewById(R.id.flow_pan);
        FlowLayout flow_zhuguan = (FlowLayout) listDialog.findViewById(R.id.flow_zhuguan);

        LayoutInflater mInflater = LayoutInflater.from(this);
        for(int i=0;i<list.size();i++){
            FlowLayout flow;
            switch (list.get(i).getType()){
                case "S":
                    flow = flow_dan;
                    break;
                case "M":
                    flow = flow_duo;
                    break;
                case "P":
                    flow = flow_pan;
                    break;
                default:
                    flow = flow_zhuguan;
                    break;
            }
            final TextView tv = (TextView) mInflater.inflate(R.layout.flow_item_tag, flow, false);
            // Numbers are 1-based and padded to three digits: i 0 shows 001, i 9 shows 010, i 99
            // shows 100, and from i 999 on the number is longer.
            if(i < 9){
                tv.setText("00"+(i+1));
            }else if(i < 99) {
                tv.setText("0" + (i + 1));
            }else if(i >= 99){
                tv.setText(""+(i+1));
            }
            final int index = i;
            // An answer equal to the key gets the right tag and any other given answer gets the
            // wrong tag; unanswered questions keep the layout's default background.
            if(list.get(i).getMyAnswer() != null && list.get(i).getMyAnswer().equals(list.get(i).getAnswer())){
                tv.setBackgroundResource(R.drawable.flow_tag_right);
            }else if(list.get(i).getMyAnswer() != null && !list.get(i).getMyAnswer().equals(list.get(i).getAnswer())){
                tv.setBackgroundResource(R.drawable.flow_tag_wrong);
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // index is a final copy of i, so each tag keeps its own page.
                    pager.setCurrentItem(index);
                    listDialog.dismiss();
                }
            });
            flow.addView(tv);
        }

        listDialog.show();
    }

    /**
     * Pre-submission grid with the same dialog and numbering as listNum. Types other than S, M and
     * P join flow_dan, so flow_zhuguan is never filled here. Every answered question gets the
     * right tag whatever its answer, so the grid shows progress without revealing correctness.
     */
    private void listNumTwo(){
        listDialog = new Dialog(this, R.style.Dialog_Fullscreen);
        listDialog.setContentView(R.layout.list_num_item);
        listDialog.setCanceledOnTouchOutside(true);

        Window window = listDialog.getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams params = listDialog.getWindow().getAttributes();
        params.width = d.getWidth();
        params.height = 1200;
        listDialog.getWindow().setAttributes(params);

        FlowLayout flow_dan = (FlowLayout) listDialog.findViewById(R.id.flow_dan);
        FlowLayout flow_duo = (FlowLayout) listDialog.findViewById(R.id.flow_duo);
        FlowLayout flow_pan = (FlowLayout) listDialog.findViewById(R.id.flow_pan);

        LayoutInflater mInflater = LayoutInflater.from(this);
        for(int i=0;i<list.size();i++){
            FlowLayout flow;
            switch (list.get(i).getType()){
                case "S":
                    flow = flow_dan;
                    break;
                case "M":
                    flow = flow_duo;
                    break;
                case "P":
                    flow = flow_pan;
                    break;
                default:
                    flow = flow_dan;
                    break;
            }
            final TextView tv = (TextView) mInflater.inflate(R.layout.flow_item_tag, flow, false);
            if(i < 9){
                tv.setText("00"+(i+1));
            }else if(i < 99) {
                tv.setText("0" + (i + 1));
            }else if(i >= 99){
                tv.setText(""+(i+1));
            }
            final int index = i;
            if(list.get(i).getMyAnswer() != null){
                tv.setBackgroundResource(R.drawable.flow_tag_right);
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pager.setCurrentItem(index);
                    listDialog.dismiss();
                }
            });
            flow.addView(tv);
        }

        listDialog.show();
    }

    /**
     * Asks for confirmation before submitting, reporting how many single, multiple and true-false
     * questions have answers.
     */
    public void isOkNow(){
        // A submitted exam is not submitted again.
        if(isJiaojuna) return;
        final TestTongji testTongji = adapter.getTongji();

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.is_ok_now_item);

        TextView dan = (TextView) dialog.findViewById(R.id.dan);
        dan.setText("单选题（共20题），做了"+testTongji.getDan()+"题");

        TextView duo = (TextView) dialog.findViewById(R.id.duo);
        duo.setText("多选题（共20题），做了"+testTongji.getDuo()+"题");

        TextView pan = (TextView) dialog.findViewById(R.id.pan);
        pan.setText("判断题（共20题），做了"+testTongji.getPan()+"题");

        TextView fen = (TextView) dialog.findViewById(R.id.fen);
        // The unanswered count is the page count minus the three answered counts: 60 pages with
        // 18, 15 and 20 answered leaves 7.
        int fenNum = adapter.getCount() - testTongji.getDan() - testTongji.getDuo() - testTongji.getPan();
        fen.setText("你还有"+fenNum+"题未做，是否交卷？");

        dialog.show();
        TextView over = (TextView) dialog.findViewById(R.id.quxiao);
        over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        TextView ok = (TextView) dialog.findViewById(R.id.ok);

        // Confirming submits with the tally taken when the dialog opened, then closes it.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                testTongJi(testTongji);

                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the result and marks the exam submitted; stopping the countdown first keeps a later
     * time-up from calling this again.
     */
    private void testTongJi(TestTongji t){
        timeDown.stop();
        // Showing the result submits the exam, by 交卷 or time-up: later navigation reveals correct
        // and wrong answers.
        isJiaojuna = true;
        adapter.setIsJiaoJuna(true);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.test_tong_ji);

        TextView dan = (TextView) dialog.findViewById(R.id.dan);
        dan.setText("单选题（共20题），答对"+t.getDanRight()+"题");

        TextView duo = (TextView) dialog.findViewById(R.id.duo);
        duo.setText("多选题（共20题），答对"+t.getDuoRight()+"题");

        TextView pan = (TextView) dialog.findViewById(R.id.pan);
        pan.setText("判断题（共20题），答对"+t.getPanRight()+"题");

        TextView fen = (TextView) dialog.findViewById(R.id.fen);

        int n = t.getFen();

        fen.setText("本次考试结束，你得分为："+n+"分");

        // A stored best of 0 counts as none. With a best of 80, a score of 85 replaces it and 70
        // leaves it; a score of 0 over a best of 0 writes 0 again.
        if(SpSaveData.getTestMax(this) == 0 || n > SpSaveData.getTestMax(this)){
            SpSaveData.setTestMax(this, n);
        }

        dialog.show();

        // Sends the score as a string when results are shown, whether by submission or by time
        // running out; the countdown is stopped above, so only once.
        new VolleyPostRep().textSell(n+"", this);

        // Closing only dismisses the dialog; the exam stays submitted and the pager stays open.
        TextView over = (TextView) dialog.findViewById(R.id.quxiao);
        over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Without this the countdown's handler would keep receiving ticks after the activity is
        // gone.
        timeDown.stop();
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
