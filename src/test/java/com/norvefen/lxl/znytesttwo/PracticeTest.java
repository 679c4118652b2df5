/*
 * Robolectric tests of PagerActivity's practice modes, each started from the home menu of a
 * MainActivity logged in through loginWithBank. Static helpers find menu entries, move the
 * ViewPager and locate the page view built for a position. They also read each shown question back
 * from SQLite through TitleDao, and answer it through its option views. Tests then check option
 * colours, the answer panel, pager locks, the counts saved into LoginParams and the places saved
 * on the user when leaving, wrong and favourite rows in TitleDao, the selector's navigation
 * dialog, and that DAO lookups close their cursors.
 */
package com.norvefen.lxl.znytesttwo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norvefen.lxl.mylibrary.Expand.ExpandableSelector;
import com.norvefen.lxl.mylibrary.MyViewPager;
import com.norvefen.lxl.znytesttwo.mAdapter.TestAdapter;
import com.norvefen.lxl.znytesttwo.mBean.LoginParams;
import com.norvefen.lxl.znytesttwo.mBean.Topic;
import com.norvefen.lxl.znytesttwo.mUtil.SpSaveData;
import com.norvefen.lxl.znytesttwo.spl.DBhelp;
import com.norvefen.lxl.znytesttwo.spl.TitleDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Practice in PagerActivity: sequential, recite and random, and its selector. */
public class PracticeTest extends ServerTestBase {
    /**
     * Option views in letter order: index 0 is A, so letter c maps to OPTIONS[c - 'A'].
     */
    static final int[] OPTIONS = {R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6};

