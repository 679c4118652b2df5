/*
 * Tests MainActivity after a login: the bottom radio tabs and the four-page ViewPager must follow
 * each other in both directions. Pressing back asks for confirmation first, and only confirming
 * finishes the activity and saves the online time.
 */
package com.norvefen.lxl.znytesttwo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.norvefen.lxl.znytesttwo.mUtil.SpSaveData;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends ServerTestBase {

    @Test
    public void bottomTabsAndPagerMoveTogether() {
        MainActivity main = login("test01", "123456");
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        int[] tabs = {R.id.main_shou, R.id.cuoti, R.id.shouchang, R.id.main_my};
        // Tabs are clicked from last to first, so each click moves the pager away from its current
        // page, ending with the move back to page 0.
        for (int i = tabs.length - 1; i >= 0; i--) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
        }
        for (int i = 0; i < tabs.length; i++) {
            pager.setCurrentItem(i);
            assertTrue(((RadioButton) main.findViewById(tabs[i])).isChecked());
        }
    }

    @Test
    public void backAsksThenSavesOnlineTimeAndFinishes() {
        MainActivity main = login("test01", "123456");
        // The main looper's clock is advanced by seven minutes, and the saved online time reads 7,
        // so it is kept in whole minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(7));
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel only dismisses the dialog; the activity keeps running and back can be pressed
        // again.
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertTrue(main.isFinishing());
        assertEquals(7, SpSaveData.getParams(main).getOnLineTime());
    }
}
