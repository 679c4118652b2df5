/*
 * Collects database, table and column names as constants so queries can refer to them by field.
 * DataTable matches the columns that DBhelp creates and TitleDao reads, and UsersTable holds
 * ready-made SQL to drop, create and empty a userInfo table.
 */
package com.norvefen.lxl.znytesttwo.spl;

/*
* 数据库信息
* */
public class DBinfo {
    /*
    * 数据库基本信息
    * */
    public static class DB {
        public final static String DB_Name = "test.db";//数据库名字
        public final static int DB_Version = 2;//数据库版本
    }

    /*
  * 表名、字段
  * */
    public static class DataTable {
        public static final String _Table = "data";
        public static final String _id = "_id";
        public static final String _problem = "problem";
        public static final String _option = "option";
        public static final String _answer = "answer";
        public static final String _provenance = "provenance";
        public static final String _img = "imgsrc";
        /**
         * Favourite flag, which TitleDao writes as a boolean and reads back with getInt, treating
         * any positive value as set.
         */
        public static final String _isShouchang = "shouchang";
        /**
         * TitleDao.cuoTi sets this column to true, and getByType filters on it when its flag
         * argument is 2.
         */
        public static final String _isRoung = "cuoti";
        public static final String _isLook = "beisong";
        public static final String _type = "type";//题目类型
        public static final String _createDate = "createDate";//建立的时间
        public static final String _specialty = "specialty";//专业
        public static final String _specialty_child = "specialty2";//专业2
        public static final String _analysis = "analysis";//解析
    }


    /*
    * 表名、字段
    * */
    public static class UsersTable {
        public static final String _id = "_id";
        public static final String Users_Table = "userInfo";
        public static final String _userName = "userName";
        public static final String _userPwd = "userPwd";
        public static final String _userNick = "userNick";
        public static final String _userSex = "userSex";
        public static final String _userTime = "regTime";
        public static final String _validCode = "validCode";
        public static final String _userPic = "userPic";


        public static final String Drop_Users_Table = "drop table " + Users_Table;
        /**
         * IF NOT EXISTS leaves an existing userInfo table and its rows untouched; _id is an
         * autoincrementing integer key.
         */
        public static final String Create_Users_Table = "  create table if not exists "
                + "userInfo"
                + "  (_id integer primary key autoincrement,  "
                + "userName text,  "
                + "userPwd text,  "
                + "userNick text,  "
                + "userSex integer, "
                + " regTime timestamp, "
                + " validCode text,  "
                + " userPic BOLB  " +
                " );";
        /**
         * Removes every row but keeps the table, unlike Drop_Users_Table.
         */
        public static final String Delete_Users_Table = "delete from " + Users_Table;
    }

}
