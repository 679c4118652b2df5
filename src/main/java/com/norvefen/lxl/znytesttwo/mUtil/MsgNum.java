/*
 * Fetches the number of new messages and reports it through a Handler. The constructor starts a
 * chain of two Volley POST requests. The first loads the message types and keeps the id of the
 * first one. Its success handler then sends the second request, which asks for messages of that
 * type for the stored account since the stored last date. The length of the returned array is sent
 * to the handler as Message.what.
 */
package com.norvefen.lxl.znytesttwo.mUtil;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvefen.lxl.mylibrary.BadgeView;
import com.norvefen.lxl.znytesttwo.R;
import com.norvefen.lxl.znytesttwo.mBean.MsgType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgNum {
    Context context;
    Handler handler;
    private List<MsgType> typeList;
    private String typeId;
    private int num;
    BadgeView bv;

    public MsgNum(Context context,Handler handler){
        this.context=context;
        this.handler=handler;
        // The request chain starts right away. If the network is unavailable at this point,
        // nothing is sent and the handler never gets a message.
        getType();
    }

    private void getType(){
        if (PublicMethod.isNetworkAvailable(context)){
            String typeUrl ="http://203.0.113.10:8080/examination/app/messageType.html";
            Request<JSONArray> req=new JsonArrayRequest(Request.Method.POST, typeUrl, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray jsonArray) {
                    Gson gson=new Gson();
                    // The token describes a single MsgType, because each array element is parsed
                    // on its own.
                    Type type=new TypeToken<MsgType>(){}.getType();
                    typeList=new ArrayList<MsgType>();
                    try {
                        for (int i=0;i<jsonArray.length();i++){
                            JSONObject jo=(JSONObject) jsonArray.get(i);
                            MsgType t=gson.fromJson(jo.toString(),type);
                            typeList.add(t);
                        }
                        // Only the first type is used. An empty array makes get(0) throw, the
                        // catch below swallows it, and the count request is never sent.
                        typeId=typeList.get(0).getId();
                        getMyMesg();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            CusQuesApplication.getInstance().addToRequestQueue(req,"mesgtype");
        }



    }

    private void getMyMesg(){
        if (PublicMethod.isNetworkAvailable(context)){
            String url = "http://203.0.113.10:8080/examination/app/message.html";
            String account=SpSaveData.getUser(context).getAcount();
            // Needs typeId from getType, which is why this method is only called from that success
            // handler.
            url+="?account="+account+"&typeId="+typeId;
            // The request is sent only when a last date has been stored. With an empty date no
            // request is made and the handler gets nothing.
            if (SpSaveData.getLastDate(context).length()>0){
                // Spaces in the stored date are written as %20 so the date can be placed in the
                // query string.
                String lastDate=SpSaveData.getLastDate(context).replaceAll(" ","%20");
                url+="&lastDate="+lastDate;
                Request<JSONArray> req=new JsonArrayRequest(Request.Method.POST, url, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray)  {
                        try {
                            num=jsonArray.length();
                            Message message=new Message();
                        // The message carries the count in what, for example 3 when the server
                        // returns three messages, and carries no obj.
                        message.what=num;
                        handler.sendMessage(message);
                        }catch (Exception e){

                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        volleyError.printStackTrace();
                    }
                });
                CusQuesApplication.getInstance().addToRequestQueue(req,"mesgs");
            }
        }else {
            // The toast appears only when the network is lost between the two requests, because
            // getType already checked it before calling here.
            Toast.makeText(context,context.getString(R.string.net_wrong),Toast.LENGTH_SHORT).show();
        }

    }

}
