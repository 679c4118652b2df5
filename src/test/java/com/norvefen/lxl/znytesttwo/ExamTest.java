/*
 * Tests the question mix, scoring by type, the locally kept best score and each posted score. They
 * also cover countdowns that stop when an exam is left or submitted, the time-up path, answer-card
 * states and multiple-choice taps kept per page. select, go, answer, text, cells and idle come
 * from PracticeTest, and login, waitFor and server come from ServerTestBase.
 */
package com.norvefen.lxl.znytesttwo;

import static com.norvefen.lxl.znytesttwo.PracticeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvefen.lxl.mylibrary.TimeView;
import com.norvefen.lxl.znytesttwo.mAdapter.TestAdapterTwo;
import com.norvefen.lxl.znytesttwo.mBean.Topic;
import com.norvefen.lxl.znytesttwo.mUtil.SpSaveData;
import com.norvefen.lxl.znytesttwo.spl.TitleDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Mock exams (PagerActivity 1004 and timed 1012) and the formal exam (TestActivity). */
public class ExamTest extends ServerTestBase {

    /** Opens 交卷 with the selector, checks the unanswered count and confirms; returns the result dialog. */
    private static Dialog submit(android.app.Activity a, String done, String left) {
        // Selector entry 2 is submit. The greedy pattern drops everything up to the last 做了 in
        // each section text and the three rests are joined, so "3题3题2题" means 3, 3 and 2 answered
        // in the dan, duo and pan sections.
        select(a, 2);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(done, text(d, R.id.dan).replaceAll(".*做了", "") + text(d, R.id.duo).replaceAll(".*做了", "")
                + text(d, R.id.pan).replaceAll(".*做了", ""));
        assertEquals("你还有" + left + "题未做，是否交卷？", text(d, R.id.fen));
        d.findViewById(R.id.ok).performClick();
        idle();
        assertFalse(d.isShowing());
        // Confirming replaces the submit dialog with the result dialog, which is then the latest.
        return ShadowDialog.getLatestDialog();
    }

    private static void waitForCountdown(TextView mm, TextView ss, String minutes) {
        // The minutes text ending in the given suffix while seconds read 59 shows that at least
        // one second has ticked.
        waitFor(() -> mm.getText().toString().endsWith(minutes) && ss.getText().toString().equals("59"));
    }

    private static void assertCountdownStopped(Activity a) throws InterruptedException {
        // Seconds are read, 1.5 s of real time pass and the looper is idled again; an equal
        // reading means no tick arrived, so the countdown has stopped.
        idle();
        String left = text(a.getWindow().getDecorView(), R.id.ss);
        Thread.sleep(1500);
        idle();
        assertEquals(left, text(a.getWindow().getDecorView(), R.id.ss));
    }

    /** Leaving a timed exam, or opening one with no questions, ends its countdown. */
    @Test
    public void leftExamsStopTheirCountdown() throws Exception {
        MainActivity main = login("test01", "123456"); // the bank is still empty
        // With an empty bank TestActivity finishes at once, yet its countdown is running, so this
        // checks that destroying the activity stops the timer.
        ActivityController<TestActivity> empty = Robolectric.buildActivity(TestActivity.class, new Intent(main, TestActivity.class)).setup();
        assertTrue(empty.get().isFinishing());
        waitForCountdown((TextView) empty.get().findViewById(R.id.mm), (TextView) empty.get().findViewById(R.id.ss), "29:");
        empty.pause().stop().destroy();
        assertCountdownStopped(empty.get());

        main = loginWithBank();
        ActivityController<PagerActivity> timed = Robolectric.buildActivity(PagerActivity.class, new Intent(main, PagerActivity.class).putExtra("type", 1012)).setup();
        waitForCountdown((TextView) timed.get().findViewById(R.id.mm), (TextView) timed.get().findViewById(R.id.ss), "29:");
        timed.get().onBackPressed();
        timed.pause().stop().destroy();
        assertCountdownStopped(timed.get());
    }

