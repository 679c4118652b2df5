/*
 * Builds one quiz page per Topic for a swipeable pager, picking a layout by the topic's type code,
 * and writes the user's answers back into those Topic objects. instantiateItem hands off to judge,
 * sign, duo or fillblanks, each of which inflates its layout, wires taps, restores any stored
 * answer and adds the view to the container. instantiateItem then fills the shared header, answer,
 * analysis and image fields. The adapter also drives the pager's scroll lock: fill-in pages set it
 * from whether earlier topics are answered, and every answer path lifts it. Per-type counters of
 * answers given and answers matching accumulate across pages for callers through the getters, and
 * wrong answers are handed to TitleDao.cuoTi.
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

/**
 * Pages are rebuilt from the Topic objects, so answers stored in them survive page destruction.
 * The counters live only in this adapter; no shown code resets them.
 */
public class MpagerAdapter extends PagerAdapter {
    private final Context context;

    /**
     * Positions map one to one onto this list; getCount returns its size, and each page reads its
     * topic by position.
     */
    private List<Topic> list;
    /**
     * Used for the current item in getT and for setCanScorll, which every page type toggles.
     */
    private MyViewPager pager;
    private boolean ready = true;
    /**
     * Tracks one less than the highest position built so far, once past position 1; see
     * instantiateItem.
     */
    private int index = 0;
    /**
     * danNum, duoNum and panNum count matching answers on "S", "M" and "P" pages. The three Down
     * fields below count answers given on those pages, matching or not.
     */
    private int danNum = 0;
    private int duoNum = 0;
    private int panNum = 0;
    private int danDown = 0;
    private int duoDown = 0;
    private int panDown = 0;

    public MpagerAdapter(List<Topic> list, Context context, MyViewPager pager) {
        this.list = list;
        this.context = context;
        this.pager = pager;
    }

    public int getDanDown() {
        return danDown;
    }

    public int getDuoDown() {
        return duoDown;
    }

    public int getPanDown() {
        return panDown;
    }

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
     * Returns the topic under the pager's current item; with an empty list, list.get throws
     * IndexOutOfBoundsException.
     */
    public Topic getT() {
        return list.get(pager.getCurrentItem());
    }

    /**
     * Value maintained in instantiateItem from the positions the pager asks for.
     */
    public int getIndex() {
        return index;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
        // pages always redraw from the current Topic state.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key object, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, which each builder added to the
        // container.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        // The page is built from the topic at position.
        final Topic t = list.get(position);
        // Raises index only, never lowers it. Example: with index 0, building position 3 sets it
        // to 2; a later build of position 2 leaves it at 2, and positions 0 and 1 never change it.
        if (position > index && position > 1) {
            index = position - 1;
        }

        View view = null;
        // Each builder adds its view to the container before returning it. "F", "B", "Q", "K" and
        // any unknown code all get the fill-in layout.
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
        // Every layout the builders inflate must contain the ids looked up below; a missing one
        // makes findViewById return null and the next call throws.
        final TextView shouchang = (TextView) view.findViewById(R.id.shouchang);
        // isShouchang picks the label text and background; the set state also forces white text.
        if (t.isShouchang()) {
            shouchang.setText("已收藏");
            shouchang.setBackgroundResource(R.drawable.flow_);
            shouchang.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            // The view is freshly inflated, so this branch keeps the layout's default text colour.
            shouchang.setText("未收藏");
            shouchang.setBackgroundResource(R.drawable.frame);
        }

        TextView textView = (TextView) view.findViewById(R.id.title);
        // The leading spaces indent the problem text inside the title view.
        textView.setText("          " + t.getProblem());
        TextView type = (TextView) view.findViewById(R.id.type);
        type.setText(t.getTypeName(context));
        TextView title_num = (TextView) view.findViewById(R.id.title_num);
        // One-based counter; position 0 in a list of 20 shows "1/20".
        title_num.setText((position + 1) + "/" + list.size());
        TextView answer = (TextView) view.findViewById(R.id.answer);
        TextView analysis = (TextView) view.findViewById(R.id.analysis);
        answer.setText("正确答案：" + t.getAnswer());
        // Provenance and analysis are joined with no separator between them.
        analysis.setText("答案解析：" + t.getProvenance() + t.getAnalysis());
        ImageView img = (ImageView) view.findViewById(R.id.img);
        // The image loads only when imgsrc is non-null and non-empty; the URL is a fixed server
        // prefix followed by imgsrc, and otherwise the ImageView keeps its layout content.
        if (t.getImgsrc() != null && t.getImgsrc().length() > 0) {
            String photo_url = "http://203.0.113.10:8080/education_resources/" + t.getImgsrc();
            ImageLoader.getInstance()
                    .displayImage(photo_url, img, UrlUtil.mImageOptionsUserPic);
        }
        return view;
    }

