/*
 * Counts down once per second on a Timer background thread and reports each remaining value to the
 * supplied Handler as a Message whose obj holds the number, ending with -1.
 */
package com.norvefen.lxl.mylibrary;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/** 倒计时控制类 */
public class TimeView {
    private TextView textView;
    private int time;
    private Handler mainHandler;
    private Timer timer;
    public TimeView(TextView textView, int time, Handler mainHandler, Timer timer) {
        this.textView = textView;
        this.time = time;
        this.mainHandler = mainHandler;
        this.timer = timer;
    }

    public void start() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // With time 3 the messages carry 3, 2, 1, 0, then -1 on the fifth tick, after
                // which the timer is cancelled; time-- sends the value before decrementing it.
                if (time < 0) {
                    Message msg = Message.obtain();
                    msg.obj = -1; // 倒计时结束
                    mainHandler.sendMessage(msg);
                    timer.cancel();
                } else {
                    Message msg = Message.obtain();
                    msg.obj = time--;
                    mainHandler.sendMessage(msg);
                }
            }
        }, 0, 1000);
    }
}
