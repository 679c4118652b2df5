/*
 * Stateless static helpers: a toast shortcut, a connectivity check, opening a local file in
 * whatever app handles its type, and the study-file folder on external storage.
 */
package com.norvefen.lxl.znytesttwo.mUtil;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.net.URLConnection;

/**
 * 公共方法：提示、网络判断、打开文件和资料文件夹
 */
public class PublicMethod {

    public static void cusToast(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 按扩展名的类型打开文件
     */
    public static void openFile(String path, Context context) {
        String type = URLConnection.guessContentTypeFromName(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity context, such as the application, start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
        context.startActivity(intent);
    }

    /**
     * 学习资料所在的文件夹
     */
    public static File setFilePath() {
        // Only builds the path; setFilePathInterim is the one that creates the folder.
        return new File(Environment.getExternalStorageDirectory(), "znyTest/file");
    }

    /**
     * 下载资料写入的文件夹，不存在时创建
     */
    public static File setFilePathInterim(Context context) {
        // Going through setFilePath keeps downloads and reads on the same folder; mkdirs also
        // creates any missing parents.
        File dir = setFilePath();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
