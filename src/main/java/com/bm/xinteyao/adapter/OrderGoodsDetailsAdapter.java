package com.bm.xinteyao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.bean.GoodsBean;
import com.bm.xinteyao.picasso.PicassoFactory;

import java.util.List;

/**
 * 订单商品清单
 */
public class OrderGoodsDetailsAdapter extends BaseAdapter {
    private Context context;
    private List<GoodsBean> list;

    public OrderGoodsDetailsAdapter(Context _context, List<GoodsBean> _list) {
        context = _context;
        list = _list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_order_goods_details, null);
        }
        GoodsBean goodsBean = list.get(position);
        ImageView iv_path = (ImageView) view.findViewById(R.id.iv_path);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
        TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
        PicassoFactory.createPicasso(context)
                .load("http://www.shop.example/" + goodsBean.path)
                .placeholder(R.mipmap.icon_default)
                .error(R.mipmap.icon_default)
                .into(iv_path);
        tv_name.setText(goodsBean.name);
        tv_price.setText("￥" + goodsBean.price);
        tv_num.setText("x" + goodsBean.num);
        return view;
    }
}
