/*
 * Reuses the product-details WebView page but shows the instructions HTML from
 * GoodsDetailsActivity instead of the details HTML.
 */
package com.bm.xinteyao.fragment;

import com.bm.xinteyao.activity.GoodsDetailsActivity;

/**
 * 商品详情页的说明书
 */
public class SpecificationFragment extends ProductDeteailsFragment {

    @Override
    protected String html() {
        return GoodsDetailsActivity.instructions;
    }
}
