/*
 * Lists health articles through BeanListAdapter, filling title, summary, category, time and image
 * for each row.
 */
package com.bm.xinteyao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.bean.HealthSecondaryMessageBean;
import com.bm.xinteyao.utils.ViewHolder;

import java.util.List;

/**
 * 健康资讯文章列表
 */
public class HealthListAdapter extends BeanListAdapter<HealthSecondaryMessageBean> {

    public HealthListAdapter(Context context, List<HealthSecondaryMessageBean> list) {
        super(list, R.layout.item_my_favorite_article);
    }

    /**
     * Swaps in a new list but does not redraw; a notifyDataSetChanged call must follow for the
     * rows to change.
     */
    public void setData(List<HealthSecondaryMessageBean> list) {
        this.list = list;
    }

    @Override
    protected void bindView(View convertView, HealthSecondaryMessageBean bean, int position) {
        TextView tvTitle = ViewHolder.get(convertView, R.id.my_favorite_article_title);
        TextView tvContent = ViewHolder.get(convertView, R.id.my_favorite_article_content);
        TextView tvType = ViewHolder.get(convertView, R.id.my_favorite_article_type);
        TextView tvTime = ViewHolder.get(convertView, R.id.my_favorite_article_time);
        ImageView img = ViewHolder.get(convertView, R.id.my_favorite_article_img);
        tvTitle.setText(bean.title);
        tvContent.setText(bean.abstrac);
        tvType.setText(bean.rname);
        tvTime.setText(bean.createTime);
        // The image goes through the base class loader, so the default icon shows while loading
        // and on error.
        loadImage(bean.path, img);
    }
}
