/*
 * Works out the path of test.db under the app's databases directory and opens and closes that file
 * directly by path; the helper's own create and upgrade hooks do nothing. closeDatabase closes the
 * handle that openDatabase stored, so it has to come after a call to openDatabase.
 */
package com.norvefen.lxl.znytesttwo.spl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public class DBManager extends SQLiteOpenHelper {
	private static final String DB_NAME = "test.db";
	private final int BUFFER_SIZE = 400000;
	public String DB_Path = "";
	public String DB_FilePath = "";
	private SQLiteDatabase database;
	private Context context;

	public DBManager(Context context) {
		super(context, DB_NAME, null, 1);// 其中的1是版本号，用来更新的
		this.context = context;
		if (Build.VERSION.SDK_INT >= 4.2) {
			DB_Path = context.getApplicationInfo().dataDir + "/databases/";
		} else {
			DB_Path = "/data/data/" + context.getPackageName() + "/" + "databases/";
		}
		DB_FilePath = DB_Path + DB_NAME;

	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

	}

	public SQLiteDatabase openDatabase() {
		// The flags ask only for no localized collators, so the database opens read-write but is
		// not created, and the file must already exist at DB_FilePath.
		database =  SQLiteDatabase.openDatabase(DB_FilePath,null,SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		return database;
	}

	/*
	* 关闭数据库
	* */
	public void closeDatabase() {
		SQLiteDatabase.releaseMemory();
		this.database.close();
	}


}