    /**
     * Runs queued main-looper work, which is needed after each pager move or click before built
     * pages and dialogs can be read.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the child of the home menu's group 练习与考试 and returns the Intent it starts. */
    static Intent menu(MainActivity main, String label) {
        ExpandableListView lv = (ExpandableListView) main.findViewById(R.id.list_view);
        // Group 1 is expanded first so its children get flat positions, and the loop counts up the
        // child index until that child's label matches.
        lv.expandGroup(1);
        int c = 0;
        while (!label.equals(lv.getExpandableListAdapter().getChild(1, c))) {
            c++;
        }
        // The packed child position becomes a flat list index, which is selected so the row is
        // laid out; the row view is then found by offsetting from the first visible position.
        int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, c));
        lv.setSelection(flat);
        idle();
        TextView row = (TextView) lv.getChildAt(flat - lv.getFirstVisiblePosition());
        assertEquals(label, row.getText().toString());
        // The click goes through the list's item-click path with the row view, flat position and
        // child index, as a real tap would.
        lv.performItemClick(row, flat, c);
        return nextStarted(main);
    }

    static <T extends Activity> T open(Class<T> cls, Intent in) {
        // Checks that the intent targets cls before building that activity with the intent and
        // taking it through setup.
        assertEquals(cls.getName(), in.getComponent().getClassName());
        return Robolectric.buildActivity(cls, in).setup().get();
    }

    /** Moves the pager to pos and returns that page's view (the one whose title_num reads "pos+1/n"). */
    static View go(ViewPager pager, int pos) {
        // The move is made without smooth scrolling, and the pager also keeps neighbouring pages
        // built, so the wanted page is found by its title_num text and not by child index; for
        // example, pos 2 of 13 matches the page showing 3/13.
        pager.setCurrentItem(pos, false);
        idle();
        String num = (pos + 1) + "/" + pager.getAdapter().getCount();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (num.equals(text(pager.getChildAt(i), R.id.title_num))) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + num);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The question shown on the page, read back from SQLite by its text. */
    static Topic topic(View page) {
        // Questions are matched on their trimmed problem text, so two questions with the same text
        // resolve to whichever getSp returns first.
        String problem = text(page, R.id.title).trim();
        for (Topic t : new TitleDao(page.getContext()).getSp()) {
            if (t.getProblem().equals(problem)) {
                return t;
            }
        }
        throw new AssertionError(problem);
    }

    /** Answers the page through its views, right or wrong on purpose; returns the option tapped last. */
    static TextView answer(View page, boolean right) {
        Topic t = topic(page);
        switch (t.getType()) {
            case "S":
            case "M":
                String letters = right ? t.getAnswer() : null;
                // For a right answer the stored letters are tapped; for a wrong one the loop picks
                // the first visible option whose letter is not in the answer, so answer AC gives
                // B.
                for (int i = 0; letters == null; i++) {
                    View o = page.findViewById(OPTIONS[i]);
                    if (o != null && o.getVisibility() == View.VISIBLE && !t.getAnswer().contains("" + (char) ('A' + i))) {
                        letters = "" + (char) ('A' + i);
                    }
                }
                TextView last = null;
                for (char c : letters.toCharArray()) {
                    last = (TextView) page.findViewById(OPTIONS[c - 'A']);
                    last.performClick();
                }
                // Multiple choice needs the ok button to commit the picked letters; single choice
                // commits on the tap itself.
                if (t.getType().equals("M")) {
                    page.findViewById(R.id.ok).performClick();
                }
                return last;
            case "P":
                // The comparison picks the right view when the stored answer is 正确 and right is
                // true, and also when neither holds; with answer 错误 and right true, false == true
                // selects the wrong view.
                TextView v = (TextView) page.findViewById(t.getAnswer().equals("正确") == right ? R.id.right : R.id.wrong);
                v.performClick();
                return v;
            default:
                // Other types have no options; tapping see reveals the answer, and null is
                // returned.
                page.findViewById(R.id.see).performClick();
                return null;
        }
    }

    /** Opens the selector with its toggle (child 0) and runs item i. */
    static void select(Activity a, int item) {
        ExpandableSelector es = (ExpandableSelector) a.findViewById(R.id.es_icons);
        // Child 0 of the selector is its toggle, and after an item runs the selector must have
        // collapsed again.
        es.getChildAt(0).performClick();
        assertTrue(es.isExpanded());
        es.getChildAt(item).performClick();
        idle();
        assertFalse(es.isExpanded());
    }

    /** The cells of a 导航 row as "number:background". */
    static List<String> cells(Dialog d, int flow) {
        List<String> l = new ArrayList<>();
        ViewGroup g = (ViewGroup) d.findViewById(flow);
        for (int i = 0; i < g.getChildCount(); i++) {
            // Each cell's background is identified by the drawable resource it was created from,
            // which the Robolectric shadow records.
            int res = shadowOf(g.getChildAt(i).getBackground()).getCreatedFromResId();
            l.add(((TextView) g.getChildAt(i)).getText() + ":" + (res == R.drawable.flow_tag_right ? "right"
                    : res == R.drawable.flow_tag_wrong ? "wrong" : "plain"));
        }
        return l;
    }

    static Set<String> ids(List<Topic> topics) {
        Set<String> s = new TreeSet<>();
        for (Topic t : topics) {
            s.add(t.getId());
        }
        return s;
    }

    @Test
    public void sequentialPracticeAnswersEveryKindAndBackSavesPlaceAndCounts() {
        MainActivity main = loginWithBank();
        PagerActivity a = open(PagerActivity.class, menu(main, "顺序练习"));
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        int n = pager.getAdapter().getCount();
        // Thirteen questions: three each of single choice, multiple choice and judgement, plus
        // four other kinds, as the type string in randomPracticeDrawsEveryTypeOfTheSpecialty
        // shows.
        assertEquals(13, n);
        int green = a.getResources().getColor(R.color.green), red = a.getResources().getColor(R.color.red);
        int[] done = new int[3], right = new int[3];
        List<Set<String>> wrong = Arrays.asList(new TreeSet<>(), new TreeSet<>(), new TreeSet<>());
        for (int i = 0; i < n; i++) {
            View page = go(pager, i);
            Topic t = topic(page);
            // Every third question from index 1 is answered wrong, that is indexes 1, 4, 7 and 10.
            boolean ok = i % 3 != 1;
            assertEquals(View.GONE, page.findViewById(R.id.answer_lin).getVisibility());
            TextView tapped = answer(page, ok);
            assertEquals(View.VISIBLE, page.findViewById(R.id.answer_lin).getVisibility());
            // k is 0, 1 or 2 for S, M or P, and -1 for the other kinds; those only show the
            // three-second toast and are not counted.
            int k = "SMP".indexOf(t.getType());
            if (k < 0) {
                assertEquals("三秒后可查看下一题", ShadowToast.getTextOfLatestToast());
                continue;
            }
            assertEquals(t.getId(), ok ? green : red, tapped.getCurrentTextColor());
            if (k == 0) {
                tapped.performClick(); // a second tap on an answered single choice changes nothing
                assertEquals(ok ? green : red, tapped.getCurrentTextColor());
            }
            done[k]++;
            right[k] += ok ? 1 : 0;
            if (!ok) {
                wrong.get(k).add(t.getId());
            }
        }
        // Nine counted answers, three per kind; index 10 is not counted, so wrong answers fall on
        // 1, 4 and 7, one per kind, leaving two right of each.
        assertArrayEquals(new int[]{3, 3, 3}, done);
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
        // the place is adapter.getIndex(): the page before the farthest one built (the last page)
        assertEquals(n - 2, SpSaveData.getUser(a).getSunXu());
        assertEquals(0, SpSaveData.getUser(a).getBeiTi());
        LoginParams p = SpSaveData.getParams(a);
        assertEquals(9, p.getAnserCount());
        assertEquals(Arrays.asList(done[0], done[1], done[2], right[0], right[1], right[2]), Arrays.asList(
                p.getRadioNum(), p.getCheckNum(), p.getJudgeNum(), p.getRadioSussNum(), p.getCheckSussNum(), p.getJudgeSussNum()));
        TitleDao dao = new TitleDao(a);
        for (int k = 0; k < 3; k++) {
            // getByType with 2 reads the wrong-answer rows, and each kind must hold exactly the
            // ids answered wrong.
            assertEquals(wrong.get(k), ids(dao.getByType("SMP".substring(k, k + 1), 2)));
        }
    }

    @Test
    public void rebuiltAnsweredJudgePageKeepsItsFirstAnswer() {
        MainActivity main = loginWithBank();
        PagerActivity a = open(PagerActivity.class, menu(main, "顺序练习"));
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        // Index 7 is a judgement page, and moving to 9 lets the pager drop it, so coming back to 7
        // builds a new view.
        TextView first = answer(go(pager, 7), true);
        go(pager, 9);
        View page = go(pager, 7);
        assertNotSame(first, page.findViewById(first.getId())); // the page was built again
        TextView other = (TextView) page.findViewById(first.getId() == R.id.right ? R.id.wrong : R.id.right);
        // Tapping the other choice on the rebuilt page must not recolour it, must not move the
        // first answer, and must not add a wrong row.
        other.performClick();
        assertEquals(a.getResources().getColor(R.color.green),
                ((TextView) page.findViewById(first.getId())).getCurrentTextColor());
        assertEquals(a.getResources().getColor(R.color.text_color), other.getCurrentTextColor());
        assertTrue(new TitleDao(a).getByType("P", 2).isEmpty());
        a.onBackPressed();
        LoginParams p = SpSaveData.getParams(a);
        // The judgement is counted once, as right, despite the second tap.
        assertEquals(Arrays.asList(1, 1), Arrays.asList(p.getJudgeNum(), p.getJudgeSussNum()));
    }

    /** Whether the pager takes a touch to start a swipe. */
    private static boolean swipes(ViewPager pager) {
        // Sends a synthetic ACTION_DOWN at (100, 100); onTouchEvent returns false while the pager
        // is locked.
        return pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
    }

    @Test
    public void answeringThePageBeforeAFillInLetsItSwipeOn() {
        MainActivity main = loginWithBank();
        PagerActivity a = open(PagerActivity.class, menu(main, "顺序练习"));
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        // Index 8 is the last judgement page, directly before the first fill-in question at index
        // 9.
        View judge = go(pager, 8);
        assertFalse(swipes(pager)); // the fill-in page 10, built ahead, locks it while 9 is open
        answer(judge, true);
        // Answering the open page releases the lock that the fill-in page built ahead had set.
        assertTrue(swipes(pager));
    }

    /** Taps the right letters of a multiple-choice page without pressing ok. */
    static View tapRight(View page) {
        for (char c : topic(page).getAnswer().toCharArray()) {
            page.findViewById(OPTIONS[c - 'A']).performClick();
        }
        return page;
    }

    @Test
    public void multipleChoiceTapsStayOnTheirPageWhileNeighboursAreBuilt() {
        MainActivity main = loginWithBank();
        PagerActivity a = open(PagerActivity.class, menu(main, "顺序练习"));
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        // The taps on index 3 are left uncommitted while another multiple-choice page is answered,
        // so the later ok must use index 3's own selection.
        View page = tapRight(go(pager, 3));
        answer(go(pager, 4), true); // page 5 is built ahead of page 4
        go(pager, 3).findViewById(R.id.ok).performClick();
        // The panel is checked on the view returned earlier, so going back to index 3 reused that
        // view.
        assertEquals(View.VISIBLE, page.findViewById(R.id.answer_lin).getVisibility());
        a.onBackPressed();
        LoginParams p = SpSaveData.getParams(a);
        // Both multiple-choice answers are counted once each, and both as right.
        assertEquals(Arrays.asList(2, 2), Arrays.asList(p.getCheckNum(), p.getCheckSussNum()));
    }

    /** TestAdapter (no screen uses it yet) on PagerActivity's pager counts each answer once. */
    @Test
    public void testAdapterCountsEachAnswerOnceAndKeepsTapsOnTheirPage() {
        MainActivity main = loginWithBank();
        PagerActivity a = open(PagerActivity.class, menu(main, "顺序练习"));
        MyViewPager pager = (MyViewPager) a.findViewById(R.id.viewpager);
        // TestAdapter is built over the getSp list and replaces the activity's adapter, so the
        // pager now drives it.
        TestAdapter ad = new TestAdapter(new TitleDao(a).getSp(), a, pager);
        pager.setAdapter(ad);
        // The extra performClick taps the answered single choice again, and that must not be
        // counted a second time.
        answer(go(pager, 0), true).performClick();
        tapRight(go(pager, 3));
        answer(go(pager, 4), true);
        go(pager, 3).findViewById(R.id.ok).performClick();
        TextView first = answer(go(pager, 7), true);
        go(pager, 9);
        go(pager, 7).findViewById(first.getId() == R.id.right ? R.id.wrong : R.id.right).performClick();
        go(pager, 4); // pages 3 and 4 are built again
        // The getter pairs read 1 and 1, 2 and 2, and 1 and 1: each answer counted once despite
        // the repeat taps and the rebuilt pages.
        assertEquals(Arrays.asList(1, 1, 2, 2, 1, 1), Arrays.asList(ad.getDanDown(), ad.getDanNum(),
                ad.getDuoDown(), ad.getDuoNum(), ad.getPanDown(), ad.getPanNum()));
    }

    @Test
    public void reciteOffersTheSavedPlaceOnTheNextVisit() {
        MainActivity main = loginWithBank();
        Intent in = menu(main, "背题模式");
        // Recite mode is type 1003, and its page count equals the size of getAll.
        assertEquals(1003, in.getIntExtra("type", 0));
        PagerActivity a = open(PagerActivity.class, in);
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        assertEquals(new TitleDao(a).getAll().size(), pager.getAdapter().getCount());
        for (int i = 1; i <= 5; i++) {
            go(pager, i);
        }
        a.onBackPressed();
        // Back saves the current page, 5 here, as the recite place and leaves the sequential place
        // at 0.
        assertEquals(5, SpSaveData.getUser(a).getBeiTi());
        assertEquals(0, SpSaveData.getUser(a).getSunXu());

        login("test01", "123456"); // the place outlasts a new login
        // Reopening with a saved place shows a dialog, and confirming it moves the pager to that
        // place.
        a = open(PagerActivity.class, in);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("是否回到上次的位置", text(d, R.id.title));
        d.findViewById(R.id.btnConfirm).performClick();
        idle();
        assertFalse(d.isShowing());
        assertEquals(5, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        a.findViewById(R.id.back).performClick();
        assertEquals(5, SpSaveData.getUser(a).getBeiTi());

        a = open(PagerActivity.class, in);
        d = ShadowDialog.getLatestDialog();
        // Cancelling resets the saved place to 0 and leaves the pager on the first page.
        d.findViewById(R.id.btnCancel).performClick();
        assertEquals(0, SpSaveData.getUser(a).getBeiTi());
        assertEquals(0, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        a.onBackPressed();
        open(PagerActivity.class, in);
        // With the place back at 0 no new dialog is shown, so the latest dialog is still the
        // cancelled one.
        assertSame(d, ShadowDialog.getLatestDialog());
    }

    @Test
    public void randomPracticeDrawsEveryTypeOfTheSpecialty() {
        MainActivity main = loginWithBank();
        Intent in = menu(main, "随机练习");
        // Random practice is type 1001.
        assertEquals(1001, in.getIntExtra("type", 0));
        ViewPager pager = (ViewPager) open(PagerActivity.class, in).findViewById(R.id.viewpager);
        List<Topic> shown = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            shown.add(topic(go(pager, i)));
        }
        TitleDao dao = new TitleDao(main);
        // The shown ids equal getAll's, and their types come out grouped by kind in this fixed
        // order.
        assertEquals(ids(dao.getAll()), ids(shown));
        StringBuilder kinds = new StringBuilder();
        for (Topic t : shown) {
            kinds.append(t.getType());
        }
        assertEquals("SSSMMMPPPFBQK", kinds.toString());
    }

    @Test
    public void selectorNavigatesFavouritesAndRefusesToSubmit() {
        MainActivity main = loginWithBank();
        PagerActivity a = open(PagerActivity.class, menu(main, "顺序练习"));
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        answer(go(pager, 0), true);
        answer(go(pager, 1), false);
        answer(go(pager, 3), true);
        // Selector item 1 opens the navigation dialog, with one row per kind and each cell's
        // background set by that question's result.
        select(a, 1);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Index 0 was answered right, 1 wrong and 2 not at all; index 3 heads the multiple-choice
        // row as right, and the other rows are still plain.
        assertEquals(Arrays.asList("001:right", "002:wrong", "003:plain"), cells(d, R.id.flow_dan));
        assertEquals(Arrays.asList("004:right", "005:plain", "006:plain"), cells(d, R.id.flow_duo));
        assertEquals(Arrays.asList("007:plain", "008:plain", "009:plain"), cells(d, R.id.flow_pan));
        assertEquals(Arrays.asList("010:plain", "011:plain", "012:plain", "013:plain"), cells(d, R.id.flow_zhuguan));
        ((ViewGroup) d.findViewById(R.id.flow_zhuguan)).getChildAt(3).performClick();
        idle();
        assertFalse(d.isShowing());
        assertEquals(12, pager.getCurrentItem());

        Topic last = topic(go(pager, 12));
        TitleDao dao = new TitleDao(a);
        // Item 3 stores the shown question as a favourite, read back with flag 1, and the page's
        // label is redrawn; item 4 removes it again.
        select(a, 3);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(ids(Arrays.asList(last)), ids(dao.getByType(last.getType(), 1)));
        assertEquals("已收藏", text(go(pager, 12), R.id.shouchang));
        select(a, 4);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(dao.getByType(last.getType(), 1).isEmpty());
        assertEquals("未收藏", text(go(pager, 12), R.id.shouchang));

        go(pager, 4);
        Topic multi = topic(go(pager, 3)); // reached backwards; its answer is redrawn by the favourite
        select(a, 3);
        // The multiple-choice favourites hold only that question.
        assertEquals(ids(Arrays.asList(multi)), ids(dao.getByType("M", 1)));
        assertEquals("已收藏", text(go(pager, 3), R.id.shouchang));

        // Item 2 is submit, which is refused outside exam mode, and the activity stays open.
        select(a, 2);
        assertEquals("非考试模式不能提交", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        LoginParams p = SpSaveData.getParams(a);
        // Three answers are counted: two single choice with one right, and one multiple choice
        // that was right.
        assertEquals(Arrays.asList(3, 2, 1, 1, 1), Arrays.asList(p.getAnserCount(), p.getRadioNum(),
                p.getRadioSussNum(), p.getCheckNum(), p.getCheckSussNum()));
    }

    @Test
    public void questionLookupsCloseTheirCursors() {
        MainActivity main = loginWithBank();
        List<Cursor> cursors = new ArrayList<>();
        TitleDao dao = new TitleDao(main);
        // The DAO's dbManager is replaced by a DBhelp whose database records every cursor its
        // factory creates, so each one can be checked afterwards.
        ReflectionHelpers.setField(dao, "dbManager", new DBhelp(main) {
            @Override
            public SQLiteDatabase openOrCreatDB() {
                // The cursor factory builds an ordinary SQLiteCursor and keeps it in the list
                // before returning it.
                return SQLiteDatabase.openOrCreateDatabase(main.getFilesDir() + "/test.db", (db, driver, table, query) -> {
                    cursors.add(new SQLiteCursor(driver, table, query));
                    return cursors.get(cursors.size() - 1);
                });
            }
        });
        assertFalse(dao.getAll().isEmpty());
        assertTrue(dao.getBySp("无此专业").isEmpty());
        // The two lookups, one returning rows and one returning none, open one cursor each, and
        // both cursors must be closed once the calls return.
        assertEquals(2, cursors.size());
        assertTrue(cursors.get(0).isClosed() && cursors.get(1).isClosed());
    }
}
