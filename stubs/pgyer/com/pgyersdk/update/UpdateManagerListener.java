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
     * Missing fields stay 0 / null; text that is not a JSON object throws IllegalArgumentException.
     */
    public static AppBean getAppBeanFromString(String result) {
        JSONObject json;
        try {
            json = new JSONObject(result);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a release JSON object: " + result, e);
        }
        AppBean bean = new AppBean();
        bean.setVersionCode(json.optInt("versionCode", 0));
        bean.setVersionName(stringOrNull(json, "versionName"));
        bean.setDownloadURL(stringOrNull(json, "downloadURL"));
        bean.setReleaseNote(stringOrNull(json, "releaseNote"));
        return bean;
    }

    private static String stringOrNull(JSONObject json, String name) {
        if (!json.has(name) || json.isNull(name)) {
            return null;
        }
        return json.optString(name);
    }

    public static void startDownloadTask(Activity activity, String downloadURL) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadURL));
        activity.startActivity(intent);
    }
}
