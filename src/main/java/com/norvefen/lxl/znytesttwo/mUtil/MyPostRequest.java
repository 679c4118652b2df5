/*
 * Works like MyPostArray, but the response body must be a single JSON object. The request always
 * uses POST. Its parameters come from the supplied map, or from an empty one when no map is given.
 * The body is decoded with the header charset and parsed into a JSONObject for the success
 * listener. Decoding or parse failures are returned as a ParseError.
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

import org.json.JSONException;
import org.json.JSONObject;

public class MyPostRequest extends Request<JSONObject> {

    private Map<String, String> mMap;
    private Response.Listener mListener;
    public MyPostRequest(String url, Response.Listener<JSONObject> listener,  Response.ErrorListener errorListener,Map<String, String> map ) {
        super(Method.POST, url, errorListener);
        mListener=listener;
        mMap=map;
    }

    public MyPostRequest(String url, Response.Listener<JSONObject> listener,  Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mListener=listener;
        mMap=new HashMap<>();
    }
    /*
    * 重写该方法携带post请求参数
    * */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {

        return mMap;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            // Success returns from inside the try. Each catch assigns an error response instead,
            // and execution falls through to the final return, so the method always returns a
            // response.
            Response<JSONObject> result ;
            try {
                String jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                result=Response.success(new JSONObject(jsonString),HttpHeaderParser.parseCacheHeaders(response));
                return result;
            } catch (UnsupportedEncodingException e) {
               result=Response.error(new ParseError(e));
            } catch (JSONException je) {
              result=Response.error(new ParseError(je));
            }
        return result;
    }

    @Override
    protected void deliverResponse(JSONObject jsonObject) {
        mListener.onResponse(jsonObject);
    }
}
