/*
 * A Volley POST request that sends a string map as form parameters and expects a JSON array in the
 * response. The body is decoded with the charset from the response headers and parsed with
 * JSONArray. Encoding or JSON failures become a ParseError, which Volley hands to the error
 * listener. A successful array goes to the success listener together with the cache entry built
 * from the headers.
 */
package com.norvefen.lxl.znytesttwo.mUtil;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MyPostArray extends Request<JSONArray> {

    private Map<String, String> mMap;
    /**
     * Declared as a raw Listener, so deliverResponse passes the array on without a generic type
     * check.
     */
    private Response.Listener mListener;
    public MyPostArray(String url, Response.Listener<JSONArray> listener,  Response.ErrorListener elistener,Map<String, String> map ) {
        super(Method.POST, url, elistener);
        mMap=map;
        mListener=listener;
    }

    /**
     * Without a map, an empty one is used, so getParams never returns null and the POST body is
     * empty.
     */
    public MyPostArray(String url, Response.Listener<JSONArray> listener,  Response.ErrorListener elistener ) {
        super(Method.POST, url, elistener);
        mMap=new HashMap<>();
        mListener=listener;
    }
    /*
    * 重写该方法携带post请求参数
    * */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {

        return mMap;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            String jsonString = new String(networkResponse.data,
                    HttpHeaderParser.parseCharset(networkResponse.headers));
            // If the charset header is missing, HttpHeaderParser falls back to its default
            // charset.
            return Response.success(new JSONArray(jsonString),HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    @Override
    protected void deliverResponse(JSONArray jsonArray) {
        mListener.onResponse(jsonArray);
    }
}
