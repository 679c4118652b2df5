/*
 * Applies one change set of question records from a server to a local SQLite table. update picks
 * insert, update or delete from the change kind. Each of these steps opens the database through
 * openOrCreatDB, which also makes sure the table exists, then works row by row and closes the
 * database again. When the chosen step returns anything other than -1, the question update date
 * from the saved login data is stored as the new update time.
 */
package com.norvefen.lxl.znytesttwo.spl;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.norvefen.lxl.znytesttwo.mBean.LoginData;
import com.norvefen.lxl.znytesttwo.mBean.MyTitle;
import com.norvefen.lxl.znytesttwo.mBean.UpdatePullJson;
import com.norvefen.lxl.znytesttwo.mUtil.SpSaveData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DBhelp {
    private SQLiteDatabase db;
    private Context context;


    public DBhelp(Context context) {
        this.context = context;
    }


    /*
    * 返回一个配置好的数据库
    * */
    public SQLiteDatabase openOrCreatDB() {
        db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString() + "/test.db", null);
        // This runs on every open, and IF NOT EXISTS makes it a no-op once the table is there; the
        // writers below never set the flag columns shouchang, cuoti and beisong.
        db.execSQL("CREATE TABLE IF NOT EXISTS data(_id int primary key," +
                "problem varchar(200)," +
                "option varchar(200)," +
                "answer varchar(100)," +
                "provenance varchar(100)," +
                "imgsrc varchar(100)," +
                "shouchang boolean," +
                "cuoti boolean," +
                "beisong boolean," +
                "type varchar(20)," +
                "createDate varchar(30)," +
                "specialty varchar(20)," +
                "specialty2 varchar(20)," +
                "analysis varchar(20))");
        return db;
    }


    public long intoData(List<MyTitle> myTitles) {

        // This ends as the row id of the last insert only; an empty list leaves it at -1, so
        // update then records no new time.
        long result = -1;
        try {

            db = openOrCreatDB();
            for (int i = 0; i < myTitles.size(); i++) {
                MyTitle mt = myTitles.get(i);
                ContentValues values = new ContentValues();
                values.put("_id", mt.getId());
                values.put("analysis", mt.getAnalysis());
                values.put("imgsrc", mt.getProblemImgSrc());
                values.put("answer", mt.getAnswer());
                values.put("createDate", mt.getCreateDate());
                values.put("option", mt.getOption());
                values.put("problem", mt.getProblem());
                values.put("provenance", mt.getProvenance());
                // The sub-specialty name goes to specialty2 and its parent's name to specialty; a
                // missing specialty or parent throws, the catch below turns the result into -1,
                // and rows already inserted stay.
                values.put("specialty2", mt.getSpecialty().getName());
                values.put("specialty", mt.getSpecialty().getParentSpecialty().getName());
                values.put("type", mt.getType());
                result = db.insert("data", null, values);

            }
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        if (db != null) {
            db.close();
        }
        return result;

    }

    public long updateData(List<MyTitle> myTitles) {
        // This ends as the row count of the last update alone, so a last item that matches no row
        // gives 0, which update still treats as success.
        long result = -1;
        try {

            db = openOrCreatDB();
            for (int i = 0; i < myTitles.size(); i++) {
                MyTitle mt = myTitles.get(i);
                ContentValues values = new ContentValues();
                String sql = "_id=?";
                String whereArgs[] = {mt.getId()};
                values.put("_id", mt.getId());
                values.put("analysis", mt.getAnalysis());
                values.put("imgsrc", mt.getProblemImgSrc());
                values.put("answer", mt.getAnswer());
                values.put("createDate", mt.getCreateDate());
                values.put("option", mt.getOption());
                values.put("problem", mt.getProblem());
                values.put("provenance", mt.getProvenance());
                values.put("specialty2", mt.getSpecialty().getName());
                values.put("specialty", mt.getSpecialty().getParentSpecialty().getName());
                values.put("type", mt.getType());
                result = db.update("data", values, sql, whereArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        if (db != null) {
            db.close();
        }
        return result;

    }

    public long delet(String str) {
        long result = -1;

        db = openOrCreatDB();
        try {
            String sql = "_id=?";
            // The input is a JSON array of ids, e.g. ["3","7"] deletes id 3 then id 7 and returns
            // the count for 7; a parse failure before any delete keeps the result at -1.
            JSONArray a = new JSONArray(str);
            for (int i = 0; i < a.length(); i++) {
                String id = a.getString(i);
                String[] whereArgs = {id};
                result = db.delete("data", sql, whereArgs);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        db.close();

        return result;
    }

    public void update(UpdatePullJson json) {
        long result = -1;
        switch (json.getChange()) {
            case "ADD":
                result = intoData(json.getQuestions());
                break;
            case "UPDATE":
                result = updateData(json.getQuestions());
                break;
            case "DELETE":
                result = delet(json.getDeleteId());
                break;
            default:
                break;
        }

        // -1 covers a failed step, an empty batch and an unknown change kind, none of which moves
        // the stored update time.
        if (result != -1){
            Gson gson = new Gson();
            LoginData data = gson.fromJson(SpSaveData.getSp_login(context), LoginData.class);
            String date = data.getQuestionUpdateDate();
            SpSaveData.setUpdateTime(context,date);
        }


    }


}
