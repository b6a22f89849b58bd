// Stand-in for android-ioc's FastHttp answer: status (0 ok, or 1 for no answer or an empty body) and body.
package com.android.pc.ioc.internet;

public class ResponseEntity {
    private final int status;
    private final String content;

    public ResponseEntity(int status, String content) {
        this.status = status;
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public String getContentAsString() {
        return content;
    }
}
