/*
 * Downloads a server file, given by its relative path, into the app's interim directory, then
 * opens it. A horizontal progress dialog is shown from the constructor and advanced from the
 * background loop through publishProgress. onPostExecute closes it. A file that is already in the
 * target directory is not downloaded again, and its path is returned straight away.
 */
package com.norvefen.lxl.znytesttwo.mUtil;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.norvefen.lxl.znytesttwo.mBean.MyFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MyDownFile extends AsyncTask<String, String, String> {
    Context context;
    private ProgressDialog pdialog;
    MyFiles myFile;
    private String type;

    public MyDownFile(Context context, MyFiles myFile) {
        this.context = context;
        this.myFile = myFile;
        // The extension is taken from the last dot in the path and lowercased, so "docs/a.PDF"
        // gives ".pdf". A path with no dot gives an empty extension.
        type = myFile.getPath().contains(".") ? myFile.getPath().substring(myFile.getPath().lastIndexOf(".")).toLowerCase() : "";
        pdialog = new ProgressDialog(context);
        pdialog.setMessage("正在加载中...");

        pdialog.setMax(100);
        pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pdialog.setIndeterminate(false);
        pdialog.setCancelable(true);
        pdialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        File f = null;
        try {
            URL url = new URL("http://203.0.113.10:8080/education_resources/" + myFile.getPath());
            f = targetFile();
            // An existing local file is treated as complete and reused. A failed download deletes
            // its partial file so that this check does not skip it next time.
            if (!f.exists()) {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.connect();
                int fileOfLength = conn.getContentLength();
                int totallength = 0;
                InputStream in = conn.getInputStream();
                FileOutputStream out = new FileOutputStream(f);
                // Reads in chunks of up to 1 MB. The loop stops when read returns -1 at end of
                // stream.
                byte[] buff = new byte[1024 * 1024];
                int length;
                while ((length = in.read(buff)) > 0) {
                    totallength += length;
                    // The server may not report a length, in which case getContentLength returns
                    // -1. Progress is then not published and the bar stays at zero.
                    if (fileOfLength > 0) {
                        // The long multiply keeps 100 × bytes from overflowing an int on large
                        // files. For example, 512000 of 2048000 bytes gives 25.
                        String progress = (int) (100L * totallength / fileOfLength) + "";
                        publishProgress(progress);
                    }
                    out.write(buff, 0, length);
                }
                in.close();
                out.flush();
                out.close();
            }
            return f.getPath();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // 下载失败时删除不完整的文件，下次点击重新下载
            if (f != null) {
                f.delete();
            }
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        pdialog.show();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String result) {
        pdialog.dismiss();
        // result是下载好的文件路径；下载失败时为null，没有文件可打开
        if (result != null) {
            PublicMethod.openFile(result, context);
        }
        super.onPostExecute(result);
    }

    /**
     * Builds the target as the interim directory plus the item name and extension. It rejects any
     * name whose canonical path falls outside that directory: a name like "../x" throws
     * IOException, doInBackground returns null, and nothing is opened.
     */
    private File targetFile() throws IOException {
        File dir = PublicMethod.setFilePathInterim(context);
        File f = new File(dir, myFile.getName() + type);
        String base = dir.getCanonicalPath();
        if (!f.getCanonicalPath().startsWith(base + File.separator)) {
            throw new IOException("Invalid file name: " + myFile.getName() + type);
        }
        return f;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        pdialog.setProgress(Integer.parseInt(values[0]));
        super.onProgressUpdate(values);
    }
}
