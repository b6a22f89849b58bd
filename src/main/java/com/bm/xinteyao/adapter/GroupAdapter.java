package com.bm.xinteyao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.bean.GroupBean;

import java.util.List;

/**
 * 分组列表
 */
public class GroupAdapter extends BaseAdapter {

    private Context context;
    private List<GroupBean> groups;

    public GroupAdapter(Context context, List<GroupBean> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_group, null);
        }
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);
        GroupBean group = groups.get(position);
        tv_name.setText(group.name);
        tv_count.setText("(" + group.count + ")");
        return convertView;
    }
}
