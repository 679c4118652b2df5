/*
 * Counts down once per second on a Timer thread and posts each value to the given Handler as
 * Message.obj. The first tick fires at once. For a start value of 2 the handler receives 2, 1, 0
 * and then -1 about three seconds later, and the timer cancels itself after sending -1.
 */
package com.norvefen.lxl.znytesttwo.mUtil;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class TimeDown {
    private Timer timer;
    private int time;
    private Handler mainHandler;

   public TimeDown(Handler mainHandler,int time){
        this.mainHandler=mainHandler;
        this.time=time;
    }

    public void start() {
        timer=new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (time < 0) {
                    Message mes = Message.obtain();
                    mes.obj = -1;
                    mainHandler.sendMessage(mes);
                    timer.cancel();
                } else {
                    Message msg = Message.obtain();
                    msg.obj = time--;
                    mainHandler.sendMessage(msg);
                }
            }
        }, 0, 1000);
    }

    /**
     * Requires start to have been called first, because the timer is only created there.
     */
    public void stop() {
        timer.cancel();
    }
}
