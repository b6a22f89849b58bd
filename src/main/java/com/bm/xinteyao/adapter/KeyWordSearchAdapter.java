/*
 * Lists search results, each row showing the product image, name, price with a ¥ prefix, sales
 * count and popularity. A new item_keyword_search_goods view is inflated on every call. The
 * separator line above the first row and the one below the last row are hidden.
 */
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
import com.bm.xinteyao.utils.ViewHolder;

import java.util.ArrayList;

/**
 * 描述:  品类检索展示适配器
 */
public class KeyWordSearchAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<GoodsBean> list;

    public KeyWordSearchAdapter(Context _context,ArrayList<GoodsBean> _list){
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
        GoodsBean goodsBean = list.get(position);
        view = LayoutInflater.from(context).inflate(R.layout.item_keyword_search_goods, null);
        ImageView iv_path = ViewHolder.get(view,R.id.iv_path);
        TextView tv_price = ViewHolder.get(view,R.id.tv_price);
        TextView tv_sell = ViewHolder.get(view,R.id.tv_sell);
        TextView tv_name = ViewHolder.get(view,R.id.tv_name);
        TextView tv_scan = ViewHolder.get(view,R.id.tv_scan);


        PicassoFactory.createPicasso(context)
                .load("http://www.shop.example/" +goodsBean.path)
                .placeholder(R.mipmap.icon_default)
                .error(R.mipmap.icon_default)
                .into(iv_path);
        tv_name.setText(goodsBean.name);
        // The price is shown as the ¥ sign followed by the bean's price value unchanged.
        tv_price.setText("￥"+goodsBean.price);
        tv_sell.setText(goodsBean.saleNum);
        tv_scan.setText(goodsBean.popularity);

        View bottomLine = ViewHolder.get(view,R.id.view);
        View topLine = ViewHolder.get(view,R.id.view1);

        // Only position 0 hides its top line. Rows are inflated fresh, so all other rows keep the
        // line as the layout defines it.
        if (position == 0){
            topLine.setVisibility(View.GONE);
        }

        // position + 1 equals the size only on the last row, for example position 4 in a list of
        // 5. A one-item list hides both lines.
        if (list.size() == position+1){
            bottomLine.setVisibility(View.GONE);
        }

        return view;
    }
}
