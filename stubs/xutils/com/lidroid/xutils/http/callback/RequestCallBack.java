// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves:
// the callback type HttpUtils.send accepts; the app only ever passes null.
package com.lidroid.xutils.http.callback;

public abstract class RequestCallBack<T> {
}
