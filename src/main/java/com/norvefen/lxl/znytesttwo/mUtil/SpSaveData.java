/*
 * Static getters and setters over two SharedPreferences files. "Sp" holds the device id, specialty
 * pair, last message date, login flag, user fields and counters. "params" holds answer statistics.
 * Setters write with commit, which is synchronous. String setters store "" in place of null.
 * Getters default to "" or 0, so a value that was never saved reads the same as an empty one.
 */
package com.norvefen.lxl.znytesttwo.mUtil;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvefen.lxl.znytesttwo.mBean.LoginParams;
import com.norvefen.lxl.znytesttwo.mBean.User;

public class SpSaveData {
    private static final String Sp = "Sp";
    private static final String Sp_login = "Sp_login";
    /**
     * Each constant is only a preference key. Several of them (sp_test_max, params_begin,
     * params_end) have access methods here only for the test max.
     */
    private static final String sp_channedId = "channedId";
    private static final String sp_specialty2 = "spec2";
    private static final String sp_specialty1 = "spec1";
    private static final String sp_acount = "acount";
    private static final String sp_pwd = "pwd";
    private static final String sp_spe = "specialty";
    private static final String sp_photo = "photo";
    private static final String sp_bei = "user_bei_ti";
    private static final String sp_sunxunnum = "shunxunnum";
    private static final String sp_date_update_time = "datetime";
    private static final String sp_lastData = "lastData";
    private static final String params = "params";
    private static final String params_answerNum = "answerNum";
    private static final String params_onlineTime = "onLineTime";
    private static final String params_radioNum = "radioNum";
    private static final String params_checkNum = "checkNum";
    private static final String params_judgeNum="judgeNum";
    private static final String params_radioSus = "radioSus";
    private static final String params_checkSus = "checkSus";
    private static final String params_judgeSus="judgeSus";
    private static final String params_begin = "beginTime";
    private static final String params_end = "endTime";
    private static final String sp_test_max="testmax";

    /**
     * Returns "" when no id has been saved.
     */
    public static String getChannedId(Context context){
        SharedPreferences preferences = context.getSharedPreferences(Sp, Context.MODE_PRIVATE);
        return preferences.getString(sp_channedId,"");
    }

    public static void setChannedId(Context context,String id){
        SharedPreferences pref = context.getSharedPreferences(Sp, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        if (id==null){
            id="";
        }
        e.putString(sp_channedId,id);
        e.commit();
    }

    public static int getTestMax(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Sp, Context.MODE_PRIVATE);
        return pref.getInt(sp_test_max, 0);
    }

    public static void setTestMax(Context context,int max){
        SharedPreferences pref = context.getSharedPreferences(Sp, Context.MODE_PRIVATE);
        SharedPreferences.Editor e=pref.edit();
        e.putInt(sp_test_max,max);
        e.commit();
    }

    public static String getUpdateTime(Context context) {
        SharedPreferences pref = context.getSharedPreferences(Sp, Context.MODE_PRIVATE);
        return pref.getString(sp_date_update_time, "");
    }

    public static void setUpdateTime(Context context,String s){
        SharedPreferences pref = context.getSharedPreferences(Sp, Context.MODE_PRIVATE);
        SharedPreferences.Editor e=pref.edit();
        if (s==null){
            s="";
        }
        e.putString(sp_date_update_time,s);
        e.commit();
    }

    /**
     * Returns {specialty, child specialty}, the same pair that CheckType saves through
     * setSpecialty. Both entries are "" until a choice is made.
     */
    public static String[] getSpecialty(Context context){
        SharedPreferences pref = context.getSharedPreferences(Sp, Context.MODE_PRIVATE);
        String[] spec=new String[]{pref.getString(sp_specialty1,""),pref.getString(sp_specialty2,"")};
        return spec;
    }

