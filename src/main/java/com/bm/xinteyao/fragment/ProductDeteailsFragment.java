/*
 * Shows one HTML string in a WebView, read from a static field of GoodsDetailsActivity. Subclasses
 * override html() to show another field with the same layout. init uses the WebView found in
 * findViews, so findViews must run first.
 */
package com.bm.xinteyao.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.activity.GoodsDetailsActivity;

/**
 * 商品详情页的产品详情（图文）；说明书和图文详情页的两页也用它显示，只换所显示的HTML
 */
public class ProductDeteailsFragment extends BaseFragment {
    private WebView web_goods;

    @Override
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_goods_web, null);
    }

    @Override
    protected void findViews(View view) {
        web_goods = (WebView) view.findViewById(R.id.web_goods);
    }

    @Override
    protected void init() {
        // The HTML is read when init runs, so the activity's field must already be filled by then.
        // The fixed base URL is the host that relative links and images in the HTML resolve
        // against.
        web_goods.loadDataWithBaseURL("http://www.shop.example/", html(), "text/html", "utf-8", null);
    }

    @Override
    protected void addListeners() {
    }

    /**
     * The only override point: returning a different string changes what the page shows.
     */
    protected String html() {
        return GoodsDetailsActivity.details;
    }
}
