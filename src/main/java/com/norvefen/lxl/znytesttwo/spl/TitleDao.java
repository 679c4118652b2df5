/*
 * Reads and flags question rows in the local data table. Query methods build a SELECT string,
 * quote text values through escape and, for some queries, add the saved specialty filter.
 * getListBySql then opens the database, maps each row to a Topic and returns the list. The flag
 * setters update one row by id through ContentValues, and test draws a random mix sized by counts
 * kept in the saved login data.
 */
package com.norvefen.lxl.znytesttwo.spl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norvefen.lxl.znytesttwo.mBean.LoginData;
import com.norvefen.lxl.znytesttwo.mBean.Topic;
import com.norvefen.lxl.znytesttwo.mUtil.SpSaveData;
import com.norvefen.lxl.znytesttwo.spl.DBinfo.DataTable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import static com.norvefen.lxl.znytesttwo.spl.DBinfo.DataTable.*;

public class TitleDao {
    private DBhelp dbManager = null;
    private SQLiteDatabase db = null;
    private ContentValues contentValues = null;
    private Context context;


    public TitleDao(Context context) {
        this.context = context;
        dbManager = new DBhelp(context);
    }

    // 转义单引号，使值可以安全地放进SQL字符串字面量
    private static String escape(String value) {
        // Doubling each quote keeps the value inside one SQL literal, e.g. it's becomes it''s;
        // null becomes the text null, so the query then matches the string 'null' rather than SQL
        // NULL.
        return value == null ? "null" : value.replace("'", "''");
    }

    /**
     * 按主分类查询
     *
     * @return 查询之后的标题集合
     */
    public List<Topic> getByType(String type, int isShouCang) {
        //先拼接sql语句
        StringBuffer sb = new StringBuffer("SELECT * from data WHERE type = '" + escape(type) + "'");
        //是否查询收藏
        if (isShouCang == 1) {
            // A flag of 1 keeps favourites and 2 keeps rows marked by cuoTi; any other value adds
            // no flag filter.
            sb.append("AND shouchang=1");
        }
        if (isShouCang == 2) {
            sb.append("AND cuoti=1");
        }
        // The specialty array holds the main specialty at [0] and the sub-specialty at [1]. An
        // empty main specialty means no specialty filter here.
        if (SpSaveData.getSpecialty(context)[0].length() > 0) {
            // Both levels must match, and the sub-specialty at [1] is compared even when it is
            // empty.
            sb.append(" AND specialty='" + escape(SpSaveData.getSpecialty(context)[0]) + "' AND specialty2= '" + escape(SpSaveData.getSpecialty(context)[1]) + "'");
        }
        String sql = sb.toString();

        return getListBySql(sql);
    }

    public List<Topic> getAll() {
        StringBuffer sb = new StringBuffer("SELECT * from data");
        if (SpSaveData.getSpecialty(context)[0].length() > 0) {
            sb.append(" WHERE specialty='" + escape(SpSaveData.getSpecialty(context)[0]) + "' AND specialty2= '" + escape(SpSaveData.getSpecialty(context)[1]) + "'");
        }
        return getListBySql(sb.toString());

    }

    /**
     * Returns every row, with no specialty filter.
     */
    public List<Topic> getSp() {
        StringBuffer sb = new StringBuffer("SELECT * from data");

        return getListBySql(sb.toString());

    }

    /**
     * Filters on the main specialty only and ignores specialty2.
     */
    public List<Topic> getBySp(String Sp) {
        String sql = "SELECT * from data WHERE specialty='" + escape(Sp) + "'";
        return getListBySql(sql);

    }


    /**
     * Draws up to i topics for each of seven type codes in this fixed order, so i = 5 gives at
     * most 35, grouped by code.
     */
    public List<Topic> getRandom(int i) {
        List<Topic> t = new ArrayList<>();
        t.addAll(getRandom(i, "S"));
        t.addAll(getRandom(i, "M"));
        t.addAll(getRandom(i, "P"));
        t.addAll(getRandom(i, "F"));
        t.addAll(getRandom(i, "B"));
        t.addAll(getRandom(i, "Q"));
        t.addAll(getRandom(i, "K"));

        return t;
    }

