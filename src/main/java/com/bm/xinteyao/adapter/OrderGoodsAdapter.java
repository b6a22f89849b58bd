/*
 * Fills a strip of goods rows on the order-confirm screen with only each item's image, loaded from
 * its path; name, price and count are not shown here.
 */
package com.bm.xinteyao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.bean.GoodsBean;

import java.util.ArrayList;

/**
 * 确认订单页的商品图片横条
 */
public class OrderGoodsAdapter extends BeanListAdapter<GoodsBean> {

    public OrderGoodsAdapter(Context _context, ArrayList<GoodsBean> _list) {
        super(_list, R.layout.item_order_goods);
    }

    @Override
    protected void bindView(View view, GoodsBean goodsBean, int position) {
        ImageView iv_path = (ImageView) view.findViewById(R.id.iv_path);
        loadImage(goodsBean.path, iv_path);
    }
}
