/*
 * Runs the login screen: it fills in the account and password from saved preferences, registers
 * for an app update check that offers a download dialog, and posts the entered credentials
 * together with saved usage counters as a form request. A progress dialog that cannot be cancelled
 * covers the request. On a success flag the returned data string is saved, parsed into LoginData
 * to update the stored user, and MainActivity replaces this screen. Failure flags show the server
 * message, a network error still opens MainActivity, and no connection only shows a toast.
 */
package com.norvefen.lxl.znytesttwo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.norvefen.lxl.znytesttwo.mBean.LoginData;
import com.norvefen.lxl.znytesttwo.mBean.LoginParams;
import com.norvefen.lxl.znytesttwo.mBean.User;
import com.norvefen.lxl.znytesttwo.mUtil.CusQuesApplication;
import com.norvefen.lxl.znytesttwo.mUtil.MyPostRequest;
import com.norvefen.lxl.znytesttwo.mUtil.PublicMethod;
import com.norvefen.lxl.znytesttwo.mUtil.SpSaveData;
import com.norvefen.lxl.znytesttwo.mUtil.UrlUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends Activity {
    @ViewInject(R.id.btnSub)
    private Button btnSub;
    @ViewInject(R.id.ivPwd)
    private ImageView ivPwd;
    @ViewInject(R.id.ivRememberPwd)
    private ImageView ivRememberPwd;
    @ViewInject(R.id.etLoginPwd)
    private EditText etLoginPwd;
    @ViewInject(R.id.etLoginName)
    private EditText etLoginName;

    private Dialog dialog;//进度dialog

    private boolean isNoShowPwd = true;//是否不显示密码
    private boolean isRemberPwd = false;//是否记住密码


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Binds the @ViewInject fields and the @OnClick handler to the views of the layout set
        // just before, so it must follow setContentView and come before any use of those fields.
        ViewUtils.inject(this);
        // The progress dialog is built before init and before any click can reach login, which
        // shows it.
        initDialog();
        init();
    }

    private void init() {
        //设置用户信息
        User user = SpSaveData.getUser(LoginActivity.this);
        // Whatever was last saved is shown here; after a login without remembering, the stored
        // password has been set to null.
        etLoginName.setText(user.getAcount());
        etLoginPwd.setText(user.getPwd());

        //button主动获取焦点
        btnSub.setFocusable(true);
        btnSub.setFocusableInTouchMode(true);
        btnSub.requestFocus();
        btnSub.requestFocusFromTouch();

        // The update listener answers either with the new version as a string, which opens a
        // confirm dialog, or with a no-update callback that only shows a toast.
        PgyUpdateManager.register(this,
                new UpdateManagerListener() {
            @Override
            public void onUpdateAvailable(final String result) { // 存在更新
                // 将新版本信息封装到AppBean中在解析
                final AppBean appBean = getAppBeanFromString(result);
                final Dialog mExitDialog = new Dialog(LoginActivity.this);
                mExitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mExitDialog.setContentView(R.layout.dialog_new_vis);
                Window dialogWindow = mExitDialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                WindowManager wm = (WindowManager) LoginActivity.this.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics outMetrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(outMetrics);
                // The dialog is 200 pixels narrower than the screen, so a 1080-pixel-wide display
                // gives an 880-pixel dialog.
                lp.width = outMetrics.widthPixels - 200;
                dialogWindow.setAttributes(lp);
                TextView btnConfirm = (TextView) mExitDialog.findViewById(R.id.btnConfirm);
                TextView btnCancel = (TextView) mExitDialog.findViewById(R.id.btnCancel);
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirm starts downloading from the URL carried in the parsed AppBean
                        // and then closes the dialog; cancel only closes it.
                        startDownloadTask(LoginActivity.this, appBean.getDownloadURL());
                        mExitDialog.dismiss();
                    }
                });
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mExitDialog.dismiss();
                    }
                });
                mExitDialog.show();

            }

            @Override
            public void onNoUpdateAvailable() { // 没有更新
                Toast.makeText(LoginActivity.this, "已经是最新版本", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /*初始化进度条dialog*/
    private void initDialog() {
        // The dialog has no title, ignores touches outside it and, through the key listener,
        // swallows the back key, so it closes only through the dismiss calls in login.
        dialog = new Dialog(LoginActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {//拦截返回键
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the ACTION_DOWN of back keeps the dialog open; every other key event
                // is passed on by returning false.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                } else
                    return false; // 默认返回 false
            }
        });
        dialog.setContentView(R.layout.dialog_login);
    }


    /**
     * One handler serves the three views: the eye icon toggles password visibility, the remember
     * icon flips isRemberPwd and swaps its image, and the submit button starts login.
     */
    @OnClick({R.id.btnSub, R.id.ivPwd, R.id.ivRememberPwd})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivPwd://是否显示密码
                changePwdShow();
                break;
            case R.id.ivRememberPwd://是否记住密码
                // The flag lives only in this activity instance and starts false; login reads it
                // both before the request and when storing the user after success.
                isRemberPwd = !isRemberPwd;
                ivRememberPwd.setImageResource(isRemberPwd ? R.mipmap.remember_pwd_check : R.mipmap.remember_pwd);
                break;
            case R.id.btnSub://登陆请求
                String name = etLoginName.getText().toString();
                String pwd = etLoginPwd.getText().toString();
                login(name, pwd);
                break;
        }
    }

    /*登陆请求*/
    private void login(String name, String pwd) {
        // Validation uses trimmed text, so a field holding only spaces counts as empty, but the
        // values sent later are untrimmed.
        if (etLoginPwd.getText().toString().trim().length() == 0 ||
                etLoginName.getText().toString().trim().length() == 0)
        {
            PublicMethod.cusToast(LoginActivity.this, getString(R.string.empty), Toast.LENGTH_SHORT);
        } else {

            // The progress dialog is shown before the network check, which dismisses it again when
            // no connection is found.
            dialog.show();

            // With remember on, the account and password are saved before the request, so they
            // stay stored even if login then fails.
            if (isRemberPwd) {
                User user = SpSaveData.getUser(LoginActivity.this);
                user.setAcount(etLoginName.getText().toString());
                user.setPwd(etLoginPwd.getText().toString());
                SpSaveData.setUser(user, LoginActivity.this);
            }
            // The form goes to a fixed login page on the exam server and combines the credentials,
            // a channel id read from SpSaveData and the counters kept in LoginParams.
            String url = "http://203.0.113.20:8080/examination/app/login.html";
            Map<String, String> map = new HashMap<String, String>();

            String account=etLoginName.getText().toString();
            try {
                // Each UTF-8 byte of the account becomes one ISO-8859-1 character, so an ASCII
                // name is unchanged while a Chinese character, three bytes in UTF-8, becomes three
                // characters; on failure the original text is kept.
                account=new String(account.getBytes("UTF-8"),"iso-8859-1");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            LoginParams loginParams = SpSaveData.getParams(LoginActivity.this);
            map.put("baiduYunPushMsgChannelId",SpSaveData.getChannedId(LoginActivity.this));
            map.put("account", account);
            map.put("password", etLoginPwd.getText().toString());
            // Counters are sent as decimal strings by joining them to an empty string; lonline is
            // the whole-minute count MainActivity stores through setOnLineTime.
            map.put("lonline", "" + loginParams.getOnLineTime());//在线时间
            map.put("anserCount", "" + loginParams.getAnserCount());//答题个数
            map.put("radioNum", "" + loginParams.getRadioNum());//单选答题个数
            map.put("checkNum", "" + loginParams.getCheckNum());//选择答题个数
            map.put("judgeNum", "" + loginParams.getJudgeNum());//判断答题个数
            map.put("checkSussNum","" + loginParams.getCheckSussNum()); //选择题的对题个数
            map.put("radioSussNum", "" + loginParams.getRadioSussNum());//单选题的对题个数
            map.put("judgeSussNum", "" + loginParams.getJudgeSussNum());//判断题的对题个数
            if (PublicMethod.isNetworkAvailable(LoginActivity.this)) {
                Request<JSONObject>
                        req = new MyPostRequest(url, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            if (jsonObject != null) {

                                dialog.dismiss();
                                // getInt throws if flag is absent or not numeric, which lands in
                                // the catch below and shows the generic toast.
                                int i=jsonObject.getInt("flag");
                                if (i == UrlUtil.Sucess_Code) {//获取的数据开始处理
                                    String s = jsonObject.getString("data");
                                    //用这个字符串存下，后边解析
                                    SpSaveData.setSp_login(LoginActivity.this, s);
                                    Gson gson=new Gson();
                                    Type type = new TypeToken<LoginData>() {}.getType();
                                    // The data is parsed from the copy just written to preferences
                                    // rather than from s, so the stored string is what fills
                                    // LoginData.
                                    LoginData data= gson.fromJson(SpSaveData.getSp_login(LoginActivity.this),type);
                                    User user = SpSaveData.getUser(LoginActivity.this);
                                    user.setAcount(etLoginName.getText().toString());
                                    // Without remember, the stored password is cleared to null, so
                                    // the next launch has no saved password to fill in.
                                    user.setPwd(isRemberPwd ? etLoginPwd.getText().toString() : null);
                                    user.setPhoto(data.getPhoto());
                                    user.setSpecialty(data.getSpe());
                                    SpSaveData.setUser(user, LoginActivity.this);
                                    //开始模块
                                    Intent it = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(it);
                                    // Finishing removes the login screen, so leaving MainActivity
                                    // does not return here.
                                    LoginActivity.this.finish();
                                } else {
                                    String f;
                                    // A missing or JSON-null msg falls back to the generic text;
                                    // the progress dialog was already dismissed above.
                                    if (jsonObject.isNull("msg")) {
                                        f = "异常";
                                    } else {
                                        f = jsonObject.getString("msg");
                                    }
                                    Toast.makeText(LoginActivity.this, f, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(LoginActivity.this, "异常", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network or server error the no_net_mod string is shown and
                        // MainActivity opens, but finish is not called, so the login screen stays
                        // underneath.
                        dialog.dismiss();
                        //返回默认
                        PublicMethod.cusToast(LoginActivity.this, getString(R.string.no_net_mod), Toast.LENGTH_SHORT);
                        Intent it = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(it);
                    }
                }, map);
                // The request is added to the application-wide queue under the tag login.
                CusQuesApplication.getInstance().addToRequestQueue(req, "login");
            } else {
                dialog.dismiss();
                PublicMethod.cusToast(LoginActivity.this, getString(R.string.net_wrong), Toast.LENGTH_SHORT);
            }
        }
    }

    /*切换密码是否显示*/
    private void changePwdShow() {
        // Both branches place the cursor at the end of the text after switching between plain and
        // masked display, then swap the icon and flip the flag.
        if (isNoShowPwd) {
            etLoginPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            etLoginPwd.setSelection(etLoginPwd.getText().toString().length());
            ivPwd.setImageResource(R.mipmap.password_show);
            isNoShowPwd = false;
        } else {
            etLoginPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            etLoginPwd.setSelection(etLoginPwd.getText().toString().length());
            ivPwd.setImageResource(R.mipmap.password_hide);
            isNoShowPwd = true;
        }
    }



}
