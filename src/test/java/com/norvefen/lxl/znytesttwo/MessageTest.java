/*
 * Tests the home screen's message count, which compares messages against the last-seen date kept
 * in SpSaveData. The first test follows the badge from MainActivity into MyMessageActivity and
 * back: opening the list moves the last-seen date forward, and the badge is hidden when
 * MainActivity resumes. The second test hosts FirstFragment on its own and reads the count it
 * places beside another view.
 */
package com.norvefen.lxl.znytesttwo;

import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvefen.lxl.mylibrary.BadgeView;
import com.norvefen.lxl.znytesttwo.mFragment.FirstFragment;
import com.norvefen.lxl.znytesttwo.mUtil.SpSaveData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MessageTest extends ServerTestBase {

    /** The badge that BadgeView put next to the target, or null. */
    private static BadgeView badge(View target) {
        // badge() looks for the badge as child 1 of the target's parent, and returns null when
        // that slot is missing or holds another kind of view.
        ViewGroup box = (ViewGroup) target.getParent();
        return box.getChildCount() > 1 && box.getChildAt(1) instanceof BadgeView ? (BadgeView) box.getChildAt(1) : null;
    }

    private static String shown(View target) {
        BadgeView b = badge(target);
        // A missing or hidden badge reads as an empty string, so callers can compare a single
        // value whether or not a badge exists.
        return b == null || b.getVisibility() != View.VISIBLE ? "" : b.getText().toString();
    }

    @Test
    public void badgeCountsNewerMessagesUntilTheyAreSeen() {
        // Seen earlier up to 11-21: of type 1, 11-27 and 11-29 (test01's own) are newer.
        SpSaveData.setLastDate(RuntimeEnvironment.getApplication(), "2026-11-21 00:00:00");
        Intent next = nextStarted(submitLogin("test01", "123456"));
        // The controller is kept so this same MainActivity can later be stopped and brought back
        // through its lifecycle.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = c.get();
        View num = main.findViewById(R.id.num);
        waitFor(() -> "2".equals(shown(num)));
        // Two children means the parent holds the target and a single badge.
        assertEquals(2, ((ViewGroup) num.getParent()).getChildCount());

        ((ExpandableListView) main.findViewById(R.id.list_view)).performItemClick(null, 0, 0);
        Intent in = nextStarted(main);
        assertEquals(MyMessageActivity.class.getName(), in.getComponent().getClassName());
        // MainActivity is paused and stopped as if the message screen covered it, so the restart
        // below goes through its resume path.
        c.pause().stop();
        MyMessageActivity msgs = Robolectric.buildActivity(MyMessageActivity.class, in).setup().get();
        ListView lv = (ListView) msgs.findViewById(R.id.list_view);
        // The list holds five entries while the badge counted only the newer ones, so the list is
        // not limited to unseen messages.
        waitFor(() -> lv.getAdapter().getCount() == 5);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            titles.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(android.R.id.text1)).getText().toString());
        }
        assertTrue(titles.containsAll(List.of("题库已上线", "密码安全提醒", "十二月安全考试安排", "补考通知")));
        assertFalse(titles.contains("专业调整通知"));
        // Opening the list stores a new last-seen date, later than the one set at the start, and
        // that is what hides the badge on return.
        assertEquals("2026-12-01 07:30:00", SpSaveData.getLastDate(msgs));
        msgs.findViewById(R.id.back).performClick();
        assertTrue(msgs.isFinishing());

        c.restart().start().resume();
        // After the restart the badge view is kept but set to GONE rather than removed, so
        // badge(num) is not null.
        waitFor(() -> badge(num) != null && badge(num).getVisibility() == View.GONE);
        assertEquals("", shown(num));
    }

    @Test
    public void olderHomeTabShowsCountOfAllNewerMessagesAsText() {
        login("test01", "123456");
        // Same day as a newer message (11-27 15:30), so the date must reach the server intact.
        SpSaveData.setLastDate(RuntimeEnvironment.getApplication(), "2026-11-27 10:00:00");
        // A bare FragmentActivity hosts FirstFragment directly in its content view, with no
        // MainActivity around it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FirstFragment()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        View wdxx = host.findViewById(R.id.wdxx_text);
        // The count only appears after the fragment's own request completes, so the test waits for
        // any text before checking the value.
        waitFor(() -> !shown(wdxx).isEmpty());
        assertEquals("4", shown(wdxx));
    }
}
