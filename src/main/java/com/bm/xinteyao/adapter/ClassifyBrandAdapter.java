/*
 * Supplies the brand cells of a category grid, each showing the brand name and its image. Picasso
 * fetches the image from the shop server and shows a default icon while loading and on failure. A
 * new item_classify_goods view is inflated on every call, ignoring the recycled view, and its
 * child views are found through the ViewHolder.get helper.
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
import com.bm.xinteyao.bean.BrandBean;
import com.bm.xinteyao.picasso.PicassoFactory;
import com.bm.xinteyao.utils.ViewHolder;

import java.util.List;

/**
 * 描述:  品类腐力 的bra数据
 */
public class ClassifyBrandAdapter extends BaseAdapter {
    private List<BrandBean> list;
    private Context context;

    public ClassifyBrandAdapter(Context _context, List<BrandBean> _list){
        context = _context;
        list = _list;
    }

    @Override
    public int getCount() {
        // The list passed to the constructor must be non-null, since its size is read without a
        // check.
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
        BrandBean bean = list.get(position);
        view = LayoutInflater.from(context).inflate(R.layout.item_classify_goods, null);
        TextView tv_name = ViewHolder.get(view,R.id.tv_name);
        ImageView iv_head = ViewHolder.get(view,R.id.iv_head);
        tv_name.setText(bean.name);
        PicassoFactory.createPicasso(context)
                .load("http://www.shop.example/"+bean.path)
                .placeholder(R.mipmap.icon_default)
                .error(R.mipmap.icon_default)
                .into(iv_head);
        return view;
    }
}
