/*
 * Builds one ViewPager page per Topic in a quiz list and records the learner's answers on those
 * Topic objects. instantiateItem picks a page builder by topic type: judge for "P", duo for "M",
 * and sign for "S" or any other type. It then fills in the fields every page shares: favourite
 * label, question text, counter, answer panel and image. Tap handlers write the choice back with
 * Topic.setMyAnswer, so answers outlive the pages that are destroyed and rebuilt. getTongji later
 * walks the same list to count answers, add up a score and pass wrong topics to TitleDao.cuoTi;
 * the isJiaoJuna flag decides whether new pages show the answer panel.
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

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norvefen.lxl.mylibrary.MyViewPager;
import com.norvefen.lxl.znytesttwo.R;
import com.norvefen.lxl.znytesttwo.mBean.LoginData;
import com.norvefen.lxl.znytesttwo.mBean.TestTongji;
import com.norvefen.lxl.znytesttwo.mBean.Topic;
import com.norvefen.lxl.znytesttwo.mUtil.SpSaveData;
import com.norvefen.lxl.znytesttwo.mUtil.UrlUtil;
import com.norvefen.lxl.znytesttwo.mUtil.Utils;
import com.norvefen.lxl.znytesttwo.spl.TitleDao;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TestAdapterTwo extends PagerAdapter {
    /**
     * The caller's list, held by reference with no copy. Pages and getTongji read and change its
     * Topic objects in place, so answers set on a page are the ones counted later.
     */
    private List<Topic> list;
    private Context context;
    /**
     * Read only by getT, to map the page on screen back to its Topic.
     */
    private MyViewPager pager;
    /**
     * When true, newly built pages show the answer panel (answer_lin); it starts false, so the
     * panel is hidden.
     */
    private boolean isJiaoJuna=false;
    public TestAdapterTwo(List<Topic> list, Context context, MyViewPager pager) {
        this.list = list;
        this.context=context;
        this.pager=pager;
    }
    /**
     * Applies only to pages built after the call. Pages already attached keep their panel
     * visibility until the pager builds them again.
     */
    public void setIsJiaoJuna(boolean isJiaoJuna){
        this.isJiaoJuna=isJiaoJuna;
    }

    /**
     * Returns the topic of the page on screen.
     */
    public Topic getT() {
        // Indexes the list with the pager's current item, so the pager must be bound to this
        // adapter. With an empty list, get(0) throws.
        return list.get(pager.getCurrentItem());
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page View itself as the key object, so a plain identity
        // check is enough here.
        return view==object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the View returned by instantiateItem, so the cast always holds for keys
        // this adapter created.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so notifyDataSetChanged destroys and rebuilds all attached
        // pages. That is how new answers or a changed isJiaoJuna show up on pages that already
        // exist.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        View view=null;
        // final so the builders' click listeners can capture the topic and write the chosen answer
        // into it.
        final Topic t=list.get(position);
        // Switching on a String throws NullPointerException if getType returns null.
        switch (t.getType()){
            case "P":
                view=judge(container,position,t);
                break;
            case "M":
                view=duo(container,position,t);
                break;
            case "S":
                view=sign(container,position,t);
                break;
            // Any type other than "P" or "M" (including "S") gets the four-option single-choice
            // page.
            default:
                view=sign(container,position,t);
        }
            // These lookups run on whichever layout was inflated, so duo_item, judge_item and
            // view_viewpager must all define answer_lin, shouchang, title, type, title_num,
            // answer, analysis and img, or a later call on a null view throws.
            LinearLayout lin= (LinearLayout) view.findViewById(R.id.answer_lin);
            lin.setVisibility(View.GONE);
            TextView shouchang= (TextView) view.findViewById(R.id.shouchang);
            // The favourite label only reflects the state at build time. Nothing in this class
            // changes it afterwards; that needs the page to be rebuilt.
            if(t.isShouchang()){
                shouchang.setText("已收藏");
                shouchang.setBackgroundResource(R.drawable.flow_);
                shouchang.setTextColor(context.getResources().getColor(R.color.white));
            }else {
                shouchang.setText("未收藏");
                shouchang.setBackgroundResource(R.drawable.frame);
            }

            TextView textView= (TextView) view.findViewById(R.id.title);
            // The leading spaces act as an indent for the first line of the question text.
            textView.setText("          "+t.getProblem());
            TextView type= (TextView)view.findViewById(R.id.type);
            type.setText(t.getTypeName(context));
            TextView title_num= (TextView)view.findViewById(R.id.title_num);
            // position + 1 is evaluated as an int before string concatenation starts, so the first
            // page of ten reads "1/10", not "01/10".
            title_num.setText(position+1+"/"+list.size());
            final TextView answer= (TextView)view.findViewById(R.id.answer);
            final TextView analysis= (TextView)view.findViewById(R.id.analysis);
            answer.setText("正确答案："+t.getAnswer());
            // Provenance and analysis are joined directly with no separator between them.
            analysis.setText("答案解析："+t.getProvenance()+t.getAnalysis());
            ImageView img= (ImageView) view.findViewById(R.id.img);
        // This runs after the GONE above, so the panel is shown only when the flag is true at
        // build time.
        if(isJiaoJuna){
            lin.setVisibility(View.VISIBLE);
        }
        // Pages with no image path leave the ImageView as the layout defines it. Otherwise the
        // path is appended to a fixed server prefix and loaded through Universal Image Loader's
        // shared instance with the options from UrlUtil.
        if(t.getImgsrc()!=null && t.getImgsrc().length()>0){
                String photo_url= "http://203.0.113.1:8080/education_resources/"+t.getImgsrc();
                ImageLoader.getInstance().displayImage(photo_url, img, UrlUtil.mImageOptionsUserPic);
            }
        // judge and the ...Two builders already add the view to the container, while duo and sign
        // do not. Removing first keeps the addView below from throwing because the view already
        // has a parent.
        container.removeView(view);
        container.addView(view);
            return view;
    }

    /**
     * The selection flags (A to E) and the buffer belong to this page, as the pager builds
     * neighbouring pages ahead. A saved answer colours its options and sets their flags, so a
     * submit after a rebuild keeps the saved letters that are not tapped off.
     */
    private View duo(final ViewGroup container, int position, final Topic t) {
        // Holds the letters being submitted; it is cleared at the start of each submit so earlier
        // taps never build up in it.
        final StringBuffer sb=new StringBuffer();
        // One flag per option, A to E in order (index 0 is A). Each tap flips a flag, and the
        // submit handler reads them.
        final boolean[] checked=new boolean[5];
        View view=LayoutInflater.from(context).inflate(R.layout.duo_item,null);
        final TextView optionA= (TextView) view.findViewById(R.id.text2);
        final TextView optionB= (TextView) view.findViewById(R.id.text3);
        final TextView optionC= (TextView) view.findViewById(R.id.text4);
        final TextView optionD= (TextView) view.findViewById(R.id.text5);
        final TextView optionE= (TextView) view.findViewById(R.id.text6);
        TextView ok= (TextView) view.findViewById(R.id.ok);
        // If the option JSON fails to parse, the stack trace is printed and the five option views
        // keep their layout defaults (visible, with no letter prefix).
        try {
            JSONObject j=new JSONObject(t.getOption());
            // An option is shown only when its key exists, is not JSON null and is not empty. For
            // {"A":"x","B":""}, A reads "A:x" while B through E are hidden.
            if(!j.isNull("A")&&j.getString("A").length()>0){
                optionA.setText("A:"+j.getString("A"));
            }else {
                optionA.setVisibility(View.GONE);
            }
            if(!j.isNull("B")&&j.getString("B").length()>0){
                optionB.setText("B:"+j.getString("B"));
            }else {
                optionB.setVisibility(View.GONE);
            }
            if(!j.isNull("C")&&j.getString("C").length()>0){
                optionC.setText("C:"+j.getString("C"));
            }else {
                optionC.setVisibility(View.GONE);
            }
            if(!j.isNull("D")&&j.getString("D").length()>0){
                optionD.setText("D:"+j.getString("D"));
            }else {
                optionD.setVisibility(View.GONE);
            }

            if(!j.isNull("E")&&j.getString("E").length()>0){
                optionE.setText("E:"+j.getString("E"));
            }else {
                optionE.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A saved answer colours and checks every option whose letter it contains: "AC" turns A
        // and C green.
        if(t.getMyAnswer()!=null){
            // indexOf matches the letter anywhere in the saved string, so letter order does not
            // matter when restoring a selection.
            String myAnswer = t.getMyAnswer();
            if(myAnswer.indexOf("A")!=-1){
                optionA.setTextColor(context.getResources().getColor(R.color.green));
                checked[0]=true;
            }
            if(myAnswer.indexOf("B")!=-1){
                optionB.setTextColor(context.getResources().getColor(R.color.green));
                checked[1]=true;
            }
            if(myAnswer.indexOf("C")!=-1){
                optionC.setTextColor(context.getResources().getColor(R.color.green));
                checked[2]=true;
            }
            if(myAnswer.indexOf("D")!=-1){
                optionD.setTextColor(context.getResources().getColor(R.color.green));
                checked[3]=true;
            }
            if(myAnswer.indexOf("E")!=-1){
                optionE.setTextColor(context.getResources().getColor(R.color.green));
                checked[4]=true;
            }
        }

        // The five listeners differ only in index and view. Each one toggles: a first tap turns
        // the option green and sets its flag, a second tap restores text_color and clears it.
        optionA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked[0]=!checked[0];
                if(checked[0]){
                    optionA.setTextColor(context.getResources().getColor(R.color.green));
                }else {
                    optionA.setTextColor(context.getResources().getColor(R.color.text_color));
                }
            }
        });
        optionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked[1]=!checked[1];
                if(checked[1]){
                    optionB.setTextColor(context.getResources().getColor(R.color.green));
                }else {
                    optionB.setTextColor(context.getResources().getColor(R.color.text_color));
                }
            }
        });
        optionC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked[2]=!checked[2];
                if(checked[2]){
                    optionC.setTextColor(context.getResources().getColor(R.color.green));
                }else {
                    optionC.setTextColor(context.getResources().getColor(R.color.text_color));
                }
            }
        });
        optionD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked[3]=!checked[3];
                if(checked[3]){
                    optionD.setTextColor(context.getResources().getColor(R.color.green));
                }else {
                    optionD.setTextColor(context.getResources().getColor(R.color.text_color));
                }
            }
        });
        optionE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked[4]=!checked[4];
                if(checked[4]){
                    optionE.setTextColor(context.getResources().getColor(R.color.green));
                }else {
                    optionE.setTextColor(context.getResources().getColor(R.color.text_color));
                }
            }
        });
        // The submit handler only stores the answer; it does not check it or show the answer
        // panel.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // rebuild the answer from the current selection on every submit
                sb.setLength(0);
                // Letters are appended in fixed A-to-E order, whatever order they were tapped in.
                // Tapping C and then A submits "AC".
                if(checked[0]){
                    sb.append("A");
                }if(checked[1]){
                    sb.append("B");
                }if(checked[2]){
                    sb.append("C");
                }if(checked[3]){
                    sb.append("D");
                }if(checked[4]){
                    sb.append("E");
                }
                // With nothing selected, a toast is shown and any answer saved earlier stays on
                // the topic unchanged.
                if(sb.toString().length()==0){
                    Toast.makeText(context, context.getString(R.string.nocheck),
                            Toast.LENGTH_SHORT).show();
                }else {
                        // This overwrites any earlier answer. getTongji later compares it to
                        // getAnswer with equals, so it must match letter for letter.
                        t.setMyAnswer(sb.toString());
                }
            }
        });

        return view;
    }

    /**
     * Single-choice page with four options, A to D; there is no E view in view_viewpager. A tap
     * saves the answer at once, with no submit button.
     */
    private View sign(final ViewGroup container, int position, final Topic t) {
        View view=LayoutInflater.from(context).inflate(R.layout.view_viewpager,null);
        final LinearLayout lin= (LinearLayout) view.findViewById(R.id.answer_lin);
        final TextView textView2= (TextView) view.findViewById(R.id.text2);
        final TextView textView3= (TextView) view.findViewById(R.id.text3);
        final TextView textView4= (TextView) view.findViewById(R.id.text4);
        final TextView textView5= (TextView) view.findViewById(R.id.text5);
        // instantiateItem hides this panel again and may then show it, so this line is overridden.
        lin.setVisibility(View.GONE);
            try {
                // Same display rule as duo: a key that is missing, null or empty hides its option
                // view.
                JSONObject j=new JSONObject(t.getOption());
                if(!j.isNull("A")&&j.getString("A").length()>0){
                    textView2.setText("A:"+j.getString("A"));
                }else {
                    textView2.setVisibility(View.GONE);
                }
                if(!j.isNull("B")&&j.getString("B").length()>0){
                    textView3.setText("B:"+j.getString("B"));
                }else {
                    textView3.setVisibility(View.GONE);
                }
                if(!j.isNull("C")&&j.getString("C").length()>0){
                    textView4.setText("C:"+j.getString("C"));
                }else {
                    textView4.setVisibility(View.GONE);
                }
                if(!j.isNull("D")&&j.getString("D").length()>0){
                    textView5.setText("D:"+j.getString("D"));
                }else {
                    textView5.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        // All four options are reset to text_color first, then only the one matching the saved
        // answer turns green. A saved value other than "A" to "D" leaves all four uncoloured.
        if(t.getMyAnswer()!=null){
            textView2.setTextColor(context.getResources().getColor(R.color.text_color));
            textView3.setTextColor(context.getResources().getColor(R.color.text_color));
            textView4.setTextColor(context.getResources().getColor(R.color.text_color));
            textView5.setTextColor(context.getResources().getColor(R.color.text_color));
            switch (t.getMyAnswer()){
                case "A":
                    textView2.setTextColor(context.getResources().getColor(R.color.green));
                    break;
                case "B":
                    textView3.setTextColor(context.getResources().getColor(R.color.green));
                    break;
                case "C":
                    textView4.setTextColor(context.getResources().getColor(R.color.green));
                    break;
                case "D":
                    textView5.setTextColor(context.getResources().getColor(R.color.green));
                    break;
            }
        }
            // Each tap stores its own letter and makes its option the only green one, so the last
            // tap wins and choices are never combined.
            textView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    t.setMyAnswer("A");
                    textView2.setTextColor(context.getResources().getColor(R.color.green));
                    textView3.setTextColor(context.getResources().getColor(R.color.text_color));
                    textView4.setTextColor(context.getResources().getColor(R.color.text_color));
                    textView5.setTextColor(context.getResources().getColor(R.color.text_color));
                }
            });
            textView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    t.setMyAnswer("B");
                    textView2.setTextColor(context.getResources().getColor(R.color.text_color));
                    textView3.setTextColor(context.getResources().getColor(R.color.green));
                    textView4.setTextColor(context.getResources().getColor(R.color.text_color));
                    textView5.setTextColor(context.getResources().getColor(R.color.text_color));
                }
            });
            textView4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    t.setMyAnswer("C");
                    textView2.setTextColor(context.getResources().getColor(R.color.text_color));
                    textView3.setTextColor(context.getResources().getColor(R.color.text_color));
                    textView4.setTextColor(context.getResources().getColor(R.color.green));
                    textView5.setTextColor(context.getResources().getColor(R.color.text_color));
                }
            });
            textView5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    t.setMyAnswer("D");
                    textView2.setTextColor(context.getResources().getColor(R.color.text_color));
                    textView3.setTextColor(context.getResources().getColor(R.color.text_color));
                    textView4.setTextColor(context.getResources().getColor(R.color.text_color));
                    textView5.setTextColor(context.getResources().getColor(R.color.green));
                }
            });
            return view;
    }

    /**
     * True/false page: the right and wrong buttons store one of two fixed strings as the answer,
     * and only one is highlighted at a time.
     */
    private View judge(final ViewGroup container, int position, final Topic t) {
        View view=LayoutInflater.from(context).inflate(R.layout.judge_item,null);
        final TextView right= (TextView) view.findViewById(R.id.right);
        final TextView wrong= (TextView) view.findViewById(R.id.wrong);
        // Restores the highlight from a saved answer. A value equal to neither fixed string leaves
        // both buttons in their layout colour.
        if(t.getMyAnswer()!=null){
            switch (t.getMyAnswer()){
                case"正确":
                    right.setTextColor(context.getResources().getColor(R.color.green));
                    wrong.setTextColor(context.getResources().getColor(R.color.text_color));
                    break;
                case "错误":
                    wrong.setTextColor(context.getResources().getColor(R.color.green));
                    right.setTextColor(context.getResources().getColor(R.color.text_color));
                    break;
            }
        }
        // Tapping either button overwrites the saved answer, so the learner can change their
        // choice any number of times.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                t.setMyAnswer("正确");
                right.setTextColor(context.getResources().getColor(R.color.green));
                wrong.setTextColor(context.getResources().getColor(R.color.text_color));
            }
        });
        wrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                t.setMyAnswer("错误");
                wrong.setTextColor(context.getResources().getColor(R.color.green));
                right.setTextColor(context.getResources().getColor(R.color.text_color));
            }
        });
        // The view is attached here, which is why instantiateItem removes it before adding it
        // again.
        container.addView(view);
        return view;
    }
    /**
     * True/false page variant that grades on the spot. Answer panel and colours follow from
     * comparing the saved answer with the correct one, and the first tap locks the page.
     */
    private View judgeTwo(final ViewGroup container, int position, final Topic t) {
        View view=LayoutInflater.from(context).inflate(R.layout.judge_item,null);
        final LinearLayout lin= (LinearLayout) view.findViewById(R.id.answer_lin);
        lin.setVisibility(View.GONE);
        final TextView right= (TextView) view.findViewById(R.id.right);
        final TextView wrong= (TextView) view.findViewById(R.id.wrong);
        final Button ok= (Button) view.findViewById(R.id.ok);
        // A saved answer equal to the correct one paints the chosen button green and opens the
        // panel through answer(). A wrong one paints it red first and then calls answer().
        if(t.getMyAnswer()!=null) {
            if (t.getMyAnswer().equals(t.getAnswer())) {//你答对了
                if (t.getMyAnswer().equals("错误")){
                    wrong.setTextColor(context.getResources().getColor(R.color.green));
                    answer(wrong, lin, true);
                }else {
                right.setTextColor(context.getResources().getColor(R.color.green));
                answer(right, lin, true);
                }
            } else {
                if (t.getMyAnswer().equals("错误")) {//你答错了
                    wrong.setTextColor(context.getResources().getColor(R.color.red));
                    answer(wrong, lin, false);
                } else {
                    right.setTextColor(context.getResources().getColor(R.color.red));
                    answer(right, lin, true);
                }
            }
        }

        // The first tap disables the ok button and both choices, so only one answer can be given
        // while this view exists; rebuilding the page makes them live again.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ok.setEnabled(false);
                right.setClickable(false);
                wrong.setClickable(false);
                // The button's displayed text becomes the stored answer. The layout text must
                // therefore equal the answer strings exactly, or the equals check always fails.
                t.setMyAnswer(right.getText().toString());
                if(t.getMyAnswer().equals(t.getAnswer())){//你答对了
                    answer(right,lin,true);
                }else {
                    // A wrong tap passes the topic to TitleDao.cuoTi before the panel is shown in
                    // red.
                    TitleDao titleDao = new TitleDao(context);
                    titleDao.cuoTi(t);
                    answer(right,lin,false);
                }
            }
        });
        wrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ok.setEnabled(false);
                right.setClickable(false);
                wrong.setClickable(false);
                t.setMyAnswer(wrong.getText().toString());
                if(t.getMyAnswer().equals(t.getAnswer())){//你答对了
                    answer(wrong,lin,true);
                }else {
                    //你答错了
                    TitleDao titleDao = new TitleDao(context);
                    titleDao.cuoTi(t);
                    answer(wrong,lin,false);
                }
            }
        });
        return view;
    }
    //得到统计信息
    public TestTongji getTongji() {
        // Totals start at the TestTongji defaults. The loop increments counts and adds points per
        // correct answer.
        TestTongji t = new TestTongji();
        Gson gson=new Gson();
        // Reads the saved login JSON through SpSaveData and takes the grade string from it; a null
        // parse result would throw on the next line.
        LoginData loginData = gson.fromJson(SpSaveData.getSp_login(context), LoginData.class);
        String practiceTestBelielGrade = loginData.getPracticeTestBelielGrade();
        // Indexes into grades: 0 is the single-choice ("S") score, 1 is multiple-choice ("M") and
        // 2 is true/false ("P"). All three are read below, so the list needs at least three
        // entries once any such topic is correct.
        List<Integer> grades = Utils.getIntByString(practiceTestBelielGrade);
        for (Topic topic : list
                ) {
            // Unanswered topics are skipped entirely: they count toward no total and are not
            // passed to cuoTi.
            if(topic.getMyAnswer()!=null){
                // Types other than "S", "P" or "M" are skipped, even though instantiateItem shows
                // them as single-choice pages.
                switch (topic.getType()){
                    case"S":
                        t.setDan(t.getDan()+1);
                        if(topic.getMyAnswer().equals(topic.getAnswer())){
                            t.setDanRight(t.getDanRight()+1);
                            int fen = t.getFen();
                            // A correct single-choice answer adds grades[0]. With grades [2, 4,
                            // 1], two correct "S" topics and one correct "M" topic give a score of
                            // 2 + 2 + 4 = 8.
                            t.setFen(fen+grades.get(0));
                        }else {
                            TitleDao titleDao = new TitleDao(context);
                            titleDao.cuoTi(topic);//这道题做错了
                        }
                        break;
                    case "P":
                        t.setPan(t.getPan()+1);
                        if(topic.getMyAnswer().equals(topic.getAnswer())){
                            t.setPanRight(t.getPanRight()+1);
                            int fen = t.getFen();
                            // True/false scores with grades[2], not grades[1]; the indexes do not
                            // follow the case order here.
                            t.setFen(fen+grades.get(2));
                        }else {
                            TitleDao titleDao = new TitleDao(context);
                            titleDao.cuoTi(topic);//这道题做错了
                        }
                        break;
                    case "M":
                        t.setDuo(t.getDuo()+1);
                        if(topic.getMyAnswer().equals(topic.getAnswer())){
                            t.setDuoRight(t.getDuoRight()+1);
                            int fen = t.getFen();
                            // Multiple choice needs an exact string match, so a partial selection
                            // such as "A" against "AC" earns nothing and goes to cuoTi.
                            t.setFen(fen+grades.get(1));
                        }else {
                            TitleDao titleDao = new TitleDao(context);
                            titleDao.cuoTi(topic);//这道题做错了
                        }
                        break;
                }
            }
        }
        // Each call counts from scratch, but also calls cuoTi again for every wrong topic.
        return t;
    }

    /**
     * Shows the answer panel and colours the given option: red when right is false, green
     * otherwise.
     */
    private void answer(TextView textView,LinearLayout lin,boolean right) {//right是否回答正确
        lin.setVisibility(View.VISIBLE);
        if(!right){
            textView.setTextColor(context.getResources().getColor(R.color.red));
        }else {
            textView.setTextColor(context.getResources().getColor(R.color.green));
        }
    }

    /**
     * Single-choice variant that grades on the first tap: textClick saves, grades and locks the
     * topic through its isAnswer flag.
     */
    private View signTwo(ViewGroup container, int position, final Topic t) {
        View view=LayoutInflater.from(context).inflate(R.layout.view_viewpager,null);
        final LinearLayout lin= (LinearLayout) view.findViewById(R.id.answer_lin);
        final TextView textView2= (TextView) view.findViewById(R.id.text2);
        final TextView textView3= (TextView) view.findViewById(R.id.text3);
        final TextView textView4= (TextView) view.findViewById(R.id.text4);
        final TextView textView5= (TextView) view.findViewById(R.id.text5);
        lin.setVisibility(View.GONE);
        try {
            JSONObject j=new JSONObject(t.getOption());
            // Listeners are set before the option texts. Within the try, a JSON parse failure
            // leaves the views without listeners or text.
            textView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isAnswer lives on the Topic, not the view, so after one answer the topic
                    // stays locked even on rebuilt pages.
                    if(!t.isAnswer()){
                        textClick(t,textView2,lin,"A");
                    }
                }
            });
            textView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!t.isAnswer()){
                        textClick(t,textView3,lin,"B");
                    }
                }
            });
            textView4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!t.isAnswer()){
                        textClick(t,textView4,lin,"C");
                    }
                }
            });
            textView5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!t.isAnswer()){
                        textClick(t,textView5,lin,"D");
                    }
                }
            });
            if(!j.isNull("A")&&j.getString("A").length()>0){
                textView2.setText("A:"+j.getString("A"));
            }else {
                textView2.setVisibility(View.GONE);
            }
            if(!j.isNull("B")&&j.getString("B").length()>0){
                textView3.setText("B:"+j.getString("B"));
            }else {
                textView3.setVisibility(View.GONE);
            }
            if(!j.isNull("C")&&j.getString("C").length()>0){
                textView4.setText("C:"+j.getString("C"));
            }else {
                textView4.setVisibility(View.GONE);
            }
            if(!j.isNull("D")&&j.getString("D").length()>0){
                textView5.setText("D:"+j.getString("D"));
            }else {
                textView5.setVisibility(View.GONE);
            }
            // Restores a saved answer by colouring its option and opening the panel. A saved value
            // outside "A" to "D" shows nothing.
            if(t.getMyAnswer()!=null) {
                switch (t.getMyAnswer()) {
                    case "A":
                        answer(textView2,lin,t.getMyAnswer().equals(t.getAnswer()));
                        break;
                    case "B":
                        answer(textView3,lin,t.getMyAnswer().equals(t.getAnswer()));
                        break;
                    case "C":
                        answer(textView4,lin,t.getMyAnswer().equals(t.getAnswer()));
                        break;
                    case "D":
                        answer(textView5,lin,t.getMyAnswer().equals(t.getAnswer()));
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
     * Saves the letter, marks the topic answered and passes wrong answers to TitleDao.cuoTi before
     * answer() shows the result.
     */
    private void textClick(Topic t,TextView textView,LinearLayout lin,String option) {//显示回答结果
        t.setMyAnswer(option);
        t.setIsAnswer(true);
        // Grading is an exact match with the correct answer, so a correct answer of "a" never
        // matches a tap on "A".
        boolean right=option.equals(t.getAnswer());
        if(!right){
            TitleDao titleDao = new TitleDao(context);
            titleDao.cuoTi(t);
        }else if(t.getType().equals("S")){
        }
        answer(textView,lin,right);
    }

    /**
     * Multiple-choice page that only shows an answer already saved; it sets no option listeners,
     * and its ok button has none here either.
     */
    private View duoTwo(ViewGroup container, int position, final Topic t) {
        View view=LayoutInflater.from(context).inflate(R.layout.duo_item,null);
        final LinearLayout lin= (LinearLayout) view.findViewById(R.id.answer_lin);
        final TextView optionA= (TextView) view.findViewById(R.id.text2);
        final TextView optionB= (TextView) view.findViewById(R.id.text3);
        final TextView optionC= (TextView) view.findViewById(R.id.text4);
        final TextView optionD= (TextView) view.findViewById(R.id.text5);
        final TextView optionE= (TextView) view.findViewById(R.id.text6);
        TextView ok= (TextView) view.findViewById(R.id.ok);
        lin.setVisibility(View.GONE);
        try {
            JSONObject j=new JSONObject(t.getOption());
            if(!j.isNull("A")&&j.getString("A").length()>0){
            optionA.setText("A:"+j.getString("A"));
        }else {
            optionA.setVisibility(View.GONE);
        }
            if(!j.isNull("B")&&j.getString("B").length()>0){
                optionB.setText("B:"+j.getString("B"));
            }else {
                optionB.setVisibility(View.GONE);
            }
            if(!j.isNull("C")&&j.getString("C").length()>0){
                optionC.setText("C:"+j.getString("C"));
            }else {
                optionC.setVisibility(View.GONE);
            }
            if(!j.isNull("D")&&j.getString("D").length()>0){
                optionD.setText("D:"+j.getString("D"));
            }else {
                optionD.setVisibility(View.GONE);
            }

            if(!j.isNull("E")&&j.getString("E").length()>0){
                optionE.setText("E:"+j.getString("E"));
            }else {
                optionE.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the option texts are set, so the colouring applies to the visible options.
        duoShowMyAnswer(t,lin, optionA, optionB, optionC, optionD, optionE,ok);
        container.addView(view);
        return view;
    }

    /**
     * Three outcomes: with no saved answer nothing changes; a correct answer shows the panel,
     * hides ok and turns the chosen letters green; a wrong one also records the topic and turns
     * them red.
     */
    private void duoShowMyAnswer(Topic t, LinearLayout lin, TextView optionA, TextView optionB, TextView optionC, TextView optionD, TextView optionE,TextView ok) {
        String myAnswer = t.getMyAnswer();
        // A correct answer needs an exact match. With answer "AC", the saved "AC" turns A and C
        // green, while "A" falls through to the red branch.
        if(t.getMyAnswer()!=null && t.getMyAnswer().equals(t.getAnswer())){
            lin.setVisibility(View.VISIBLE);
            ok.setVisibility(View.GONE);
            if(myAnswer.indexOf("A")!=-1){
                optionA.setTextColor(context.getResources().getColor(R.color.green));
            }
            if(myAnswer.indexOf("B")!=-1){
                optionB.setTextColor(context.getResources().getColor(R.color.green));
            }
            if(myAnswer.indexOf("C")!=-1){
                optionC.setTextColor(context.getResources().getColor(R.color.green));
            }
            if(myAnswer.indexOf("D")!=-1){
                optionD.setTextColor(context.getResources().getColor(R.color.green));
            }
            if(myAnswer.indexOf("E")!=-1){
                optionE.setTextColor(context.getResources().getColor(R.color.green));
            }
        }else if(t.getMyAnswer()!=null && !t.getMyAnswer().equals(t.getAnswer())){
            // The red branch repeats the green one's letter scan, so each letter in the saved
            // answer is coloured whether or not it is part of the correct answer.
            lin.setVisibility(View.VISIBLE);
            // cuoTi runs every time this method sees a wrong answer, so rebuilding the page
            // records the topic again.
            TitleDao titleDao = new TitleDao(context);
            titleDao.cuoTi(t);
            ok.setVisibility(View.GONE);
            if(myAnswer.indexOf("A")!=-1){
                optionA.setTextColor(context.getResources().getColor(R.color.red));
            }
            if(myAnswer.indexOf("B")!=-1){
                optionB.setTextColor(context.getResources().getColor(R.color.red));
            }
            if(myAnswer.indexOf("C")!=-1){
                optionC.setTextColor(context.getResources().getColor(R.color.red));
            }
            if(myAnswer.indexOf("D")!=-1){
                optionD.setTextColor(context.getResources().getColor(R.color.red));
            }
            if(myAnswer.indexOf("E")!=-1){
                optionE.setTextColor(context.getResources().getColor(R.color.red));
            }
        }
    }
}
