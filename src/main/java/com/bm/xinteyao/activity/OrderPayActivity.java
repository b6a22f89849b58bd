/*
 * Fetches a payment page URL for an order and shows it in a WebView. init copies "orderNum" and
 * "realpay" from the intent extras into static fields. orderPay then posts the order number with
 * way "0" to the common list endpoint, and on a "0" status setWebData enables JavaScript and loads
 * the returned data.url. addListeners installs a WebViewClient so that links followed inside the
 * page load in the same WebView.
 */
package com.bm.xinteyao.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
 * Desc: 订单支付
 */
public class OrderPayActivity extends BaseActivity {

    private WebView webViewPay;
    /**
     * These fields are static, so the values from the most recently opened payment screen stay
     * readable from other classes after this screen closes.
     */
    public static String orderNum, realpay;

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
        setTitleText("");
        Bundle bundle = getIntent().getExtras();
        orderNum = bundle.getString("orderNum");
        realpay = bundle.getString("realpay");

        orderPay();
    }

    /*
     * Desc: 支付
     */
    private <T> void orderPay() {
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("ordernum", orderNum);
        params.put("way","0");
        ApiClient.getCustomApiClient(BaseData.class)
                .customPostMethod("xtys/service/common/list", params, new Callback<BaseData<T>>() {
                    @Override
                    public void success(BaseData<T> tBaseData, Response response) {
                        mDialogHelper.stopProgressDialog();
                        // Only a "0" status loads the page. Other statuses with a body show the
                        // server's msg as a toast, and a failed request just closes the dialog,
                        // leaving the WebView empty.
                        if (tBaseData != null && "0".equals(tBaseData.status)) {
                            setWebData(tBaseData.data.url);
                        } else if (tBaseData != null) {
                            showToast(tBaseData.msg);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mDialogHelper.stopProgressDialog();
                    }
                });
    }

    private void setWebData(String Url) {
        this.webViewPay.getSettings()
                .setJavaScriptEnabled(true);
        webViewPay.loadUrl(Url);
    }

    @Override
    public void addListeners() {
        webViewPay.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

}
