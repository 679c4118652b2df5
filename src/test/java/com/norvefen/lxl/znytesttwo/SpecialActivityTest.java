/*
 * Robolectric tests of SpecialActivity, opened from the home tab's expandable menu after logging
 * in against the server that ServerTestBase starts. One test taps each question-type row in turn
 * and checks the "type" extra, the page count PagerActivity builds and that the first page's type
 * label repeats the row's text. Another checks that, before a specialty is chosen, a row holds
 * that type across the whole bank. The third feeds raw touch events to a row to reorder rows by
 * dragging and to tell a drag from a tap. Every test needs the bank downloaded before openFromHome
 * runs.
 */
package com.norvefen.lxl.znytesttwo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SpecialActivityTest extends ServerTestBase {

    /** Opens 专项练习 from the home tab's menu (group 1, child 2). */
    private static SpecialActivity openFromHome(MainActivity main) {
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.list_view);
        // Expanding the group and then idling the main looper lets the list lay out the child rows
        // that the click below looks up.
        list.expandGroup(1);
        shadowOf(Looper.getMainLooper()).idle();
        // This converts the packed group/child position into the ListView's flat row index; for
        // example, with group 0 collapsed, group 1 is flat 1 and its child 2 is flat 4.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 2));
        // getChildAt counts only the views on screen, so the first visible position is subtracted
        // to find the row's view.
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 2);
        // nextStarted idles the looper until the start is recorded, so a start that is posted
        // later is still caught.
        Intent next = nextStarted(main);
        assertEquals(SpecialActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SpecialActivity.class, next).setup().get();
    }

    /**
     * Builds a single-pointer event at x = 10 with the given y and dispatches it to the handle.
     * The event is recycled afterwards because MotionEvent.obtain takes it from a shared pool.
     */
    private static void touch(View handle, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, 10, y, 0);
        handle.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void eachRowOpensItsTypeWithThatTypesQuestions() {
        MainActivity main = loginWithBank();
        SpecialActivity special = openFromHome(main);
        // The row order matches the type codes: index i gives 1005 + i, so the first row gives
        // 1005 and the last gives 1011.
        int[] rows = {R.id.rl_single, R.id.rl_multiple, R.id.rl_judge, R.id.rl_fillblanks,
                R.id.rl_uncomplicated, R.id.rl_essay, R.id.rl_caseTitle};
        // 电气安全 holds 3 S, 3 M, 3 P and one each of F, B, Q, K
        int[] counts = {3, 3, 3, 1, 1, 1, 1};
        for (int i = 0; i < rows.length; i++) {
            special.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent from the queue, so each pass through the
            // loop sees only the intent its own click started.
            Intent next = shadowOf(special).getNextStartedActivity();
            assertEquals(1005 + i, next.getIntExtra("type", 0));
            PagerActivity pager = Robolectric.buildActivity(PagerActivity.class, next).setup().get();
            ViewPager vp = (ViewPager) pager.findViewById(R.id.viewpager);
            assertEquals(counts[i], vp.getAdapter().getCount());
            // The pager's first page must show the same type label as the row that opened it.
            assertEquals(((TextView) special.findViewById(rows[i])).getText(),
                    ((TextView) vp.getChildAt(0).findViewById(R.id.type)).getText());
        }
        // The back row finishes the activity without starting anything.
        special.findViewById(R.id.rl_back).performClick();
        assertNull(shadowOf(special).getNextStartedActivity());
        assertTrue(special.isFinishing());
    }

    @Test
    public void beforeASpecialtyIsChosenARowHoldsThatTypeOfTheWholeBank() {
        // right after the first download no specialty is chosen yet, as for 顺序练习 (all 53)
        MainActivity main = login("test01", "123456");
        // Confirms the download offer and waits for the written toast, but does not call
        // SpSaveData.setSpecialty as loginWithBank does.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> "题库写入成功".equals(ShadowToast.getTextOfLatestToast()));
        SpecialActivity special = openFromHome(main);
        special.findViewById(R.id.rl_single).performClick();
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class,
                shadowOf(special).getNextStartedActivity()).setup().get();
        assertFalse(pager.isFinishing());
        // 13 single-choice questions in the whole bank, where loginWithBank's specialty alone
        // gives 3.
        assertEquals(13, ((ViewPager) pager.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void aRowDraggedByItsHandleMovesAndATapStillOpens() {
        MainActivity main = loginWithBank();
        SpecialActivity special = openFromHome(main);
        ViewGroup container = (ViewGroup) special.findViewById(R.id.container);
        View single = special.findViewById(R.id.rl_single);
        View multiple = special.findViewById(R.id.rl_multiple);
        View judge = special.findViewById(R.id.rl_judge);
        // Child 0 of the container is the header, so the first type row sits at index 1.
        assertEquals(1, container.indexOfChild(single));
        int h = single.getHeight();
        // The height is only non-zero once layout has run, and the drag distances below are
        // measured in row heights.
        assertTrue(h > 0);

        touch(single, MotionEvent.ACTION_DOWN, 10);
        // Moving down by 1.6 row heights carries the single row past the multiple row: single goes
        // from index 1 to 2, multiple moves up to 1, and judge stays at 3.
        touch(single, MotionEvent.ACTION_MOVE, 10 + h * 1.6f);
        touch(single, MotionEvent.ACTION_UP, 10 + h * 1.6f);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container.indexOfChild(multiple));
        assertEquals(2, container.indexOfChild(single));
        assertEquals(3, container.indexOfChild(judge));
        // A down, move, up sequence that moved the row must not be taken as a click.
        assertNull("a drag is no tap", shadowOf(special).getNextStartedActivity());

        // the header (child 0) is no drag target: dragging above it stops below it
        touch(judge, MotionEvent.ACTION_DOWN, 10);
        // Dragging five row heights up from index 3 would pass the header, but the judge row stops
        // at index 1, and multiple is pushed to 2.
        touch(judge, MotionEvent.ACTION_MOVE, 10 - h * 5);
        touch(judge, MotionEvent.ACTION_UP, 10 - h * 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, container.indexOfChild(judge));
        assertEquals(2, container.indexOfChild(multiple));

        touch(single, MotionEvent.ACTION_DOWN, 10);
        // A down and up with no move counts as a tap. The single row, now at index 2, still opens
        // type 1005, so the type goes with the row and not with its position.
        touch(single, MotionEvent.ACTION_UP, 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1005, shadowOf(special).getNextStartedActivity().getIntExtra("type", 0));
    }
}
