// Stand-in for the Pgyer update SDK (com.pgyersdk), which no registry serves:
// the newest release's details as parsed by UpdateManagerListener.getAppBeanFromString.
package com.pgyersdk.javabean;

public class AppBean {

    private int versionCode;
    private String versionName;
    private String downloadURL;
    private String releaseNote;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public void setReleaseNote(String releaseNote) {
        this.releaseNote = releaseNote;
    }
}
