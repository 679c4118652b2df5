package com.norvefen.lxl.znytesttwo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvefen.lxl.znytesttwo.mBean.Topic;
import com.norvefen.lxl.znytesttwo.spl.TitleDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TabsTest extends ServerTestBase {

    /** The problem shown on each page of a PagerActivity, paging through it as the user does. */
    static List<String> pages(PagerActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        int n = pager.getAdapter().getCount();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < pager.getChildCount(); c++) {
                View page = pager.getChildAt(c);
                if (((TextView) page.findViewById(R.id.title_num)).getText().toString().equals((i + 1) + "/" + n)) {
                    out.add(((TextView) page.findViewById(R.id.title)).getText().toString().trim());
                }
            }
        }
        return out;
    }

    /** Taps the button of the given tab (1 wrong, 2 favourites) and opens the PagerActivity it starts. */
    private static PagerActivity tap(MainActivity main, int tab, int button, String flag) {
        main.findViewById(tab == 1 ? R.id.cuoti : R.id.shouchang).performClick();
        View view = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.main_viewPager + ":" + tab).getView();
        view.findViewById(button).performClick();
        Intent next = nextStarted(main);
        assertEquals(PagerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(flag, false));
        return Robolectric.buildActivity(PagerActivity.class, next).setup().get();
    }

    @Test
    public void wrongAndFavouriteTabsOpenOnlyThoseQuestionsOfTheType() {
        MainActivity main = loginWithBank();
        TitleDao dao = new TitleDao(main);
        Map<String, Topic> rows = new HashMap<>();
        for (Topic t : dao.getSp()) {
            rows.put(t.getId(), t);
        }
        // 101 is answered wrongly on the single-choice practice screen (its answer is B)
        PagerActivity practice = Robolectric.buildActivity(PagerActivity.class,
                new Intent(main, PagerActivity.class).putExtra("type", 1005)).setup().get();
        ViewGroup pager = (ViewGroup) practice.findViewById(R.id.viewpager);
        for (int c = 0; c < pager.getChildCount(); c++) {
            View page = pager.getChildAt(c);
            if (((TextView) page.findViewById(R.id.title_num)).getText().toString().equals("1/3")) {
                page.findViewById(R.id.text2).performClick();
            }
        }
        for (String id : new String[]{"103", "107", "201"}) {
            dao.cuoTi(rows.get(id));
        }
        for (String id : new String[]{"102", "104", "202"}) {
            dao.shouChang(rows.get(id), true);
        }

        assertEquals(List.of(rows.get("101").getProblem(), rows.get("103").getProblem()),
                pages(tap(main, 1, R.id.three_dx, "CUOTI")));
        assertEquals(List.of(rows.get("107").getProblem()), pages(tap(main, 1, R.id.three_pd, "CUOTI")));
        PagerActivity none = tap(main, 1, R.id.three_dxs, "CUOTI");
        assertTrue(none.isFinishing());
        assertEquals(main.getString(R.string.notdata), ShadowToast.getTextOfLatestToast());

        assertEquals(List.of(rows.get("102").getProblem()), pages(tap(main, 2, R.id.three_dx, "SHOUCAHNG")));
        assertEquals(List.of(rows.get("104").getProblem()), pages(tap(main, 2, R.id.three_dxs, "SHOUCAHNG")));
        assertTrue(tap(main, 2, R.id.three_pd, "SHOUCAHNG").isFinishing());
    }
}
