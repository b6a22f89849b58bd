/*
 * Binds each ordered item to a row showing its image, name, unit price and quantity.
 */
package com.bm.xinteyao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.bean.GoodsBean;

import java.util.List;

/**
 * 订单商品清单
 */
public class OrderGoodsDetailsAdapter extends BeanListAdapter<GoodsBean> {

    public OrderGoodsDetailsAdapter(Context _context, List<GoodsBean> _list) {
        super(_list, R.layout.item_order_goods_details);
    }

    @Override
    protected void bindView(View view, GoodsBean goodsBean, int position) {
        ImageView iv_path = (ImageView) view.findViewById(R.id.iv_path);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
        TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
        loadImage(goodsBean.path, iv_path);
        tv_name.setText(goodsBean.name);
        // Price and count are shown as received, with a currency sign or "x" in front, so "12.5"
        // and "3" appear as "￥12.5" and "x3"; a null field appears as the text null.
        tv_price.setText("￥" + goodsBean.price);
        tv_num.setText("x" + goodsBean.num);
    }
}
