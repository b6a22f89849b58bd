/*
 * Renders the left-hand category column, one text row per ClassifyBean. A row gets the highlight
 * colour when the bean's isIsok flag is true and the unselected colour otherwise. Because the
 * highlight is read from the data, moving it means changing the beans' flags and refreshing the
 * adapter.
 */
package com.bm.xinteyao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.bean.ClassifyBean;
import com.bm.xinteyao.utils.ViewHolder;

import java.util.List;

/**
 * 描述:  品类listview的数据  分类左
 */
public class ClassifyLeftAdapter extends BaseAdapter {
    private int selectedPosition = -1;
    Context context;
    List<ClassifyBean> list_type;

    public ClassifyLeftAdapter(Context context, List<ClassifyBean> list_type) {
        this.context = context;
        this.list_type = list_type;
    }

    @Override
    public int getCount() {
        return list_type.size();
    }

    @Override
    public Object getItem(int position) {
        return list_type.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, so the colour is set on each bind and no state
        // carries over from an earlier row.
        view = LayoutInflater.from(context).inflate(R.layout.item_classify_left, null);
        TextView tv_name = ViewHolder.get(view,R.id.tv_name);

        Boolean isok = list_type.get(position).isIsok();
        if (isok){
            tv_name.setTextColor(context.getResources().getColor(R.color.general_title_background));
        }else {
            //颜色默认
            tv_name.setTextColor(context.getResources().getColor(R.color.classif_unselect));
        }

        tv_name.setText(list_type.get(position).getName());


        return view;
    }

}
