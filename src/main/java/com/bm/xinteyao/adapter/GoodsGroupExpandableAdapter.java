/*
 * Shows product bundles in an expandable list, with each bundle as a group row with check box,
 * name and price and its products as child rows. The groups and their products come from two
 * parallel lists: the products of group i are listGoods.get(i). The adapter only displays the
 * check state and does not change it.
 */
package com.bm.xinteyao.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.bean.GoodsBean;
import com.bm.xinteyao.bean.GoodsGroupBean;
import com.bm.xinteyao.picasso.PicassoFactory;
import com.bm.xinteyao.utils.ViewHolder;

import java.util.List;

/**
 * 商品组合：组为商品组合（可选中），子项为组合内的商品
 */
public class GoodsGroupExpandableAdapter extends BaseExpandableListAdapter {
    private Activity context;
    private List<GoodsGroupBean> listGroup;
    /**
     * Must have one inner list per group in the same order, or getChildrenCount and getChild read
     * the wrong list or go out of range.
     */
    private List<List<GoodsBean>> listGoods;

    public GoodsGroupExpandableAdapter(Activity _context, List<GoodsGroupBean> _listGroup, List<List<GoodsBean>> _listGoods) {
        context = _context;
        listGroup = _listGroup;
        listGoods = _listGoods;
    }

    @Override
    public int getGroupCount() {
        return listGroup.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return listGoods.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listGroup.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listGoods.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable across data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        // Inflates a new row on every call instead of reusing the given view.
        view = LayoutInflater.from(context).inflate(R.layout.item_goods_group, null);
        CheckBox cb_group = ViewHolder.get(view, R.id.cb_group);
        TextView tv_name = ViewHolder.get(view, R.id.tv_name);
        TextView tv_price = ViewHolder.get(view, R.id.tv_price);
        GoodsGroupBean bean = listGroup.get(groupPosition);
        // Reflects the bundle's isCheck flag; tapping the box does not write back to the bean
        // here.
        cb_group.setChecked(bean.isCheck);
        tv_name.setText(bean.name);
        // The price is shown as given, with only a ￥ in front.
        tv_price.setText("￥" + bean.price);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        // Child rows are also inflated fresh each time, and the image path is joined to a fixed
        // server base.
        view = LayoutInflater.from(context).inflate(R.layout.item_goods_group_child, null);
        ImageView iv_path = ViewHolder.get(view, R.id.iv_path);
        TextView tv_name = ViewHolder.get(view, R.id.tv_name);
        TextView tv_num = ViewHolder.get(view, R.id.tv_num);
        GoodsBean bean = listGoods.get(groupPosition).get(childPosition);
        PicassoFactory.createPicasso(context)
                .load("http://www.shop.example/" + bean.path)
                .placeholder(R.mipmap.icon_default)
                .error(R.mipmap.icon_default)
                .into(iv_path);
        tv_name.setText(bean.name);
        tv_num.setText("x" + bean.num);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Products cannot be selected; only group rows respond.
        return false;
    }
}
