package com.bm.xinteyao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.bean.HealthSecondaryMessageBean;
import com.bm.xinteyao.picasso.PicassoFactory;
import com.bm.xinteyao.utils.ViewHolder;

import java.util.List;

/**
 * 健康资讯文章列表
 */
public class HealthListAdapter extends BaseAdapter {
    private List<HealthSecondaryMessageBean> list;

    public HealthListAdapter(Context context, List<HealthSecondaryMessageBean> list) {
        this.list = list;
    }

    public void setData(List<HealthSecondaryMessageBean> list) {
        this.list = list;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // 适配器可能在Fragment关联Activity之前创建（context为null），用列表的context
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_my_favorite_article, null);
        }
        HealthSecondaryMessageBean bean = list.get(position);
        TextView tvTitle = ViewHolder.get(convertView, R.id.my_favorite_article_title);
        TextView tvContent = ViewHolder.get(convertView, R.id.my_favorite_article_content);
        TextView tvType = ViewHolder.get(convertView, R.id.my_favorite_article_type);
        TextView tvTime = ViewHolder.get(convertView, R.id.my_favorite_article_time);
        ImageView img = ViewHolder.get(convertView, R.id.my_favorite_article_img);
        tvTitle.setText(bean.title);
        tvContent.setText(bean.abstrac);
        tvType.setText(bean.rname);
        tvTime.setText(bean.createTime);
        PicassoFactory.createPicasso(parent.getContext()).load("http://www.shop.example/" + bean.path)
                .placeholder(R.mipmap.icon_default).error(R.mipmap.icon_default).into(img);
        return convertView;
    }
}
