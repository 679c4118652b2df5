/*
 * After 3000 ms, re-enables scrolling on the given pager and cancels both its internal timer and
 * itself. The task runs on a Timer thread, not the UI thread.
 */
package com.norvefen.lxl.znytesttwo.mUtil;

import com.norvefen.lxl.mylibrary.MyViewPager;

import java.util.Timer;
import java.util.TimerTask;

public class PagerTimer extends Timer {
   private MyViewPager pager;
    private Timer timer;
    public PagerTimer(final MyViewPager pager){
        this.pager=pager;
        timer = new Timer();
        timer.schedule(new TimerTask(){

            @Override
            public void run() {
                pager.setCanScorll(true);
                timer.cancel();
                PagerTimer.this.cancel();
            }
        },3000);
    }
}
