/*
 * Shows a customer-service chat web page in a WebView, reusing the order-pay layout. init loads
 * the page with JavaScript enabled, and addListeners keeps every followed link inside the same
 * WebView.
 */
package com.bm.xinteyao.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bm.xinteyao.R;

public class ServiceActivity extends BaseActivity {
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
        setTitleText("客服");
        setWebData("http://chat32.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&jid=YOUR_JID&skillId=YOUR_SKILL_ID");
    }

    /**
     * 加载网页
     */
    private void setWebData(String Url) {
        // JavaScript is switched on before loadUrl so the page's scripts run on the first load.
        webViewPay.getSettings().setJavaScriptEnabled(true);
        webViewPay.loadUrl(Url);
    }

    @Override
    public void addListeners() {
        /**
         * 链接在当前WebView中打开
         */
        webViewPay.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation in this WebView instead
                // of handing links to an external browser.
                view.loadUrl(url);
                return true;
            }
        });
    }

}