    @Test
    public void mockExamSubmitsScoresKeepsTheBestAndPosts() {
        MainActivity main = loginWithBank();
        Intent in = menu(main, "模拟考试");
        assertEquals(1004, in.getIntExtra("type", 0));
        PagerActivity a = open(PagerActivity.class, in);
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        assertEquals(9, pager.getAdapter().getCount());
        String kinds = "";
        for (int i = 0; i < 9; i++) {
            kinds += topic(go(pager, i)).getType();
        }
        assertEquals("SSSMMMPPP", kinds);
        // Pages 0 to 7 are answered by this pattern and page 8 is left, so 3, 3 and 2 are answered
        // with 1 left. The right answers number 2 S, 2 M and 1 P.
        boolean[] right = {true, false, true, true, false, true, true, false};
        for (int i = 0; i < right.length; i++) {
            TextView tapped = answer(go(pager, i), right[i]);
            if (i == 1) {
                tapped.performClick(); // tapping an answered question again is not another answer
            }
        }
        Dialog r = submit(a, "3题3题2题", "1");
        assertEquals("单选题（共20题），答对2题", text(r, R.id.dan));
        assertTrue(text(r, R.id.duo).endsWith("答对2题"));
        assertTrue(text(r, R.id.pan).endsWith("答对1题"));
        assertEquals("本次考试结束，你得分为：8分", text(r, R.id.fen)); // 2*1 + 2*2 + 1*2
        assertFalse(shadowOf(r).isCancelable()); // only 关闭, which ends the exam, closes it
        // 8 is both the saved best and the only score the server has received so far.
        assertEquals(8, SpSaveData.getTestMax(a));
        waitFor(() -> server.scores("test01").equals(Collections.singletonList(8)));
        r.findViewById(R.id.quxiao).performClick();
        assertTrue(a.isFinishing());

        // A second run with no answers scores 0; the best stays 8 while the server receives both
        // scores in order.
        a = open(PagerActivity.class, in);
        r = submit(a, "0题0题0题", "9");
        assertEquals("本次考试结束，你得分为：0分", text(r, R.id.fen));
        assertEquals(8, SpSaveData.getTestMax(a));
        waitFor(() -> server.scores("test01").equals(Arrays.asList(8, 0)));
    }

    /**
     * 1012 is opened only from the older FirstFragment, so it is started directly. A real time-up
     * needs at least a minute (testTime is in minutes), so the countdown is checked running and the
     * time-up is delivered as TimeDown delivers it: a -1 through the Handler its timer posts to.
     */
    @Test
    public void timedMockExamCountsDownAndShowsTheResultAtTimeUp() throws Exception {
        MainActivity main = loginWithBank();
        PagerActivity a = open(PagerActivity.class, new Intent(main, PagerActivity.class).putExtra("type", 1012));
        TextView mm = (TextView) a.findViewById(R.id.mm), ss = (TextView) a.findViewById(R.id.ss);
        waitForCountdown(mm, ss, "剩余时间: 29:");
        // Opening the submit dialog and cancelling it leaves the exam running, so the first page
        // can still be answered.
        select(a, 2);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.quxiao).performClick();
        answer(go((ViewPager) a.findViewById(R.id.viewpager), 0), true);

