// Stand-in for android-ioc's FastHttp callback.
package com.android.pc.ioc.internet;

public interface AjaxCallBack {
    /** true when the caller no longer wants the answer. */
    boolean stop();

    void callBack(ResponseEntity responseEntity);
}
