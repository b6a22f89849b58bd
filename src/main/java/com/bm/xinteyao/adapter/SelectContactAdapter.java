package com.bm.xinteyao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.bean.Hero;
import com.bm.xinteyao.picasso.PicassoFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择联系人（可多选）
 */
public class SelectContactAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Hero> heros;
    /** 每个位置是否选中 */
    public Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

    public SelectContactAdapter(Context context, ArrayList<Hero> heros) {
        this.context = context;
        this.heros = heros;
        for (int i = 0; i < heros.size(); i++) {
            isCheckMap.put(i, false);
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_select_contact, null);
        }
        CheckBox cbCheckBox = (CheckBox) convertView.findViewById(R.id.cbCheckBox);
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        ImageView iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
        Hero hero = heros.get(position);
        tv_name.setText(hero.nickname);
        PicassoFactory.createPicasso(context).load("http://www.shop.example/" + hero.head)
                .placeholder(R.mipmap.icon_default).error(R.mipmap.icon_default).into(iv_head);
        cbCheckBox.setOnCheckedChangeListener(null);
        cbCheckBox.setChecked(isCheckMap.get(position));
        cbCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheckMap.put(position, isChecked);
            }
        });
        return convertView;
    }
}