        Handler tick = null;
        // Searches the main looper's pending messages by reflection for one aimed at a Handler
        // declared inside PagerActivity, which the $ after the class name matches. It makes up to
        // 100 tries 30 ms apart, about 3 s.
        for (int i = 0; i < 100 && tick == null; i++) {
            Thread.sleep(30);
            Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
            for (; m != null; m = ReflectionHelpers.getField(m, "next")) {
                if (m.getTarget() != null && m.getTarget().getClass().getName().startsWith(PagerActivity.class.getName() + "$")) {
                    tick = m.getTarget();
                }
            }
        }
        assertNotNull(tick);
        // An obj of -1 is the end signal; the TimeView test below receives 1, 0 and then -1.
        tick.sendMessage(Message.obtain(tick, 0, -1));
        idle();
        Dialog r = ShadowDialog.getLatestDialog();
        assertTrue(r.isShowing());
        // The single right answer is an S question, worth 1 point as in the mock-exam scoring.
        assertEquals("本次考试结束，你得分为：1分", text(r, R.id.fen));
        assertEquals(1, SpSaveData.getTestMax(a));
        waitFor(() -> server.scores("test01").equals(Collections.singletonList(1)));
    }

    @Test
    public void formalExamMarksAnsweredThenRightAndWrongAndScoresByTheGrades() throws Exception {
        MainActivity main = loginWithBank();
        TestActivity a = open(TestActivity.class, menu(main, "正式考试"));
        waitForCountdown((TextView) a.findViewById(R.id.mm), (TextView) a.findViewById(R.id.ss), "正式考试剩余时间: 29:");
        ViewPager pager = (ViewPager) a.findViewById(R.id.test);
        assertEquals(9, pager.getAdapter().getCount());
        // A null leaves a page unanswered, so 2 S, 3 M and 2 P are answered with 2 left. Of these,
        // 1 S, 2 M and 1 P are right.
        Boolean[] right = {true, false, null, true, false, true, true, false, null};
        Topic[] shown = new Topic[9];
        for (int i = 0; i < 9; i++) {
            shown[i] = topic(go(pager, i));
            if (right[i] != null) {
                answer(go(pager, i), right[i]);
            }
        }
        TitleDao dao = new TitleDao(a);
        // Selector entry 3 bookmarks the current page, which is the last one visited; the test
        // expects it to be the only question getByType("P", 1) returns.
        select(a, 3);
        assertEquals(ids(Arrays.asList(shown[8])), ids(dao.getByType("P", 1)));
        assertEquals("已收藏", text(go(pager, 8), R.id.shouchang));

        select(a, 1);
        Dialog d = ShadowDialog.getLatestDialog();
        // Before submission the card shows answered cells as right and unanswered ones as plain;
        // cells are numbered from 001 across all three sections.
        assertEquals(Arrays.asList("001:right", "002:right", "003:plain"), cells(d, R.id.flow_dan));
        assertEquals(Arrays.asList("004:right", "005:right", "006:right"), cells(d, R.id.flow_duo));
        assertEquals(Arrays.asList("007:right", "008:right", "009:plain"), cells(d, R.id.flow_pan));
        ((ViewGroup) d.findViewById(R.id.flow_dan)).getChildAt(2).performClick();
        idle();
        assertFalse(d.isShowing());
        assertEquals(2, pager.getCurrentItem());

        Dialog r = submit(a, "2题3题2题", "2");
        assertCountdownStopped(a); // no second result at time-up
        assertTrue(text(r, R.id.dan).endsWith("答对1题"));
        assertTrue(text(r, R.id.duo).endsWith("答对2题"));
        assertTrue(text(r, R.id.pan).endsWith("答对1题"));
        assertEquals("本次考试结束，你得分为：11分", text(r, R.id.fen)); // grades 2,4,1: 1*2 + 2*4 + 1*1
        assertEquals(11, SpSaveData.getTestMax(a));
        waitFor(() -> server.scores("test01").equals(Collections.singletonList(11)));
        // The wrongly answered S and M questions are the ones getByType returns with 2.
        assertEquals(ids(Arrays.asList(shown[1])), ids(dao.getByType("S", 2)));
        assertEquals(ids(Arrays.asList(shown[4])), ids(dao.getByType("M", 2)));
        r.findViewById(R.id.quxiao).performClick();
        // Unlike the mock exam, closing the formal result leaves the activity open.
        assertFalse(a.isFinishing());
        select(a, 2);
        assertSame(r, ShadowDialog.getLatestDialog()); // a submitted exam is not submitted again

        select(a, 1);
        d = ShadowDialog.getLatestDialog();
        // After submission, the cells answered wrongly turn to wrong while unanswered ones stay
        // plain.
        assertEquals(Arrays.asList("001:right", "002:wrong", "003:plain"), cells(d, R.id.flow_dan));
        assertEquals(Arrays.asList("004:right", "005:wrong", "006:right"), cells(d, R.id.flow_duo));
        assertEquals(Arrays.asList("007:right", "008:wrong", "009:plain"), cells(d, R.id.flow_pan));
    }

    @Test
    public void timeViewSendsEachSecondAndTheEndToItsHandler() {
        List<Object> got = new ArrayList<>();
        // The test expects three messages with obj 1, 0 and -1 in that order.
        new TimeView(null, 1, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(msg.obj);
            }
        }, null).start();
        waitFor(() -> got.size() == 3);
        assertEquals(Arrays.asList(1, 0, -1), got);
    }

    @Test
    public void formalExamMultipleChoiceKeepsEachPagesOwnAndSavedTaps() {
        MainActivity main = loginWithBank();
        TestActivity a = open(TestActivity.class, menu(main, "正式考试"));
        ViewPager pager = (ViewPager) a.findViewById(R.id.test);
        TestAdapterTwo ad = (TestAdapterTwo) pager.getAdapter();
        View page = go(pager, 4);
        // ans holds the correct letters. Every letter but the last is tapped on page index 4, and
        // OPTIONS is indexed from A, so B maps to OPTIONS[1].
        String ans = topic(page).getAnswer(), last = ans.substring(ans.length() - 1);
        for (char c : ans.substring(0, ans.length() - 1).toCharArray()) {
            page.findViewById(OPTIONS[c - 'A']).performClick();
        }
        go(pager, 3).findViewById(R.id.ok).performClick(); // page 4's taps are not page 3's answer
        assertNull(ad.getT().getMyAnswer());
        go(pager, 4).findViewById(R.id.ok).performClick(); // page 5 was built again meanwhile
        // For an answer of "ABD", the taps on A and B give the saved "AB".
        assertEquals(ans.replace(last, ""), ad.getT().getMyAnswer());
        // Moving three pages away lets the ViewPager, which keeps one page on each side by
        // default, drop page index 4, so going back rebuilds it.
        go(pager, 7);
        page = go(pager, 4); // rebuilt with the saved letters; one more is added
        page.findViewById(OPTIONS[last.charAt(0) - 'A']).performClick();
        page.findViewById(R.id.ok).performClick();
        // The extra tap completes the saved letters: "AB" plus "D" gives "ABD".
        assertEquals(ans, ad.getT().getMyAnswer());
    }
}
