/*
 * Lists the system messages for the logged-in account. It first requests the message types, then
 * sends one message request per type id. Each reply adds rows to the shared msgs list that backs
 * the adapter, and the newest createDate seen is stored through SpSaveData. Rows from different
 * types appear in the order the replies arrive.
 */
package com.norvefen.lxl.znytesttwo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvefen.lxl.znytesttwo.mUtil.CusQuesApplication;
import com.norvefen.lxl.znytesttwo.mUtil.PublicMethod;
import com.norvefen.lxl.znytesttwo.mUtil.SpSaveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息：按消息类型取当前账号的消息，并记下最新一条的时间
 */
public class MyMessageActivity extends Activity {
    @ViewInject(R.id.list_view)
    private ListView listView;

    /**
     * The adapter reads this list directly, so rows added here show up after notifyDataSetChanged.
     */
    private List<Map<String, String>> msgs = new ArrayList<>();
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        // Must run after setContentView and before listView is used, because it fills the
        // @ViewInject field from the layout.
        ViewUtils.inject(this);
        // The keys "title" and "content" must match the ones put into each row map in getMyMesg.
        adapter = new SimpleAdapter(this, msgs, android.R.layout.simple_list_item_2,
                new String[]{"title", "content"}, new int[]{android.R.id.text1, android.R.id.text2});
        listView.setAdapter(adapter);
        getType();
    }

    private void getType() {
        // Without a network, only a toast is shown and no request is sent.
        if (!PublicMethod.isNetworkAvailable(this)) {
            PublicMethod.cusToast(this, getString(R.string.net_wrong), Toast.LENGTH_SHORT);
            return;
        }
        String typeUrl = "http://203.0.113.10:8080/examination/app/messageType.html";
        Request<JSONArray> req = new JsonArrayRequest(Request.Method.POST, typeUrl, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // One message request per type, so N types mean N more requests.
                    getMyMesg(jsonArray.optJSONObject(i).optString("id"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PublicMethod.cusToast(MyMessageActivity.this, getString(R.string.net_wrong), Toast.LENGTH_SHORT);
            }
        });
        CusQuesApplication.getInstance().addToRequestQueue(req, "mesgtype");
    }

    private void getMyMesg(String typeId) {
        String url = "http://203.0.113.10:8080/examination/app/message.html";
        // The account and type id go in the URL query even though the request is a POST.
        url += "?account=" + SpSaveData.getUser(this).getAcount() + "&typeId=" + typeId;
        Request<JSONArray> req = new JsonArrayRequest(Request.Method.POST, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        // optString returns an empty string when createDate is missing.
                        String date = jo.optString("createDate");
                        Map<String, String> m = new HashMap<>();
                        m.put("title", jo.optString("title"));
                        m.put("content", date + "\n" + jo.optString("content"));
                        msgs.add(m);
                        //记下看过的最新消息的时间，首页角标只统计之后的消息
                        if (date.compareTo(SpSaveData.getLastDate(MyMessageActivity.this)) > 0) {
                            SpSaveData.setLastDate(MyMessageActivity.this, date);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed message request is only logged, unlike a failed type request, which
                // shows a toast.
                volleyError.printStackTrace();
            }
        });
        CusQuesApplication.getInstance().addToRequestQueue(req, "mesgs");
    }

    @OnClick(R.id.back)
    public void onClick(View v) {
        finish();
    }
}
