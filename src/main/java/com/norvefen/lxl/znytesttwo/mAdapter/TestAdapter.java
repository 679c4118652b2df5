/*
 * Supplies the pages of a quiz pager, one page per Topic in the list, with a layout chosen by the
 * topic's type code: P gives a true/false page, S single choice, M multiple choice, and any other
 * code a page that reveals the answer. instantiateItem calls the matching builder, which adds its
 * view to the container itself, then fills the shared header fields and the optional image.
 * Answers are written back into the Topic objects, so a page that is destroyed and rebuilt shows
 * the stored answer again. The adapter also keeps counters of answered and correct topics for each
 * choice type, and the builders lock and unlock swiping on the shared MyViewPager through
 * setCanScorll.
 */
package com.norvefen.lxl.znytesttwo.mAdapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvefen.lxl.mylibrary.MyViewPager;
import com.norvefen.lxl.znytesttwo.R;
import com.norvefen.lxl.znytesttwo.mBean.Topic;
import com.norvefen.lxl.znytesttwo.mUtil.UrlUtil;
import com.norvefen.lxl.znytesttwo.spl.TitleDao;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TestAdapter extends PagerAdapter {
    /**
     * Topics in page order, where the page position is the list index; the user's answers are
     * stored back into these objects.
     */
    private List<Topic> list;
    private final Context context;
    /**
     * The pager that shows these pages; getT reads its current item and the builders toggle its
     * swipe lock.
     */
    private MyViewPager pager;
    private boolean initialized = true;
    /**
     * Only ever grows, because instantiateItem assigns it only for a larger position; see
     * instantiateItem for how it is set.
     */
    private int index = 0;
    /**
     * Count of correct single-choice answers, increased in textClick.
     */
    private int danNum = 0;
    /**
     * Count of correct multiple-choice answers, increased when OK is accepted.
     */
    private int duoNum = 0;
    /**
     * Count of correct true/false answers.
     */
    private int panNum = 0;
    /**
     * Count of single-choice topics answered. The isAnswer guard limits it to one per topic.
     */
    private int danDown=0;
    /**
     * Count of accepted multiple-choice submissions.
     */
    private int duoDown=0;
    /**
     * Callers read these counters after the user answers; this class never resets them.
     */
    public int getDanDown() {
        return danDown;
    }

    public int getDuoDown() {
        return duoDown;
    }

    public int getPanDown() {
        return panDown;
    }

    /**
     * Count of true/false taps accepted, right or wrong.
     */
    private int panDown=0;

    public int getDanNum() {
        return danNum;
    }

    public int getDuoNum() {
        return duoNum;
    }

    public int getPanNum() {
        return panNum;
    }

    /**
     * Returns the topic of the page on screen.
     */
    public Topic getT() {
        // The pager's current item is used as the list index, so the pager given to the
        // constructor must be the one showing this adapter.
        return list.get(pager.getCurrentItem());
    }

    //获取的上一题
    public int getIndex() {
        // Holds one less than the highest position above 1 built so far, or 0 until page 2 is
        // built. The pager builds neighbouring pages ahead, so this value can run ahead of the
        // visible page.
        return index;
    }

    public TestAdapter(List<Topic> list, Context context, MyViewPager pager) {
        // The list is kept, not copied, so answers written into its topics are visible to whoever
        // holds the same list.
        this.list = list;
        this.context = context;
        this.pager = pager;
    }

    @Override
    public int getCount() {
        return list.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each builder returns the page view itself as the key object, so an identity check is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page view that the builder added, so it is removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Marking every page as gone makes notifyDataSetChanged destroy and rebuild all live
        // pages, which then read their answers from the topics again.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Topic t = list.get(position);
        /**
         * 判断是否是下一题
         */
        if (position > index) {
            // Example: building position 5 while index is 2 sets index to 4. Building position 1
            // while index is 0 passes the first test but not this one, so index stays 0.
            if (position > 1)
                index = position - 1;
        }
        View view;
        // Codes are matched exactly. F, B, Q, K and any unknown code all get the reveal-answer
        // page, and a null type would throw NullPointerException in this string switch.
        switch (t.getType()) {
            case "P":
                view = judge(container, position, t);
                break;
            case "S":
                view = sign(container, position, t);
                break;
            case "M":
                view = duo(container, position, t);
                break;
            case "F":
            case "B":
            case "Q":
            case "K":
                view = fillblanks(container, position, t);
                break;
            default:
                view = fillblanks(container, position, t);
                break;
        }
        // All four layouts must contain the ids looked up below, because the results are used
        // without null checks.
        TextView shouchang = (TextView) view.findViewById(R.id.shouchang);
        shouchang.setText(t.isShouchang() ? context.getString(R.string.isShouChang) : context.getString(R.string.noShouChang));
        TextView textView1 = (TextView) view.findViewById(R.id.title);
        // The problem text is prefixed with ten spaces.
        textView1.setText("          " + t.getProblem());
        TextView type = (TextView) view.findViewById(R.id.type);
        type.setText(t.getTypeName(context));
        TextView title_num = (TextView) view.findViewById(R.id.title_num);
        // Example: position 4 in a list of 20 topics shows 5/20.
        title_num.setText((position + 1) + "/" + list.size());
        TextView answer = (TextView) view.findViewById(R.id.answer);
        TextView analysis = (TextView) view.findViewById(R.id.analysis);
        answer.setText("正确答案：" + t.getAnswer());
        // Provenance and analysis are joined with no separator.
        analysis.setText("答案解析：" + t.getProvenance() + t.getAnalysis());
        ImageView img = (ImageView) view.findViewById(R.id.img);
        // Without an image path the ImageView keeps what the layout gives it.
        if (t.getImgsrc() != null && t.getImgsrc().length() > 0) {
            // The topic's relative image path is appended to a fixed server base path.
            String photo_url = "http://203.0.113.10:8080/education_resources/" +t.getImgsrc();
            ImageLoader.getInstance().displayImage(photo_url, img, UrlUtil.mImageOptionsUserPic);
        }
        // The builder has already added the view to the container, so it is not added again here.
        return view;
    }

    private View duo(ViewGroup container, int position, final Topic t) {
        // The selection flags (A to E) and the buffer belong to this page; the pager builds
        // neighbouring pages ahead, so they cannot be shared.
        final StringBuffer sb = new StringBuffer();
        // Indexes 0 to 4 stand for options A to E.
        final boolean[] selected = new boolean[5];
        View view = LayoutInflater.from(context).inflate(R.layout.duo_item, null);
        final LinearLayout lin = (LinearLayout) view.findViewById(R.id.answer_lin);
        final TextView a = (TextView) view.findViewById(R.id.text2);
        final TextView b = (TextView) view.findViewById(R.id.text3);
        final TextView c = (TextView) view.findViewById(R.id.text4);
        final TextView d = (TextView) view.findViewById(R.id.text5);
        final TextView e = (TextView) view.findViewById(R.id.text6);
        final TextView ok = (TextView) view.findViewById(R.id.ok);
        // The answer panel stays hidden unless duoShowMyAnswer finds a stored answer.
        lin.setVisibility(View.GONE);
        try {
            // Options come as a JSON object keyed A to E, and a missing, null or empty entry hides
            // that option. If parsing fails, the trace is printed and the options keep their
            // layout text, but the click handlers below are still attached.
            JSONObject j = new JSONObject(t.getOption());
            if (!j.isNull("A") && j.getString("A").length() > 0) {
                a.setText("A:" + j.getString("A"));
            } else {
                a.setVisibility(View.GONE);
            }
            if (!j.isNull("B") && j.getString("B").length() > 0) {
                b.setText("B:" + j.getString("B"));
            } else {
                b.setVisibility(View.GONE);
            }
            if (!j.isNull("C") && j.getString("C").length() > 0) {
                c.setText("C:" + j.getString("C"));
            } else {
                c.setVisibility(View.GONE);
            }
            if (!j.isNull("D") && j.getString("D").length() > 0) {
                d.setText("D:" + j.getString("D"));
            } else {
                d.setVisibility(View.GONE);
            }
            if (!j.isNull("E") && j.getString("E").length() > 0) {
                e.setText("E:" + j.getString("E"));
            } else {
                e.setVisibility(View.GONE);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Restores the panel and colours when the topic was answered before, for example after the
        // page was destroyed and rebuilt.
        duoShowMyAnswer(t, lin, a, b, c, d, e,ok);
        // Each option toggles its flag and colour only while no answer is stored, so the colours
        // set by duoShowMyAnswer stay once the topic is answered.
        a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (t.getMyAnswer() == null) {
                    selected[0] = !selected[0];
                    if (selected[0]) {
                        a.setTextColor(context.getResources().getColor(R.color.green));
                    } else {
                        a.setTextColor(context.getResources().getColor(R.color.text_color));
                    }
                }
            }
        });
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (t.getMyAnswer() == null) {
                    selected[1] = !selected[1];
                    if (selected[1]) {
                        b.setTextColor(context.getResources().getColor(R.color.green));
                    } else {
                        b.setTextColor(context.getResources().getColor(R.color.text_color));
                    }
                }
            }
        });
        c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (t.getMyAnswer() == null) {
                    selected[2] = !selected[2];
                    if (selected[2]) {
                        c.setTextColor(context.getResources().getColor(R.color.green));
                    } else {
                        c.setTextColor(context.getResources().getColor(R.color.text_color));
                    }
                }
            }
        });
        d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (t.getMyAnswer() == null) {
                    selected[3] = !selected[3];
                    if (selected[3]) {
                        d.setTextColor(context.getResources().getColor(R.color.green));
                    } else {
                        d.setTextColor(context.getResources().getColor(R.color.text_color));
                    }
                }
            }
        });
        e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (t.getMyAnswer() == null) {
                    selected[4] = !selected[4];
                    if (selected[4]) {
                        e.setTextColor(context.getResources().getColor(R.color.green));
                    } else {
                        e.setTextColor(context.getResources().getColor(R.color.text_color));
                    }
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Letters go in the fixed order A to E whatever the tap order, so tapping C
                    // and then A gives AC. The topic's answer must use the same ordering for the
                    // exact equals check below to succeed.
                    if (selected[0]) {
                        sb.append("A");
                    }
                    if (selected[1]) {
                        sb.append("B");
                    }
                    if (selected[2]) {
                        sb.append("C");
                    }
                    if (selected[3]) {
                        sb.append("D");
                    }
                    if (selected[4]) {
                        sb.append("E");
                    }
                    // With nothing selected the buffer stays empty, so a later press starts from a
                    // clean buffer.
                    if (sb.toString().length() == 0) {
                        Toast.makeText(context, context.getString(R.string.nocheck), Toast.LENGTH_SHORT).show();
                    } else {
                        t.setMyAnswer(sb.toString());
                        // duoShowMyAnswer hides OK right after, which limits this count to one per
                        // built page.
                        duoDown++;
                        pager.setCanScorll(true);
                        if (t.getMyAnswer().equals(t.getAnswer())) {
                            duoNum++;
                        }
                        // Running it again with the new answer shows the panel, hides OK and
                        // colours the chosen letters.
                        duoShowMyAnswer(t, lin, a, b, c, d, e,ok);
                    }
            }
        });
        container.addView(view);
        return view;
    }

    /**
     * Runs both when the page is built and after OK. A stored answer that matches exactly is
     * coloured green; a non-matching one is passed to TitleDao.cuoTi and coloured red.
     */
    private void duoShowMyAnswer(Topic t, LinearLayout lin, TextView a, TextView b, TextView c, TextView d, TextView e,TextView ok) {
        // Each letter is checked with indexOf, so an answer of ACD colours A, C and D. Only chosen
        // letters are coloured, and a null answer leaves the page unchanged.
        String myAnswer = t.getMyAnswer();
        if (t.getMyAnswer() != null && t.getMyAnswer().equals(t.getAnswer())) {
            lin.setVisibility(View.VISIBLE);
            ok.setVisibility(View.GONE);
            if (myAnswer.indexOf("A") != -1) {
                a.setTextColor(context.getResources().getColor(R.color.green));
            }
            if (myAnswer.indexOf("B") != -1) {
                b.setTextColor(context.getResources().getColor(R.color.green));
            }
            if (myAnswer.indexOf("C") != -1) {
                c.setTextColor(context.getResources().getColor(R.color.green));
            }
            if (myAnswer.indexOf("D") != -1) {
                d.setTextColor(context.getResources().getColor(R.color.green));
            }
            if (myAnswer.indexOf("E") != -1) {
                e.setTextColor(context.getResources().getColor(R.color.green));
            }
        } else if (t.getMyAnswer() != null && !t.getMyAnswer().equals(t.getAnswer())) {
            lin.setVisibility(View.VISIBLE);
            // This runs on every build of a page whose stored answer is wrong, not only right
            // after OK is pressed.
            new TitleDao(context).cuoTi(t);
            ok.setVisibility(View.GONE);
            if (myAnswer.indexOf("A") != -1) {
                a.setTextColor(context.getResources().getColor(R.color.red));
            }
            if (myAnswer.indexOf("B") != -1) {
                b.setTextColor(context.getResources().getColor(R.color.red));
            }
            if (myAnswer.indexOf("C") != -1) {
                c.setTextColor(context.getResources().getColor(R.color.red));
            }
            if (myAnswer.indexOf("D") != -1) {
                d.setTextColor(context.getResources().getColor(R.color.red));
            }
            if (myAnswer.indexOf("E") != -1) {
                e.setTextColor(context.getResources().getColor(R.color.red));
            }
        }
    }

    private View fillblanks(ViewGroup container, int position, final Topic t) {
        View view = LayoutInflater.from(context).inflate(R.layout.text_layout_item, null);
        // Scrolling is locked while the previous topic has no stored answer. At position 0 the
        // check uses the current topic. Building page 3 checks list entry 2. An answer given on
        // any page lifts the lock.
        if ((position >= 1 && list.get(position - 1).getMyAnswer() == null)
                || (position == 0 && list.get(0).getMyAnswer() == null)) {
            pager.setCanScorll(false);
        } else {
            pager.setCanScorll(true);
        }
        final TextView see = (TextView) view.findViewById(R.id.see);
        final LinearLayout lin = (LinearLayout) view.findViewById(R.id.answer_lin);
        lin.setVisibility(View.GONE);
        // A topic that was already revealed shows its answer panel at once and disables the
        // button, so it cannot be revealed twice.
        if (t.getMyAnswer() != null) {
            lin.setVisibility(View.VISIBLE);
            see.setEnabled(false);
        }
        see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lin.setVisibility(View.VISIBLE);
                see.setEnabled(false);
                // Revealing stores the correct answer as the user's answer, so the topic counts as
                // answered for the next page's scroll lock, but no counter changes.
                t.setMyAnswer(t.getAnswer());
                // The message tells the user that the next question can be viewed after three
                // seconds.
                Toast.makeText(context, "三秒后可查看下一题", Toast.LENGTH_SHORT).show();
                // The button is disabled first, so each built page starts at most one timer.
                final Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        pager.setCanScorll(true);
                        timer.cancel();
                    }
                };
                // The task runs after 3000 ms on the Timer's own thread, not the main thread, and
                // then ends that thread.
                timer.schedule(timerTask, 3000);
            }
        });
        container.addView(view);
        return view;
    }

    private View judge(ViewGroup container, int position, final Topic t) {
        View view = LayoutInflater.from(context).inflate(R.layout.judge_item, null);
        final LinearLayout lin = (LinearLayout) view.findViewById(R.id.answer_lin);
        lin.setVisibility(View.GONE);
        final TextView right = (TextView) view.findViewById(R.id.right);
        final TextView wrong = (TextView) view.findViewById(R.id.wrong);
        final Button ok=(Button)view.findViewById(R.id.ok);
        //当前位置是否有答案
        if (t.getMyAnswer() != null) {
            if (t.getMyAnswer().equals(t.getAnswer())) {
                if (t.getMyAnswer().equals("错误")) {
                    wrong.setTextColor(context.getResources().getColor(R.color.green));
                    answer(wrong, lin, true);
                } else {
                    right.setTextColor(context.getResources().getColor(R.color.green));
                    answer(right, lin, true);
                }
            } else {
                if (t.getMyAnswer().equals("错误")) {
                    wrong.setTextColor(context.getResources().getColor(R.color.red));
                    answer(wrong, lin, false);
                } else {
                    right.setTextColor(context.getResources().getColor(R.color.red));
                    answer(right, lin, false);
                }
            }
        }
        // The answer stored is the view's own text, so a topic is judged correct only when its
        // answer equals the layout text of right or wrong.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both choices are made unclickable after one tap, so panDown and panNum count at
                // most once per built page. An answered topic keeps its first answer, also on a
                // rebuilt page.
                if (t.getMyAnswer() != null) return;
                ok.setEnabled(false);
                right.setClickable(false);
                wrong.setClickable(false);
                // Counted before the check, so panDown includes wrong answers while panNum counts
                // only matches.
                panDown++;
                // This unlocks swiping, which fillblanks may have locked when it built the
                // following page while this topic had no answer.
                pager.setCanScorll(true);
                t.setMyAnswer(right.getText().toString());
                if (t.getMyAnswer().equals(t.getAnswer())) {
                    answer(right, lin, true);
                    panNum++;
                } else {
                    // Only a wrong answer is passed to TitleDao.cuoTi.
                    new TitleDao(context).cuoTi(t);
                    answer(right, lin, false);
                }
            }
        });
        wrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (t.getMyAnswer() != null) return;
                ok.setEnabled(false);
                right.setClickable(false);
                wrong.setClickable(false);
                panDown++;
                pager.setCanScorll(true);
                t.setMyAnswer(wrong.getText().toString());
                if (t.getMyAnswer().equals(t.getAnswer())) {
                    answer(wrong, lin, true);
                    panNum++;
                } else {
                    new TitleDao(context).cuoTi(t);
                    answer(wrong, lin, false);
                }
            }
        });
        container.addView(view);
        return view;
    }

    private View sign(ViewGroup container, int position, final Topic t) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_viewpager, null);
        final LinearLayout lin = (LinearLayout) view.findViewById(R.id.answer_lin);
        // The four views stand for options A to D in order.
        final TextView textView2 = (TextView) view.findViewById(R.id.text2);
        final TextView textView3 = (TextView) view.findViewById(R.id.text3);
        final TextView textView4 = (TextView) view.findViewById(R.id.text4);
        final TextView textView5 = (TextView) view.findViewById(R.id.text5);
        lin.setVisibility(View.GONE);
        //设置选项
        try {
            JSONObject j = new JSONObject(t.getOption());
            // The handlers are attached only if the option JSON parses, because they sit inside
            // the try after the JSONObject constructor.
            textView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The guard is the topic's isAnswer flag, not its stored answer; textClick
                    // sets the flag, so each topic is counted once.
                    if (!t.isAnswer()) {
                        danDown++;
                        textClick(t, textView2, lin, "A");
                    }
                }
            });
            textView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!t.isAnswer()) {
                        danDown++;
                        textClick(t, textView3, lin, "B");
                    }
                }
            });
            textView4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!t.isAnswer()) {
                        danDown++;
                        textClick(t, textView4, lin, "C");
                    }
                }
            });
            textView5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!t.isAnswer()) {
                        danDown++;
                        textClick(t, textView5, lin, "D");
                    }
                }
            });
            if (!j.isNull("A") && j.getString("A").length() > 0) {
                textView2.setText("A:" + j.getString("A"));
            } else {
                textView2.setVisibility(View.GONE);
            }
            if (!j.isNull("B") && j.getString("B").length() > 0) {
                textView3.setText("B:" + j.getString("B"));
            } else {
                textView3.setVisibility(View.GONE);
            }
            if (!j.isNull("C") && j.getString("C").length() > 0) {
                textView4.setText("C:" + j.getString("C"));
            } else {
                textView4.setVisibility(View.GONE);
            }
            if (!j.isNull("D") && j.getString("D").length() > 0) {
                textView5.setText("D:" + j.getString("D"));
            } else {
                textView5.setVisibility(View.GONE);
            }
            // Restores a stored letter when the page is rebuilt; a value other than A to D colours
            // nothing.
            if (t.getMyAnswer() != null) {
                switch (t.getMyAnswer()) {
                    case "A":
                        answer(textView2, lin, t.getMyAnswer().equals(t.getAnswer()));
                        break;
                    case "B":
                        answer(textView3, lin, t.getMyAnswer().equals(t.getAnswer()));
                        break;
                    case "C":
                        answer(textView4, lin, t.getMyAnswer().equals(t.getAnswer()));
                        break;
                    case "D":
                        answer(textView5, lin, t.getMyAnswer().equals(t.getAnswer()));
                        break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        container.addView(view);
        return view;
    }

    private void textClick(Topic t, TextView textView, LinearLayout lin, String b) {
        // The letter is stored, the topic marked answered and swiping unlocked before the result
        // is judged.
        t.setMyAnswer(b);
        t.setIsAnswer(true);
        pager.setCanScorll(true);
        // The match is exact: B is right against an answer of B but wrong against b.
        boolean right = b.equals(t.getAnswer());
        if (!right) {
            new TitleDao(context).cuoTi(t);
        } else {
            // danNum grows only for type S topics; danDown is counted by the callers, not here.
            if (t.getType().equals("S"))
                danNum++;
        }
        answer(textView, lin, right);
    }

    private void answer(TextView textView, LinearLayout lin, boolean right) {
        // judge and sign both use this to show the answer panel and colour the chosen view green
        // when right and red when wrong.
        lin.setVisibility(View.VISIBLE);
        if (!right) {
            textView.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.green));
        }
    }

}
