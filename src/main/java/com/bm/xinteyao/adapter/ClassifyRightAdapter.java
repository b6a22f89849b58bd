/*
 * Builds the right-hand category list, where each row shows a category title above a grid of its
 * brands filled by a nested ClassifyBrandAdapter. Tapping a brand opens the keyword search screen
 * with that brand's id as the "brandId" extra. Rows are inflated fresh each time. The gridview,
 * title and inner-adapter fields are overwritten on every getView, so they point only at the row
 * built most recently.
 */
package com.bm.xinteyao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.activity.KeyWordSearchActivity;
import com.bm.xinteyao.bean.BrandBean;
import com.bm.xinteyao.bean.ClassifyBean;
import com.bm.xinteyao.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 品类展示listview
 */
public class ClassifyRightAdapter extends BaseAdapter {
    private ArrayList<ClassifyBean> list;
    private Context context;
    private GridView gridview;
    private TextView tv_alss_title;
    private ClassifyBrandAdapter adapter_con;
    public ClassifyRightAdapter(Context _context,ArrayList<ClassifyBean> _list){
        context = _context;
        list = _list;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ClassifyBean classifyBean = list.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.item_classif_brand, null);
        tv_alss_title = ViewHolder.get(view,R.id.tv_alss_title);
        tv_alss_title.setText(classifyBean.name);
        gridview = ViewHolder.get(view,R.id.cpml_leirong);

        final List<BrandBean> listGoods = list.get(position).brandList;
        // The grid gets an adapter only when the category has at least one brand; a null or empty
        // brand list leaves the grid without one.
        if(listGoods != null && listGoods.size()>0) {
            adapter_con = new ClassifyBrandAdapter(context, listGoods);
            gridview.setAdapter(adapter_con);
        }
        LinearLayout ll_view = ViewHolder.get(view,R.id.ll_view);

        // Only the last row hides its ll_view section. Rows are never reused, so every other row
        // keeps it visible as the layout defines it.
        if (position == list.size()-1){
            ll_view.setVisibility(View.GONE);
        }

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Here position is the tapped grid cell, which shadows the row position. It
                // indexes the brand list captured for this row.
                String brandId = listGoods.get(position).id;

                Intent intent = new Intent().setClass(context, KeyWordSearchActivity.class)
                        .putExtra("brandId", brandId);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// context 可能不是 Activity
                context.startActivity(intent);
            }
        });

        return view;
    }
}
