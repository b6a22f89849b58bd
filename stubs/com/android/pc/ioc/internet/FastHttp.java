// Stand-in for android-ioc's FastHttp: a form POST on a worker thread through HttpURLConnection, answered on the main thread.
package com.android.pc.ioc.internet;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class FastHttp {
    private static final int RESULT_OK = 0;
    private static final int RESULT_NET_ERR = 1;

    /** Posts the params as a form; the callback hears the answer unless its stop() says it no longer wants it. */
    public static void ajax(final String url, final LinkedHashMap<String, String> params, final AjaxCallBack callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ResponseEntity entity = post(url, params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!callBack.stop()) {
                            callBack.callBack(entity);
                        }
                    }
                });
            }
        }).start();
    }

    private static ResponseEntity post(String url, Map<String, String> params) {
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            String content = body.toString("UTF-8");
            return new ResponseEntity(content.isEmpty() ? RESULT_NET_ERR : RESULT_OK, content);
        } catch (IOException e) {
            return new ResponseEntity(RESULT_NET_ERR, null);
        }
    }
}
