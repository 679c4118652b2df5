/*
 * Lets the user change their password. The submit button checks the three input fields, then posts
 * the old and new passwords, with the stored account name, through the application's Volley
 * request queue. The checks run in a fixed order: any empty field, then any field shorter than six
 * characters, then new entries that differ. Each failed check shows a toast and stops. The screen
 * closes on a server success code or when a back control is tapped.
 */
package com.norvefen.lxl.znytesttwo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvefen.lxl.znytesttwo.mUtil.CusQuesApplication;
import com.norvefen.lxl.znytesttwo.mUtil.MyPostRequest;
import com.norvefen.lxl.znytesttwo.mUtil.PublicMethod;
import com.norvefen.lxl.znytesttwo.mUtil.SpSaveData;
import com.norvefen.lxl.znytesttwo.mUtil.UrlUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdataPwdActivity extends Activity {

    @ViewInject(R.id.etOldPwd)
    private TextView old;
    @ViewInject(R.id.etNewPwd)
    private EditText new1;
    @ViewInject(R.id.etCNewPwd)
    private EditText new2;
    @ViewInject(R.id.btnSub)
    private Button btn;
    /**
     * Set by updatPwd only after the checks pass. upPwd reads oldPwd and newPwdOne, so it must run
     * after them.
     */
    private String oldPwd;
    private String newPwdOne;
    private String newPwdTwo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updata_pwd);
        ViewUtils.inject(this);
    }

    private void updatPwd() {
        if (TextUtils.isEmpty(old.getText()) || TextUtils.isEmpty(new1.getText()) || TextUtils.isEmpty(new2.getText())) {
            PublicMethod.cusToast(UpdataPwdActivity.this, getString(R.string.empty), Toast.LENGTH_SHORT);
        } else if (old.getText().length() < 6 || new1.getText().length() < 6 || new2.getText().length() < 6) {
            PublicMethod.cusToast(UpdataPwdActivity.this, getString(R.string.pwdIsLittle), Toast.LENGTH_SHORT);
        } else {
            oldPwd = old.getText().toString();
            newPwdOne = new1.getText().toString();
            newPwdTwo = new2.getText().toString();
            if (newPwdOne.equals(newPwdTwo)) {
                upPwd();
            } else {
                PublicMethod.cusToast(UpdataPwdActivity.this, getString(R.string.notSam), Toast.LENGTH_SHORT);
            }
        }
    }

    private void upPwd() {
        // Without a connection no request is built, and the same network-error toast as a failed
        // request is shown.
        if (PublicMethod.isNetworkAvailable(this)) {
            String url = "http://203.0.113.10:8080/examination/app/updatePassWord.html";
            Map<String, String> map = new HashMap<>();
            map.put("oldPassWord", oldPwd);
            map.put("newPassWord", newPwdOne);//新密码
            map.put("account", SpSaveData.getUser(this).getAcount());
            Request<JSONObject> request = new MyPostRequest(url,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                // The server's message is shown whether or not the change worked.
                                // The screen closes only when the flog field equals the success
                                // code, so on failure the user can edit and resubmit.
                                String msg = jsonObject.getString("msg");
                                PublicMethod.cusToast(UpdataPwdActivity.this, msg, Toast.LENGTH_SHORT);
                                int flag = jsonObject.getInt("flog");
                                if (flag == UrlUtil.Sucess_Code) {
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    PublicMethod.cusToast(UpdataPwdActivity.this, getString(R.string.net_wrong), Toast.LENGTH_SHORT);
                }
            }, map);
            CusQuesApplication.getInstance()
                    .addToRequestQueue(request, "upPwd");
        } else {
            PublicMethod.cusToast(this, getString(R.string.net_wrong), Toast.LENGTH_SHORT);
        }
    }

    @OnClick({R.id.back_img, R.id.back_text, R.id.re_common_sense, R.id.btnSub})
    public void onClick(View v) {
        switch (v.getId()) {
            // These three controls close the screen without sending anything; only the submit
            // button starts the checks.
            case R.id.re_common_sense:
            case R.id.back_img:
            case R.id.back_text:
                finish();
                break;
            case R.id.btnSub:
                updatPwd();
                break;
        }
    }
}
