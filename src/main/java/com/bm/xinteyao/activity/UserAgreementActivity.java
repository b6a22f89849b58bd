/*
 * Loads the user agreement text from the server and shows it in a WebView. getMessageContent posts
 * type=2 through FastHttp, and the AjaxCallBack field parses the JSON reply, wraps the "content"
 * HTML in a styled page and loads it. A network-level failure only shows a toast.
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
 * 用户协议
 * <p/>
 */
public class UserAgreementActivity extends BaseActivity {

    private WebView webViewUserAgreement;

    @Override
    public int inflateContentView() {
        return R.layout.activity_user_agreement;
    }

    @Override
    public void findViews() {
        webViewUserAgreement = (WebView) findViewById(R.id.user_agreement_web_view);
    }

    @Override
    public void init() {
        setTitleText("用户协议");
        // Fired once from init; the screen has no refresh action.
        getMessageContent();
    }

    private void getMessageContent() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // Type 2 selects which text the endpoint returns.
        params.put("type", 2 + "");
        FastHttp.ajax("http://www.app-server.example/xtys/service/others/others", params, CallBack);
    }

    //协议内容回调
    AjaxCallBack CallBack = new AjaxCallBack() {

        @Override
        public boolean stop() {
            return false;
        }

        @Override
        public void callBack(ResponseEntity responseEntity) {

            // Status 1 from FastHttp is treated as having no connection, and nothing is loaded.
            if (responseEntity.getStatus() == 1) {
                showToast("当前无网络连接，请检查网络");
            } else {

                String response = responseEntity.getContentAsString();
                JSONObject jsonobject = null;
                try {
                    jsonobject = new JSONObject(response);
                    // The body is used only when its status is "0". A non-empty msg is still shown
                    // as a toast in that case.
                    if (jsonobject.optString("status").equals("0")) {
                        JSONObject userdata = jsonobject.optJSONObject("data");
                        if (!TextUtils.isEmpty(jsonobject.optString("msg"))) {
                            showToast(jsonobject.optString("msg"));
                        }
                        // The CSS keeps the content inside the screen width: images are scaled to
                        // at most 100% width, horizontal scrolling is hidden and paragraph text is
                        // fixed at 18px.
                        String webData = "<html><head><style type='text/css'>" +
                                "body{overflow-x:hidden;margin:0;padding:0;background:#fff;color:#000;font-size:18px;" +
                                "font-family:Arial,'microsoft yahei',Verdana}img{margin:0;padding:0;border:0;vertical-align:top}" +
                                ".wrapper{box-sizing:border-box;padding:10px;width:100%}" +
                                "p{color:#666;line-height:1.6em}.wrapper img{width:auto!important;height:auto!important;max-width:100%}" +
                                "p,span,p span{font-size:18px!important}" +
                                "</style></head><body><div class='wrapper'>" +
                                userdata.getString("content") + "</div></body></html>";
                        // A null base URL means relative links in the content have no base to
                        // resolve against.
                        webViewUserAgreement.loadDataWithBaseURL(null, webData, "text/html", "UTF-8", null);
                    }

                } catch (JSONException e) {
                    // A malformed reply or a missing "content" key lands here and leaves the
                    // WebView blank.
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void addListeners() {

    }
}
