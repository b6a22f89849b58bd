/*
 * Loads the points rules as HTML from the server and shows them in a WebView. init sends one form
 * request with type "3". The callback parses the JSON reply and, when its status is "0", loads
 * data.content into the view and shows any non-empty msg as a toast.
 */
package com.bm.xinteyao.activity;

import android.text.TextUtils;
import android.webkit.WebView;

import com.android.pc.ioc.internet.AjaxCallBack;
import com.android.pc.ioc.internet.FastHttp;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.xinteyao.R;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:积分规则
 */
public class MyIntegralRuleActivity extends BaseActivity {
    private WebView webViewIntegral;

    @Override
    public int inflateContentView() {
        return R.layout.activity_my_integral_rule;
    }

    @Override
    public void findViews() {
        webViewIntegral = (WebView) findViewById(R.id.my_integral_web_view);
    }

    @Override
    public void init() {
        setTitleText("积分规则");

        getMessageContent();
    }

    @Override
    public void addListeners() {
    }

    private void getMessageContent() {

        String url = "http://www.shop.example/xtys/service/others/others";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("type", "3");
        // The request runs asynchronously, and the reply is handled by CallBack below.
        FastHttp.ajax(url , params, CallBack);
    }
    AjaxCallBack CallBack = new AjaxCallBack() {
        @Override
        public boolean stop() {
            return false;
        }

        @Override
        public void callBack(ResponseEntity responseEntity) {
            // A response status of 1 is reported to the user as no network connection; any other
            // status is parsed as JSON.
            if (responseEntity.getStatus() == 1) {
                showToast("当前无网络连接，请检查网络");
            } else {
                String contentAsString = responseEntity.getContentAsString();
                JSONObject jsonobject;
                try {
                    jsonobject = new JSONObject(contentAsString);
                    // Any status other than "0" leaves the view blank and shows no message.
                    if (jsonobject.optString("status").equals("0")) {
                        JSONObject userdata = jsonobject.optJSONObject("data");
                        if (!TextUtils.isEmpty(jsonobject.optString("msg")))
                            showToast(jsonobject.optString("msg"));
                        // A null base URL with text/html and UTF-8 renders the content string
                        // directly. A missing content key throws JSONException, which is caught
                        // below.
                        webViewIntegral.loadDataWithBaseURL(null, userdata.getString("content"), "text/html", "UTF-8", null);
                    }

                } catch (JSONException e) {
                    // Malformed JSON is only printed, and the page stays empty.
                    e.printStackTrace();
                }

            }

        }
    };

}
