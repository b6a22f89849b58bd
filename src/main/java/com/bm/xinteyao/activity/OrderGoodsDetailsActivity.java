/*
 * Shows the products of an order from data passed in, with no network call. init parses the
 * "goodsList" intent extra as a JSON array of GoodsBean with Gson, adds the entries to the list
 * given to OrderGoodsDetailsAdapter, and notifies the adapter to redraw.
 */
package com.bm.xinteyao.activity;

import android.util.Log;
import android.widget.ListView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.adapter.OrderGoodsDetailsAdapter;
import com.bm.xinteyao.bean.GoodsBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/*
 * Desc: 订单详情
 */
public class OrderGoodsDetailsActivity extends BaseActivity {

    private ListView listview_goods;
    private List<GoodsBean> listGoods;
    private OrderGoodsDetailsAdapter orderGoodsDetailsAdapter;
    private String goodsJson = "";
    @Override
    public int inflateContentView() {
        return R.layout.activity_order_goods_details;
    }

    @Override
    public void findViews() {
        listview_goods = (ListView) findViewById(R.id.listview_goods);
    }

    @Override
    public void init() {
        setTitleText("产品详情");
        listGoods = new ArrayList<GoodsBean>();
        orderGoodsDetailsAdapter = new OrderGoodsDetailsAdapter(getApplicationContext(), listGoods);
        listview_goods.setAdapter(orderGoodsDetailsAdapter);

        goodsJson = getIntent().getStringExtra("goodsList");
        Log.e("改改",goodsJson);
        // The anonymous TypeToken subclass keeps the ArrayList<GoodsBean> element type at runtime,
        // so Gson builds GoodsBean objects rather than generic maps.
        Type type = new TypeToken<ArrayList<GoodsBean>>() {
        }.getType();
        // The entries are added into listGoods rather than assigned to a new list, because the
        // adapter was built with this list object.
        listGoods.addAll(new Gson().fromJson(goodsJson, type));
        orderGoodsDetailsAdapter.notifyDataSetChanged();
    }

    @Override
    public void addListeners() {

    }
}
