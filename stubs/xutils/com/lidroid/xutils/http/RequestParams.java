// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves:
// request headers and file body parts collected for HttpUtils.send.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<String[]> headers = new ArrayList<String[]>();
    private final List<String> fileNames = new ArrayList<String>();
    private final List<File> files = new ArrayList<File>();

    public void addHeader(String name, String value) {
        headers.add(new String[] {name, value});
    }

    public void addBodyParameter(String name, File file) {
        fileNames.add(name);
        files.add(file);
    }

    /** Header name/value pairs, in the order added. */
    public List<String[]> getHeaders() {
        return headers;
    }

    /** Form field names of the file parts, parallel to {@link #getFiles()}. */
    public List<String> getFileNames() {
        return fileNames;
    }

    public List<File> getFiles() {
        return files;
    }
}
