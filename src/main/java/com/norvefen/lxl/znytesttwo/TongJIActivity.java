/*
 * Shows the user's usage statistics. It parses the login record saved in shared preferences into
 * LoginData with Gson and copies its counts into the injected text views. For each question type
 * it turns the correct and attempted counts into a percentage.
 */
package com.norvefen.lxl.znytesttwo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.norvefen.lxl.znytesttwo.mBean.LoginData;
import com.norvefen.lxl.znytesttwo.mUtil.SpSaveData;

import java.lang.reflect.Type;

public class TongJIActivity extends Activity {
    @ViewInject(R.id.denglucount)
    private TextView denglucount;
    @ViewInject(R.id.zaixiantime)
    private TextView zaixiantime;
    @ViewInject(R.id.daticount)
    private TextView daticount;
    @ViewInject(R.id.test_max)
    private TextView testMax;
    @ViewInject(R.id.danxuancount)
    private TextView danxuancount;
    @ViewInject(R.id.duoxuancount)
    private TextView duoxuancount;
    @ViewInject(R.id.panduancount)
    private TextView panduancount;
    private LoginData loginData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tong_ji);
        // Must run after setContentView so the annotated views exist; until this call the view
        // fields stay null.
        ViewUtils.inject(this);
        Gson gson = new Gson();
        Type type = new TypeToken<LoginData>() {
        }.getType();
        loginData = gson.fromJson(SpSaveData.getSp_login(this), type);
        // Null values fall back to the text 0 instead of the string null that concatenation would
        // produce.
        denglucount.setText(loginData.getLoginNum() == null ? "0" : "" + loginData.getLoginNum());
        zaixiantime.setText(loginData.getOnline() == null ? "0" : "" + loginData.getOnline());
        daticount.setText(loginData.getAnser() == null ? "0" : loginData.getAnser());
        // The best test score comes from its own preference entry, not from the login record.
        testMax.setText(SpSaveData.getTestMax(this) + "");
        // A zero attempt count shows a not-attempted message instead of dividing by zero; the same
        // guard repeats for multiple-choice and true/false.
        if (loginData.getRadioNum() == 0) {
            danxuancount.setText("未做此类型题目");
        } else {
            // Multiplying by 100 before dividing keeps the result from becoming zero when the
            // counts are integers: 3 correct of 4 gives 300 / 4 = 75, shown as 75.0%.
            float dan = loginData.getRadioSussNum() * 100 / loginData.getRadioNum();
            danxuancount.setText(dan + "%");
        }
        if (loginData.getCheckNum() == 0) {
            duoxuancount.setText("未做此类型题目");
        } else {
            float check = loginData.getCheckSussNum() * 100 / loginData.getCheckNum();
            duoxuancount.setText(check + "%");
        }
        if (loginData.getJudgeNum() == 0) {
            panduancount.setText("未做此类型题目");
        } else {
            float panduan = loginData.getJudgeSussNum() * 100 / loginData.getJudgeNum();
            panduancount.setText(panduan + "%");
        }

    }

    @OnClick({R.id.back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

}