    /**
     * 按给出的分类及数目随机查询题目
     *
     * @return 查询出来的题目集合
     */
    public List<Topic> getRandom(int i, String type) {
        // SQLite orders by a fresh random value per row and keeps the first i; i = 0 yields none,
        // and a negative i lifts the limit.
        String sql = "SELECT * FROM data AS t WHERE t.type='" + escape(type) + "' ORDER BY random() LIMIT " + i + " ;";
        if (SpSaveData.getSpecialty(context)[0].length() > 0) {
            sql = "SELECT * FROM data WHERE type='" + escape(type) + "' AND specialty='" + escape(SpSaveData.getSpecialty(context)[0]) + "' AND specialty2='" + escape(SpSaveData.getSpecialty(context)[1]) + "' ORDER BY random() LIMIT " + i + " ;";
        }

        return getListBySql(sql);

    }



    /**
     * Relies on SELECT * returning every column named below, since getColumnIndex gives -1 for a
     * missing one.
     */
    private List getListBySql(String sql) {

        List<Topic> myTitles = new ArrayList<>();
        db = dbManager.openOrCreatDB();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return myTitles;
        }

        while (cursor.moveToNext()) {
            Topic t = new Topic();
            t.setProblem(cursor.getString(cursor.getColumnIndex(_problem)));
            t.setProvenance(cursor.getString(cursor.getColumnIndex(_provenance)));
            t.setSpecialty(cursor.getString(cursor.getColumnIndex(_specialty)));
            t.setSpecialtychild(cursor.getString(cursor.getColumnIndex(_specialty_child)));
            t.setId(cursor.getString(cursor.getColumnIndex(_id)));
            t.setImgsrc(cursor.getString(cursor.getColumnIndex(_img)));
            t.setType(cursor.getString(cursor.getColumnIndex(_type)));
            t.setAnalysis(cursor.getString(cursor.getColumnIndex(_analysis)));
            t.setCreateDate(cursor.getString(cursor.getColumnIndex(_createDate)));

            t.setAnswer(cursor.getString(cursor.getColumnIndex(_answer)));
            t.setOption(cursor.getString(cursor.getColumnIndex(_option)));
            // The favourite flag is the only flag mapped back; it is stored as 1 or 0, and any
            // positive value reads as true.
            int a = cursor.getInt(cursor.getColumnIndex(_isShouchang));
            t.setIsShouchang(a > 0);
            myTitles.add(t);
        }
        cursor.close();
        return myTitles;
    }

    /*
    * 收藏
    * */
    public boolean shouChang(Topic t) {
        db = dbManager.openOrCreatDB();
        contentValues = new ContentValues();
        String where = DataTable._id + "=?";
        String whereArgs[] = {t.getId()};
        // Writes the opposite of the Topic's current flag without changing the Topic object, so
        // the caller must update the object to keep it in step.
        contentValues.put(DataTable._isShouchang, !t.isShouchang());
        int rowID = db.update(DataTable._Table, contentValues, where, whereArgs);
        // update returns the number of matching rows, so false means no row has this id.
        return rowID > 0;
    }

    /*
   * 设置收藏状态
   * */
    public boolean shouChang(Topic t, boolean isShouchang) {
        db = dbManager.openOrCreatDB();
        contentValues = new ContentValues();
        String where = DataTable._id + "=?";
        String whereArgs[] = {t.getId()};
        contentValues.put(DataTable._isShouchang, isShouchang);
        int rowID = db.update(DataTable._Table, contentValues, where, whereArgs);
        return rowID > 0;
    }

    /*
  * 打错
  * */
    public boolean cuoTi(Topic t) {
        db = dbManager.openOrCreatDB();
        contentValues = new ContentValues();
        String where = DataTable._id + "=?";
        String whereArgs[] = {t.getId()};
        // This only ever sets the flag; nothing in this class clears it.
        contentValues.put(DataTable._isRoung, true);
        int rowID = db.update(DataTable._Table, contentValues, where, whereArgs);
        return rowID > 0;
    }


    public List<Topic> test() {
        List<Topic> topics = new ArrayList<>();
        Gson gson = new Gson();
        Type type = new TypeToken<LoginData>() {
        }.getType();
        LoginData data = gson.fromJson(SpSaveData.getSp_login(context), type);
        // Without a grade in the saved login data, no test is built.
        if (data.getPracticeTestBelielGrade() == null) {
            return topics;
        }
        String str = data.getPracticeTestBelielNumber();
        // Expects at least three comma-separated integers: index 1 sizes the S part, index 2 the M
        // part and index 0 the P part, so "5,10,8" gives up to 10 S, 8 M and 5 P topics; fewer
        // parts or a non-number throw.
        String[] numbers = str.split(",");

        topics.addAll(getRandom(Integer.parseInt(numbers[1]), "S"));
        topics.addAll(getRandom(Integer.parseInt(numbers[2]), "M"));
        topics.addAll(getRandom(Integer.parseInt(numbers[0]), "P"));

        return topics;
    }
}
