/*
 * Lists group members with a head image, name and check box, and tracks which positions are
 * checked. The check states live in a map from position to boolean that callers read through
 * getCheckMap. The map is rebuilt with every position unchecked on construction and on each
 * notifyDataSetChanged, so any data change drops all checks.
 */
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
import com.bm.xinteyao.bean.DemoBean;
import com.bm.xinteyao.picasso.PicassoFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分组成员（可勾选后删除）
 */
public class CompileGroupAdapter extends BaseAdapter {

    private Context context;
    private List<DemoBean> datas;
    /** 每个位置是否勾选 */
    private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

    public class ViewHolder {
        public CheckBox cbCheck;
        public ImageView iv_head;
        public TextView tv_name;
    }

    public CompileGroupAdapter(Context context, List<DemoBean> datas) {
        this.context = context;
        this.datas = datas;
        // Every position starts unchecked, so the map has one entry per member.
        configCheckMap();
    }

    /**
     * 成员变化后每个位置重新设为未勾选
     */
    private void configCheckMap() {
        isCheckMap.clear();
        for (int i = 0; i < datas.size(); i++) {
            isCheckMap.put(i, false);
        }
    }

    public Map<Integer, Boolean> getCheckMap() {
        return isCheckMap;
    }

    /**
     * Does not touch the check map or redraw; after removing, the caller must call
     * notifyDataSetChanged, which also clears every check.
     */
    public void remove(int position) {
        datas.remove(position);
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds the map before redrawing so its size matches the new data; checks made before
        // are lost.
        configCheckMap();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_compile_group, null);
            holder = new ViewHolder();
            holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cbCheck);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DemoBean bean = datas.get(position);
        holder.tv_name.setText(bean.nickname);
        PicassoFactory.createPicasso(context).load("http://www.shop.example/" + bean.head)
                .placeholder(R.mipmap.icon_default).error(R.mipmap.icon_default).into(holder.iv_head);
        // Detaching the old listener first stops setChecked from writing this row's state into the
        // map under the position the recycled view showed before.
        holder.cbCheck.setOnCheckedChangeListener(null);
        // A position missing from the map is shown unchecked rather than unboxing null.
        holder.cbCheck.setChecked(isCheckMap.get(position) != null && isCheckMap.get(position));
        holder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Captures this row's position, so the entry written is for the member now bound.
                isCheckMap.put(position, isChecked);
            }
        });
        return convertView;
    }
}