    /**
     * The array needs at least two elements, or indexing s[1] throws. Extra elements are ignored.
     */
    public static void setSpecialty(Context context,String[] s){
        SharedPreferences pref = context.getSharedPreferences(Sp, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putString(sp_specialty1,s[0]==null?"":s[0]);
        e.putString(sp_specialty2,s[1]==null?"":s[1]);
        e.commit();
    }

    /**
     * MsgNum uses an empty result to mean that no message count request should be sent.
     */
    public static String getLastDate(Context context){
        SharedPreferences pref = context.getSharedPreferences(Sp, Context.MODE_PRIVATE);
        return pref==null?"":pref.getString(sp_lastData,"");
    }

    public static void setLastDate(Context context,String data){
        SharedPreferences pref = context.getSharedPreferences(Sp, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        if (data==null){
            data="";
        }
        e.putString(sp_lastData,data);
        e.commit();
    }

    public static String getSp_login(Context context){
        SharedPreferences pref = context.getSharedPreferences(Sp, Context.MODE_PRIVATE);
        return pref==null?"":pref.getString(Sp_login,"");
    }

    public static void setSp_login(Context context,String data){
        SharedPreferences pref = context.getSharedPreferences(Sp, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        if (data==null){
            data="";
        }
        e.putString(Sp_login,data);
        e.commit();
    }

    /**
     * Always returns a new User. Missing keys give empty strings and zero counters, so callers get
     * no null for a user that was never saved.
     */
    public static User getUser(Context context){
        SharedPreferences pref = context.getSharedPreferences(Sp, Context.MODE_PRIVATE);
        User u = new User();
        u.setAcount(pref.getString(sp_acount,""));
        u.setPwd(pref.getString(sp_pwd,""));
        u.setPhoto(pref.getString(sp_photo,""));
        u.setSpecialty(pref.getString(sp_spe,""));
        u.setBeiTi(pref.getInt(sp_bei,0));
        u.setSunXu(pref.getInt(sp_sunxunnum,0));
        return u;
    }

    /**
     * Overwrites all six user keys in a single commit. Null strings are stored as "".
     */
    public static void setUser(User user, Context context){
        SharedPreferences pref = context.getSharedPreferences(Sp, Context.MODE_PRIVATE);
        SharedPreferences.Editor e=pref.edit();
        e.putString(sp_pwd,user.getPwd()==null?"":user.getPwd());
        e.putString(sp_spe,user.getSpecialty()==null?"":user.getSpecialty());
        e.putString(sp_photo,user.getPhoto()==null?"":user.getPhoto());
        e.putString(sp_acount,user.getAcount()==null?"":user.getAcount());
        e.putInt(sp_bei,user.getBeiTi());
        e.putInt(sp_sunxunnum,user.getSunXu());
        e.commit();
    }

    /**
     * Writes to the separate "params" file. Online time is stored as a long and the other counters
     * as ints, so getParams must read them back with matching types.
     */
    public static void setParams(LoginParams loginParams, Context context){
        SharedPreferences pref = context.getSharedPreferences(params, Context.MODE_PRIVATE);
        SharedPreferences.Editor e=pref.edit();
        e.putInt(params_answerNum,loginParams.getAnserCount());
        e.putLong(params_onlineTime,loginParams.getOnLineTime());
        e.putInt(params_checkNum,loginParams.getCheckNum());
        e.putInt(params_radioNum,loginParams.getRadioNum());
        e.putInt(params_judgeNum,loginParams.getJudgeNum());
        e.putInt(params_radioSus,loginParams.getRadioSussNum());
        e.putInt(params_checkSus,loginParams.getCheckSussNum());
        e.putInt(params_judgeSus,loginParams.getJudgeSussNum());
        e.commit();
    }

    /**
     * Returns a LoginParams whose counters are all zero when nothing has been saved.
     */
    public static LoginParams getParams(Context context){
        LoginParams loginParams=new LoginParams();
        SharedPreferences pref = context.getSharedPreferences(params, Context.MODE_PRIVATE);
        loginParams.setAnserCount(pref.getInt(params_answerNum,0));
        loginParams.setOnLineTime(pref.getLong(params_onlineTime,0));
        loginParams.setRadioNum(pref.getInt(params_radioNum,0));
        loginParams.setCheckNum(pref.getInt(params_checkNum,0));
        loginParams.setJudgeNum(pref.getInt(params_judgeNum,0));
        loginParams.setRadioSussNum(pref.getInt(params_radioSus,0));
        loginParams.setCheckSussNum(pref.getInt(params_checkSus,0));
        loginParams.setJudgeSussNum(pref.getInt(params_judgeSus,0));
        return loginParams;
    }

}
