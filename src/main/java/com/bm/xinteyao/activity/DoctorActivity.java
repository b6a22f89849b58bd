/*
 * Opens a fixed web chat page for pharmacist consultation in a WebView, reusing the order-pay
 * layout and its web view id.
 */
package com.bm.xinteyao.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bm.xinteyao.R;

/**
 * 描述：药师在线咨询网页界面
 */
public class DoctorActivity extends BaseActivity  {
    private WebView webViewPay;

    @Override
    public int inflateContentView() {
        return R.layout.activity_order_pay;
    }

    @Override
    public void findViews() {
        webViewPay = (WebView) findViewById(R.id.order_pay_web);
    }

    @Override
    public void init() {
        setTitleText("药师");

        setWebData("http://chat32.live800.com/live800/chatClient/chatbox.jsp?companyID=COMPANY_ID&configID=CONFIG_ID&jid=JID&skillId=SKILL_ID");
    }

    private void setWebData(String Url) {
        // JavaScript is switched on before loadUrl so the page's scripts run from the first load.
        webViewPay.getSettings().setJavaScriptEnabled(true);
        webViewPay.loadUrl(Url);
    }

    @Override
    public void addListeners() {

        // 页面内跳转仍在当前WebView中打开
        webViewPay.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the url here tells the WebView the navigation is
                // handled, so no other app is asked to open it.
                view.loadUrl(url);
                return true;
            }
        });
    }

}
