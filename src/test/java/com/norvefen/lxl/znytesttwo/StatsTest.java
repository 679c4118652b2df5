/*
 * Checks that TongJIActivity shows the counters stored in SpSaveData together with the login
 * count. The test stores LoginParams and a best test score before logging in twice, then opens the
 * statistics page from the home tab's group 3 and reads each TextView. Percentages come from
 * correct answers over answered questions for each type, and a type with no counts shows a fixed
 * text.
 */
package com.norvefen.lxl.znytesttwo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norvefen.lxl.znytesttwo.mBean.LoginParams;
import com.norvefen.lxl.znytesttwo.mUtil.SpSaveData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StatsTest extends ServerTestBase {

    /** Taps 数据统计 (group 3) on the home tab and opens the TongJIActivity it starts. */
    private static TongJIActivity openStats(MainActivity main) {
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.list_view);
        shadowOf(Looper.getMainLooper()).idle();
        // Group 3 has no children to expand, so its own flat position is the row that is clicked.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(3));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 3);
        Intent next = nextStarted(main);
        assertEquals(TongJIActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TongJIActivity.class, next).setup().get();
    }

    private static String text(TongJIActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void statisticsShowTheCountersTheLoginSentAndKept() {
        LoginParams p = new LoginParams();
        p.setOnLineTime(42);
        p.setAnserCount(17);
        p.setRadioNum(8);
        p.setRadioSussNum(6);
        p.setCheckNum(3);
        p.setCheckSussNum(1);
        // The counters are stored before any login, so the values on screen come from what
        // SpSaveData holds at that point.
        SpSaveData.setParams(p, RuntimeEnvironment.getApplication());
        SpSaveData.setTestMax(RuntimeEnvironment.getApplication(), 57);
        login("test01", "123456");
        // Two logins are made, and the login count reads "2".
        MainActivity main = login("test01", "123456");

        TongJIActivity stats = openStats(main);
        assertEquals("2", text(stats, R.id.denglucount));
        assertEquals("42", text(stats, R.id.zaixiantime));
        assertEquals("17", text(stats, R.id.daticount));
        assertEquals("57", text(stats, R.id.test_max));
        // 6 correct out of 8 single-choice answers gives 75.0%.
        assertEquals("75.0%", text(stats, R.id.danxuancount));
        // 1 out of 3 multiple-choice answers shows as 33.0%, so the fraction is cut to whole
        // percent before ".0%" is added.
        assertEquals("33.0%", text(stats, R.id.duoxuancount));
        // No judge counts were set, so the page shows the no-questions text instead of a
        // percentage.
        assertEquals("未做此类型题目", text(stats, R.id.panduancount));
    }
}
