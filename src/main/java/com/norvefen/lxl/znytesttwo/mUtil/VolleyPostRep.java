/*
 * Posts an exam score together with the stored user's account through the app-wide Volley queue,
 * tagged "score". textSell returns at once; the reply is ignored and a failure only prints its
 * stack trace.
 */
package com.norvefen.lxl.znytesttwo.mUtil;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 把考试成绩提交到服务器
 */
public class VolleyPostRep {

    public void textSell(String score, Context context) {
        String url = "http://203.0.113.10:8080/examination/app/saveScore.html";
        Map<String, String> map = new HashMap<>();
        // The user is read at call time, so the account sent is whichever one is stored when the
        // score goes out.
        map.put("account", SpSaveData.getUser(context).getAcount());
        map.put("score", score);
        MyPostRequest req = new MyPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }
        }, map);
        CusQuesApplication.getInstance().addToRequestQueue(req, "score");
    }
}
