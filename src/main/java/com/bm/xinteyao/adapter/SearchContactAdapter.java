package com.bm.xinteyao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.bean.Hero;
import com.bm.xinteyao.picasso.PicassoFactory;

import java.util.ArrayList;

/**
 * 搜索联系人结果
 */
public class SearchContactAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Hero> heros;

    public SearchContactAdapter(Context context, ArrayList<Hero> heros) {
        this.context = context;
        this.heros = heros;
    }

    @Override
    public int getCount() {
        return heros == null ? 0 : heros.size();
    }

    @Override
    public Object getItem(int position) {
        return heros.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_contact, null);
        }
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        ImageView iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
        Hero hero = heros.get(position);
        tv_name.setText(hero.nickname);
        PicassoFactory.createPicasso(context).load("http://www.shop.example/" + hero.head)
                .placeholder(R.mipmap.icon_default).error(R.mipmap.icon_default).into(iv_head);
        return convertView;
    }
}