    /*多选*/
    private View duo(ViewGroup container, int position, final Topic t) {
        // The selection flags (A to E) and sb belong to this page; the pager builds neighbouring
        // pages ahead, so they cannot be shared.
        final StringBuffer sb = new StringBuffer();
        // Index 0 to 4 stands for options A to E; the flags live only as long as this page view.
        final boolean[] selected = new boolean[5];
        View view = LayoutInflater.from(context).inflate(R.layout.duo_item, null);
        LinearLayout lin = (LinearLayout) view.findViewById(R.id.answer_lin);
        final TextView a = (TextView) view.findViewById(R.id.text2);
        final TextView b = (TextView) view.findViewById(R.id.text3);
        final TextView c = (TextView) view.findViewById(R.id.text4);
        final TextView d = (TextView) view.findViewById(R.id.text5);
        final TextView e = (TextView) view.findViewById(R.id.text6);
        TextView ok = (TextView) view.findViewById(R.id.ok);
        // The answer panel stays hidden until a submission or a restored answer shows it.
        lin.setVisibility(View.GONE);


        String option = t.getOption();
        JSONObject j;
        try {
            // A null, missing or empty key hides that option's view; for example JSON with keys A
            // to D only hides e. On a JSONException the error is printed, all five views keep
            // their layout text, and the listeners below are still attached.
            j = new JSONObject(option);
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
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // Restores colours and the panel for a topic answered earlier; it does nothing while
        // getMyAnswer is null.
        duoShowMyAnswer(t, lin, a, b, c, d, e, ok);
        /*点击事件*/
        a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling works only before submission; once getMyAnswer is set, taps on options
                // are ignored.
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
                // Letters are appended in A to E order, so the stored answer is always sorted;
                // ticking C then A gives "AC", and getAnswer is compared against that exact
                // string.
                if (selected[0])
                    sb.append("A");
                if (selected[1])
                    sb.append("B");
                if (selected[2])
                    sb.append("C");
                if (selected[3])
                    sb.append("D");
                if (selected[4])
                    sb.append("E");
                // With no option ticked nothing is stored or counted, and only the toast is shown.
                if (sb.toString().length() == 0) {
                    Toast.makeText(context, context.getString(R.string.nocheck), Toast.LENGTH_SHORT).show();
                } else {
                    t.setMyAnswer(sb.toString());
                    // duoDown counts every accepted submission; duoNum below counts only exact
                    // matches.
                    duoDown++;
                    pager.setCanScorll(true);
                    if (t.getMyAnswer().equals(t.getAnswer())) {
                        duoNum++;
                    }
                    // Redraws with the stored answer, which hides the ok button so the topic
                    // cannot be submitted again from this view.
                    duoShowMyAnswer(t, lin, a, b, c, d, e, ok);
                }
            }
        });
        container.addView(view);
        return view;
    }

    /**
     * Colours only the letters contained in the stored answer: green for an exact match, red
     * otherwise. The correct letters of a wrong answer are not marked. Does nothing when no answer
     * is stored.
     */
    private void duoShowMyAnswer(Topic t, LinearLayout lin, TextView a, TextView b, TextView c, TextView d, TextView e, TextView ok) {
        String myAnswer = t.getMyAnswer();
        // Matching is exact string equality on the whole answer, so "AC" against a key of "ACD"
        // takes the wrong branch.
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
            // Runs on every call with a wrong answer, both right after submission and each time an
            // answered page is rebuilt.
            TitleDao titleDao = new TitleDao(context);
            titleDao.cuoTi(t);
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


    /**
     * Fill-in page: the user reveals the stored answer instead of entering one, and that reveal
     * counts as answering.
     */
    private View fillblanks(ViewGroup container, int position, final Topic t) {
        View view = LayoutInflater.from(context).inflate(R.layout.text_layout_item, null);

        // Paging is locked while the previous topic, or the first at position 0, has no answer.
        // Only fill-in pages set this lock; an answer given on any page lifts it.
        if ((position >= 1 && list.get(position - 1).getMyAnswer() == null) ||
                (position == 0 && list.get(0).getMyAnswer() == null)) {
            pager.setCanScorll(false);
        } else {
            pager.setCanScorll(true);
        }
        final TextView see = (TextView) view.findViewById(R.id.see);
        final LinearLayout lin = (LinearLayout) view.findViewById(R.id.answer_lin);
        lin.setVisibility(View.GONE);
        // An already answered topic shows its panel at once, and the reveal button is disabled.
        if (t.getMyAnswer() != null) {
            lin.setVisibility(View.VISIBLE);
            see.setEnabled(false);
        }

        see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lin.setVisibility(View.VISIBLE);
                see.setEnabled(false);
                // Storing the correct answer marks the topic answered, so building the next
                // fill-in page no longer locks paging. No counter changes here.
                t.setMyAnswer(t.getAnswer());
                Toast.makeText(context, "三秒后可查看下一题", Toast.LENGTH_SHORT).show();
                // Paging is re-enabled 3000 ms after the tap, not at once. The timer then ends its
                // thread.
                final Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        pager.setCanScorll(true);
                        timer.cancel();
                    }
                };
                // The unlock runs on the Timer's own background thread 3000 ms later; cancel
                // inside the task stops that timer after its single run.
                timer.schedule(timerTask, 3000);
            }
        });

        container.addView(view);
        return view;
    }

    /*判断题*/
    private View judge(final ViewGroup container, final int position, final Topic t) {
        // Two-choice page whose stored answer is the text of the tapped view; a correct stored
        // answer colours that choice green, a wrong one red.
        View view = LayoutInflater.from(context).inflate(R.layout.judge_item, null);
        final LinearLayout lin = (LinearLayout) view.findViewById(R.id.answer_lin);
        lin.setVisibility(View.GONE);
        final TextView right = (TextView) view.findViewById(R.id.right);
        final TextView wrong = (TextView) view.findViewById(R.id.wrong);
        final Button ok = (Button) view.findViewById(R.id.ok);
        // Restoring a stored answer disables both choices and the ok button and shows the panel.
        if (t.getMyAnswer() != null) {
            ok.setEnabled(false);
            right.setClickable(false);
            wrong.setClickable(false);
            lin.setVisibility(View.VISIBLE);
            if (t.getMyAnswer().equals(t.getAnswer())) {
                // The stored answer is the tapped view's text, so this literal must equal the
                // wrong view's label for restoration to colour that view; any other stored text
                // colours the right view.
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


        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both choices are disabled on tap, so this page view takes one answer. panDown
                // counts the answer and panNum counts it only when it matches. An answered topic
                // keeps its first answer, also on a rebuilt page.
                if (t.getMyAnswer() != null) return;
                ok.setEnabled(false);
                right.setClickable(false);
                wrong.setClickable(false);
                panDown++;
                pager.setCanScorll(true);
                // Because the view's text is stored, getAnswer has to hold the same label text for
                // a match and for panNum to count it.
                t.setMyAnswer(right.getText().toString());
                if (t.getMyAnswer().equals(t.getAnswer())) {
                    answer(right, lin, true);
                    panNum++;
                } else {
                    new TitleDao(context).cuoTi(t);
                    answer(right, lin, false);
                }


            }
        });
        wrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the right choice: one answer per topic, counted in panDown, with
                // panNum and cuoTi split by the match.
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

    /*单选*/
    private View sign(final ViewGroup container, int position, final Topic t) {
        // Single-choice page with up to four options, A to D; taps go through textClick.
        View view = LayoutInflater.from(context).inflate(R.layout.view_viewpager, null);
        LinearLayout lin = (LinearLayout) view.findViewById(R.id.answer_lin);
        TextView textView2 = (TextView) view.findViewById(R.id.text2);
        TextView textView3 = (TextView) view.findViewById(R.id.text3);
        TextView textView4 = (TextView) view.findViewById(R.id.text4);
        TextView textView5 = (TextView) view.findViewById(R.id.text5);
        lin.setVisibility(View.GONE);

        String option = t.getOption();
        JSONObject j;
        try {
            j = new JSONObject(option);
            // The listeners are attached inside the try, so if the option JSON fails to parse, no
            // option on this page responds to taps.
            textView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isAnswer guards every option, so danDown counts at most one tap per topic
                    // once textClick sets the flag.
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


            // As in duo, a null, missing or empty key hides that option.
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
            // Restores the colour of the stored choice; a stored value other than A to D colours
            // nothing and leaves the panel hidden.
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

    /**
     * Records letter b for the topic, flags it answered, unlocks paging, then scores it. A wrong
     * choice goes to TitleDao.cuoTi and turns red; a match on an "S" topic adds to danNum and
     * turns green.
     */
    private void textClick(Topic t, TextView textView, LinearLayout lin, String b) {
        t.setMyAnswer(b);
        t.setIsAnswer(true);
        pager.setCanScorll(true);
        // The letter is compared with getAnswer as it stands, so the key must be the same single
        // letter, such as "B".
        boolean right = b.equals(t.getAnswer());
        if (!right) {
            new TitleDao(context).cuoTi(t);
        } else {
            if (t.getType().equals("S")) {
                danNum++;
            }
        }
        answer(textView, lin, right);
    }

    /**
     * Shows the answer panel and colours the chosen option green if right, red if wrong.
     */
    private void answer(TextView textView, LinearLayout lin, boolean right) {
        // The panel is shown before colouring, so either outcome reveals the answer and analysis.
        lin.setVisibility(View.VISIBLE);
        if (!right)
            textView.setTextColor(context.getResources().getColor(R.color.red));
        else
            textView.setTextColor(context.getResources().getColor(R.color.green));
    }
}
