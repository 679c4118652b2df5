// Stand-in for the Pgyer update SDK (com.pgyersdk), which no registry serves:
// callbacks for PgyUpdateManager.register plus helpers to parse the release JSON
// and hand the download URL to the system.
package com.pgyersdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateManagerListener {

    public abstract void onUpdateAvailable(String result);

    public abstract void onNoUpdateAvailable();

    /**
     * Parses {"versionCode":2,"versionName":"1.1","downloadURL":"http://...","releaseNote":"..."}.
     */
    public static AppBean getAppBeanFromString(String result) {
        try {
            JSONObject json = new JSONObject(result);
            return new AppBean(json.optInt("versionCode", 0), json.optString("downloadURL", null));
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a release JSON object: " + result, e);
        }
    }

    public static void startDownloadTask(Activity activity, String downloadURL) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadURL));
        activity.startActivity(intent);
    }
}
