// Stand-in for the Pgyer update SDK (com.pgyersdk), which no registry serves:
// the newest release's details as parsed by UpdateManagerListener.getAppBeanFromString.
package com.pgyersdk.javabean;

public class AppBean {

    private int versionCode;
    private String downloadURL;

    public AppBean(int versionCode, String downloadURL) {
        this.versionCode = versionCode;
        this.downloadURL = downloadURL;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getDownloadURL() {
        return downloadURL;
    }
}
