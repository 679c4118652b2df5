/*
 * Robolectric tests of the local question bank as login and the tabs drive it. They cover the
 * first-download prompt and what cancelling or failing it leaves, update prompts from the home tab
 * and from the fourth tab's rl_gxtk row, replies that arrive after the screen is destroyed, and
 * DBhelp's batch update. Tests log in through ServerTestBase helpers and make changes pending by
 * restarting the server with LATER. They read the bank back through TitleDao.
 */
package com.norvefen.lxl.znytesttwo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvefen.lxl.znytesttwo.mBean.LoginData;
import com.norvefen.lxl.znytesttwo.mBean.MyTitle;
import com.norvefen.lxl.znytesttwo.mBean.Topic;
import com.norvefen.lxl.znytesttwo.mUtil.SpSaveData;
import com.norvefen.lxl.znytesttwo.spl.DBhelp;
import com.norvefen.lxl.znytesttwo.spl.TitleDao;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BankTest extends ServerTestBase {
    /**
     * Passing LATER to startServer makes an update pending; once it is applied, the saved update
     * time must equal it.
     */
    private static final String LATER = "2026-12-12 11:00:00";
    /**
     * The exact update-prompt title; updateAsked compares against it so the first-download prompt
     * is not mistaken for it.
     */
    private static final String ASK_UPDATE = "有题目需要更新，是否更新";

    /**
     * Keyed by id, so the map's size counts distinct ids and a later duplicate would overwrite an
     * earlier row.
     */
    private static Map<String, Topic> rows(MainActivity main) {
        Map<String, Topic> rows = new HashMap<>();
        for (Topic t : new TitleDao(main).getSp()) {
            rows.put(t.getId(), t);
        }
        return rows;
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.title)).getText().toString();
    }

    /** Waits for the home tab's update question after a login. */
    private static Dialog updateAsked() {
        // The checks run in order: a dialog must exist, be showing and have a title view before
        // title reads its text, since a dialog without that view would make title throw.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.title) != null
                && ASK_UPDATE.equals(title(ShadowDialog.getLatestDialog())));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Checks one change of each kind: 114 added with both specialty names, 102 rewritten and 314
     * deleted. The row count stays at 53 because one row is added and one removed.
     */
    private static void assertChangesApplied(MainActivity main) {
        Map<String, Topic> rows = rows(main);
        assertEquals(53, rows.size());
        assertEquals("使用手持电动工具时，应当优先选用哪一类工具？", rows.get("114").getProblem());
        assertEquals("电气安全", rows.get("114").getSpecialtychild());
        assertEquals("电气工程", rows.get("114").getSpecialty());
        assertEquals("发现有人触电，第一步应当怎么做？", rows.get("102").getProblem());
        assertFalse(rows.containsKey("314"));
        assertEquals(LATER, SpSaveData.getUpdateTime(main));
    }

    @Test
    public void firstDownloadAsksThenWritesTheBankAndItsDate() {
        // On an empty bank the download prompt is already the latest dialog when login returns, so
        // nothing is waited for.
        MainActivity main = login("test01", "123456");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("题库为空，是否下载题库", title(ask));
        ask.findViewById(R.id.btnConfirm).performClick();
        assertFalse(ask.isShowing());
        waitFor(() -> "题库写入成功".equals(ShadowToast.getTextOfLatestToast()));

        Map<String, Topic> rows = rows(main);
        assertEquals(53, rows.size());
        Topic t = rows.get("101");
        assertEquals("我国规定的安全电压额定值中，最高一级是多少伏？", t.getProblem());
        assertEquals("电气工程", t.getSpecialty());
        assertEquals("电气安全", t.getSpecialtychild());
        assertEquals("S", t.getType());
        assertEquals("B", t.getAnswer());
        assertTrue(t.getOption().contains("42V"));
        assertEquals("机械安全", rows.get("314").getSpecialtychild());
        // The saved update time must equal questionUpdateDate in the stored login reply.
        LoginData login = new Gson().fromJson(SpSaveData.getSp_login(main), LoginData.class);
        assertEquals("2026-12-01 08:00:00", login.getQuestionUpdateDate());
        assertEquals(login.getQuestionUpdateDate(), SpSaveData.getUpdateTime(main));
    }

    @Test
    public void cancelledOrFailedFirstDownloadLeavesTheBankEmpty() {
        MainActivity main = login("test01", "123456");
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btnCancel).performClick();
        assertFalse(ask.isShowing());
        // Two seconds of looper time let any download that had started land before the bank is
        // checked empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, new TitleDao(main).getSp().size());
        assertEquals("", SpSaveData.getUpdateTime(main));

        login("test01", "123456");
        Dialog again = ShadowDialog.getLatestDialog();
        // A second login must build a new prompt rather than show the cancelled one again.
        assertNotSame(ask, again);
        assertEquals("题库为空，是否下载题库", title(again));
        // Stopping the server before confirming makes the download fail; the bank and the saved
        // time must stay as they were.
        server.stop();
        again.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> "题库写入失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new TitleDao(main).getSp().size());
        assertEquals("", SpSaveData.getUpdateTime(main));
    }

    @Test
    public void laterLoginAsksOnTheHomeTabAndAppliesAddUpdateDelete() {
        loginWithBank();
        startServer(LATER);
        MainActivity main = login("test01", "123456");
        Dialog ask = updateAsked();
        // Cancelling keeps the old time and the old rows: 314 is still present and 114 still
        // absent.
        ask.findViewById(R.id.btnCancel).performClick();
        assertEquals("2026-12-01 08:00:00", SpSaveData.getUpdateTime(main));
        assertTrue(rows(main).containsKey("314"));
        assertFalse(rows(main).containsKey("114"));

        main = login("test01", "123456");
        updateAsked().findViewById(R.id.btnConfirm).performClick();
        assertEquals("题库写入成功", ShadowToast.getTextOfLatestToast());
        assertChangesApplied(main);
    }

    @Test
    public void meTabUpdatesTheBankOrSaysItIsNew() {
        MainActivity main = loginWithBank();
        // FragmentPagerAdapter tags each fragment android:switcher:<pager id>:<position>, so
        // position 3 finds the fourth tab's fragment.
        main.findViewById(R.id.main_my).performClick();
        Fragment me = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_viewPager + ":3");
        me.getView().findViewById(R.id.rl_gxtk).performClick();
        assertEquals(main.getString(R.string.isnew), ShadowToast.getTextOfLatestToast());

        startServer(LATER);
        main = login("test01", "123456");
        updateAsked().findViewById(R.id.btnCancel).performClick();
        main.findViewById(R.id.main_my).performClick();
        me = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_viewPager + ":3");
        // Read before the lambda because main is reassigned and so cannot be captured in it.
        String netWrong = main.getString(R.string.net_wrong);
        server.stop();
        me.getView().findViewById(R.id.rl_gxtk).performClick();
        waitFor(() -> netWrong.equals(ShadowToast.getTextOfLatestToast()));
        startServer(LATER);
        // After the restart, the same row raises the update prompt, and confirming it applies the
        // changes.
        me.getView().findViewById(R.id.rl_gxtk).performClick();
        updateAsked().findViewById(R.id.btnConfirm).performClick();
        assertChangesApplied(main);

        me.getView().findViewById(R.id.rl_gxtk).performClick();
        assertEquals(main.getString(R.string.isnew), ShadowToast.getTextOfLatestToast());
    }

    /** Update answers that arrive after the main screen is gone are dropped, not shown. */
    @Test
    public void updateAnswersAfterLeavingAreDropped() throws Exception {
        loginWithBank();
        startServer(LATER);
        // MainActivity is built from the intent the login screen started, the way a normal login
        // opens it.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                nextStarted(submitLogin("test01", "123456"))).setup();
        c.get().findViewById(R.id.main_my).performClick();
        // Starts an update check, then destroys the activity before the reply can come back.
        c.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.main_viewPager + ":3")
                .getView().findViewById(R.id.rl_gxtk).performClick();
        c.pause().stop().destroy();
        // Thirty rounds of 50 ms, about 1.5 s of real time, each idling the main looper so that a
        // late reply is delivered if it would be.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("2026-12-01 08:00:00", SpSaveData.getUpdateTime(c.get()));
    }

    @Test
    public void updateBatchAppliesEveryTitleAndLeavesNoConnectionOpen() {
        MainActivity main = loginWithBank();
        // Gson parses leniently, which accepts these unquoted keys and single-quoted strings; both
        // titles share this specialty tail.
        String sp = ",specialty:{name:'电气安全',parentSpecialty:{name:'电气工程'}}}";
        MyTitle[] titles = new Gson().fromJson("[{id:'101',problem:'甲'" + sp + ",{id:'102',problem:'乙'" + sp + "]", MyTitle[].class);
        List<SQLiteDatabase> opened = new ArrayList<>();
        // This subclass records every database that openOrCreatDB opens, so the batch's
        // connections can be counted and checked.
        assertEquals(1, new DBhelp(main) {
            @Override
            public SQLiteDatabase openOrCreatDB() {
                opened.add(super.openOrCreatDB());
                return opened.get(opened.size() - 1);
            }
        }.updateData(Arrays.asList(titles)));
        // One connection served both titles, and it was closed before updateData returned.
        assertEquals(1, opened.size());
        assertFalse(opened.get(0).isOpen());
        assertEquals("乙", rows(main).get("102").getProblem());
    }
}
