/*
 * Process-wide singleton that holds one lazily created Volley queue and sets up the image loader
 * at startup. getInstance returns null until onCreate has run, and each request added through
 * addToRequestQueue carries the caller's tag, so cancelAll with that tag can address the group.
 */
package com.norvefen.lxl.znytesttwo.mUtil;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 全局Application：一个Volley请求队列，启动时初始化图片加载器
 */
public class CusQuesApplication extends Application {
    private static CusQuesApplication instance;
    private RequestQueue mRequestQueue;

    public static CusQuesApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public RequestQueue getRequestQueue() {
        // Built from the application context on first use, so the queue never holds an activity.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }
}
