/*
 * Binds each contact to a row that shows its nickname and head image. The public constructor uses
 * the contact row layout, while the protected one lets subclasses bind the same fields into their
 * own layout.
 */
package com.bm.xinteyao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.bean.Hero;

import java.util.List;

/**
 * 新联系人（好友申请）：每行显示昵称和头像
 */
public class NewContactAdapter extends BeanListAdapter<Hero> {

    public NewContactAdapter(Context context, List<Hero> heros) {
        this(context, heros, R.layout.item_contact);
    }

    protected NewContactAdapter(Context context, List<Hero> heros, int layoutId) {
        super(heros, layoutId);
    }

    /**
     * Subclasses call this first and then bind their extra views, so every layout passed in needs
     * tv_name and iv_head.
     */
    @Override
    protected void bindView(View view, Hero hero, int position) {
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        ImageView iv_head = (ImageView) view.findViewById(R.id.iv_head);
        tv_name.setText(hero.nickname);
        loadImage(hero.head, iv_head);
    }
}
