/*
 * Base list adapter that inflates one layout per row and lets subclasses bind a data item to it.
 * Rows are recycled: a view is inflated only when none is given and is rebound on every call.
 * loadImage gives subclasses one way to load a server image with the default icon as both
 * placeholder and error image.
 */
package com.bm.xinteyao.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.picasso.PicassoFactory;

import java.util.List;

/**
 * 每行一个布局的列表适配器：子类只给出布局和每行数据的显示
 */
public abstract class BeanListAdapter<T> extends BaseAdapter {
    /**
     * Protected so subclasses can replace it; the adapter reads it on each call, so changes show
     * after notifyDataSetChanged.
     */
    protected List<T> list;
    private int layoutId;

    public BeanListAdapter(List<T> list, int layoutId) {
        this.list = list;
        this.layoutId = layoutId;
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
        // The id is just the position, so ids change when items shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 用列表的context：适配器可能在Fragment关联Activity之前创建
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), layoutId, null);
        }
        // Called for new and recycled views alike, so bindView must set every field it uses to
        // avoid showing an old row's values.
        bindView(convertView, list.get(position), position);
        return convertView;
    }

    protected abstract void bindView(View view, T item, int position);

    protected void loadImage(String path, ImageView imageView) {
        // The stored path is relative and is joined to a fixed server base before loading.
        PicassoFactory.createPicasso(imageView.getContext()).load("http://www.shop.example/" + path)
                .placeholder(R.mipmap.icon_default).error(R.mipmap.icon_default).into(imageView);
    }
}
