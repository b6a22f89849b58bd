package com.bm.xinteyao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.bean.GoodsBean;
import com.bm.xinteyao.picasso.PicassoFactory;

import java.util.ArrayList;

/**
 * 确认订单页的商品图片横条
 */
public class OrderGoodsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GoodsBean> list;

    public OrderGoodsAdapter(Context _context, ArrayList<GoodsBean> _list) {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_order_goods, null);
        }
        ImageView iv_path = (ImageView) view.findViewById(R.id.iv_path);
        PicassoFactory.createPicasso(context)
                .load("http://www.shop.example/" + list.get(position).path)
                .placeholder(R.mipmap.icon_default)
                .error(R.mipmap.icon_default)
                .into(iv_path);
        return view;
    }
}
