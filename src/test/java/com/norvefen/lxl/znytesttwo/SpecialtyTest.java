/*
 * Tests the specialty chooser dialog and how a choice narrows the question bank.
 * secondLoginWithoutSpecialty downloads the bank on a first login without choosing, so the second
 * login's home tab asks. chooser() rebuilds every adapter row and maps each parent label to its
 * child TextViews, so a test can click a child directly. The checks cover the chooser's contents,
 * the pair SpSaveData stores, what TitleDao returns, the PagerActivity page count, and the me
 * tab's label and the rows that reopen the chooser.
 */
package com.norvefen.lxl.znytesttwo;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvefen.lxl.znytesttwo.mBean.Topic;
import com.norvefen.lxl.znytesttwo.mUtil.SpSaveData;
import com.norvefen.lxl.znytesttwo.spl.TitleDao;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SpecialtyTest extends ServerTestBase {

    /** Downloads the bank without choosing a specialty, then logs in again. */
    private static MainActivity secondLoginWithoutSpecialty() {
        // The first login's MainActivity is discarded; it is only needed for the download dialog
        // it shows.
        login("test01", "123456");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> "题库写入成功".equals(ShadowToast.getTextOfLatestToast()));
        // With the bank written but no specialty stored, this login is the one whose home tab
        // shows the chooser.
        return login("test01", "123456");
    }

    /** The chooser's rows: each parent with the child TextViews of its row. */
    private static Map<String, List<TextView>> chooser(Dialog dialog) {
        ListView list = (ListView) dialog.findViewById(R.id.list_view);
        ListAdapter adapter = list.getAdapter();
        Map<String, List<TextView>> rows = new LinkedHashMap<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing a null convertView makes the adapter inflate a new row for each position, so
            // every row can be read even when the list has not laid it out.
            View row = adapter.getView(i, null, list);
            LinearLayout lin = (LinearLayout) row.findViewById(R.id.lin);
            List<TextView> children = new ArrayList<>();
            for (int c = 0; c < lin.getChildCount(); c++) {
                children.add((TextView) lin.getChildAt(c));
            }
            // A LinkedHashMap keeps the adapter's order, and the key-order assertion further down
            // relies on it.
            rows.put(((TextView) row.findViewById(R.id.father)).getText().toString(), children);
        }
        return rows;
    }

    private static List<String> texts(List<TextView> views) {
        List<String> out = new ArrayList<>();
        for (TextView v : views) {
            out.add(v.getText().toString());
        }
        return out;
    }

    @Test
    public void homeTabAsksForTheSpecialtyAndPracticeKeepsToIt() {
        MainActivity main = secondLoginWithoutSpecialty();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Map<String, List<TextView>> rows = chooser(dialog);
        assertEquals(List.of("电气工程", "机械工程"), new ArrayList<>(rows.keySet()));
        assertEquals(List.of("电气安全", "供配电"), texts(rows.get("电气工程")));
        assertEquals(List.of("机械安全", "起重作业"), texts(rows.get("机械工程")));

        // Child 1 of the 电气工程 row is 供配电; clicking it should close the dialog and store that pair.
        rows.get("电气工程").get(1).performClick();
        assertFalse(dialog.isShowing());
        assertArrayEquals(new String[]{"电气工程", "供配电"}, SpSaveData.getSpecialty(main));
        // After the choice, TitleDao returns 13 topics, and each one carries the chosen child
        // specialty.
        List<Topic> all = new TitleDao(main).getAll();
        assertEquals(13, all.size());
        for (Topic t : all) {
            assertEquals("供配电", t.getSpecialtychild());
        }
        // Type 1000 opens the pager over the same narrowed set, so it also holds 13 pages.
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class,
                new Intent(main, PagerActivity.class).putExtra("type", 1000)).setup().get();
        assertEquals(13, ((ViewPager) pager.findViewById(R.id.viewpager)).getAdapter().getCount());

        // chosen once, a later login does not ask again
        login("test01", "123456");
        // The latest dialog has no list_view, so the chooser was not shown again.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.list_view));
    }

    @Test
    public void meTabRowsOpenTheChooserAndTheLabelFollows() {
        MainActivity main = loginWithBank();
        main.findViewById(R.id.main_my).performClick();
        View me = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_viewPager + ":3").getView();
        TextView spe = (TextView) me.findViewById(R.id.spe);
        assertEquals("电气工程-电气安全", spe.getText().toString());

        me.findViewById(R.id.my_ku).performClick();
        chooser(ShadowDialog.getLatestDialog()).get("机械工程").get(1).performClick();
        // The label is updated as soon as the choice is clicked, in the form parent-child.
        assertEquals("机械工程-起重作业", spe.getText().toString());
        assertArrayEquals(new String[]{"机械工程", "起重作业"}, SpSaveData.getSpecialty(main));

        // Tapping the label itself also opens a new chooser.
        spe.performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        chooser(again).get("电气工程").get(1).performClick();
        assertEquals("电气工程-供配电", spe.getText().toString());
        // After the switch to 供配电, the bank again holds 13 topics.
        assertEquals(13, new TitleDao(main).getAll().size());
    }
}
