/*
 * Lists groups through BeanListAdapter, showing each group's name and member count.
 */
package com.bm.xinteyao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.bean.GroupBean;

import java.util.List;

/**
 * 分组列表
 */
public class GroupAdapter extends BeanListAdapter<GroupBean> {

    public GroupAdapter(Context context, List<GroupBean> groups) {
        super(groups, R.layout.item_group);
    }

    @Override
    protected void bindView(View view, GroupBean group, int position) {
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_count = (TextView) view.findViewById(R.id.tv_count);
        tv_name.setText(group.name);
        // The count is shown in parentheses, e.g. a count of 3 shows "(3)".
        tv_count.setText("(" + group.count + ")");
    }
}
