/*
 * Shows the user's cart with a check box per item, keeps a running total of the checked items and
 * sends them to order confirmation. The list is reloaded from the server in each onResume, which
 * follows init, so the user id is set first. The checked ids are kept apart from the loaded items
 * and survive reloads. Totals and checkout consider only items in the current list.
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.adapter.BeanListAdapter;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.GoodsBean;
import com.bm.xinteyao.bean.ShoppingCartBean;
import com.bm.xinteyao.utils.Tools;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 购物车：勾选商品，显示合计，去结算
 */
public class ShoppingCartActivity extends BaseActivity {

    private ListView lv_cart;
    private TextView tv_total;
    private TextView tv_settle;

    /**
     * Declared above cartAdapter because the adapter takes this reference when it is built; the
     * same list is refilled in place so the adapter sees new data.
     */
    private ArrayList<ShoppingCartBean> listCart = new ArrayList<>();
    // 已勾选的购物车id
    private ArrayList<String> checkedIds = new ArrayList<>();
    private String usersId;

    /**
     * Inner class that reads checkedIds and setTotal from the activity each time a row is bound.
     */
    private BeanListAdapter<ShoppingCartBean> cartAdapter = new BeanListAdapter<ShoppingCartBean>(listCart, R.layout.item_shopping_cart) {
        @Override
        protected void bindView(View convertView, final ShoppingCartBean bean, int position) {
            CheckBox cb_check = (CheckBox) convertView.findViewById(R.id.cb_check);
            ImageView iv_path = (ImageView) convertView.findViewById(R.id.iv_path);
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);

            tv_name.setText(bean.name);
            tv_price.setText("￥" + Tools.getFloatDotStr(bean.price + ""));
            tv_count.setText("x" + bean.count);
            loadImage(bean.path, iv_path);
            // The check state comes from checkedIds, not from the recycled view, so reused rows
            // show the right state.
            cb_check.setChecked(checkedIds.contains(bean.id));
            cb_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box has already flipped when onClick runs, so isChecked is the new
                    // state.
                    if (((CheckBox) v).isChecked()) {
                        checkedIds.add(bean.id);
                    } else {
                        checkedIds.remove(bean.id);
                    }
                    setTotal();
                }
            });
        }
    };

    @Override
    public int inflateContentView() {
        return R.layout.activity_shopping_cart;
    }

    @Override
    public void findViews() {
        lv_cart = (ListView) findViewById(R.id.lv_cart);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_settle = (TextView) findViewById(R.id.tv_settle);
    }

    @Override
    public void init() {
        setTitleText("购物车");
        // Reads the saved user's id once; the reload in onResume uses it.
        usersId = Tools.getUserBean(getApplicationContext()).id;
        lv_cart.setAdapter(cartAdapter);
        setTotal();
    }

    @Override
    public void addListeners() {
        tv_settle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settle();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so changes made elsewhere show here.
        getCartList();
    }

    // 合计已勾选商品
    private void setTotal() {
        float total = 0;
        for (ShoppingCartBean bean : listCart) {
            if (checkedIds.contains(bean.id)) {
                // Price times quantity per checked item, e.g. price 12.5 and count 2 add 25.0.
                total = total + bean.price * bean.count;
            }
        }
        tv_total.setText("合计：￥" + Tools.getFloatDotStr(total + ""));
    }

    // 去结算
    private void settle() {
        ArrayList<GoodsBean> goodsList = new ArrayList<>();
        boolean isSingle = false;
        for (ShoppingCartBean bean : listCart) {
            if (!checkedIds.contains(bean.id)) {
                continue;
            }
            GoodsBean goodsBean = new GoodsBean();
            // The order's goods id is the product id (pid), while the cart entry id goes into
            // shopcarIds.
            goodsBean.id = bean.pid;
            goodsBean.num = bean.count + "";
            goodsBean.price = bean.price + "";
            goodsBean.name = bean.name;
            goodsBean.path = bean.path;
            goodsBean.objectType = bean.objectType;
            goodsBean.cityId = bean.cityId;
            goodsBean.abstrac = bean.abstrac;
            goodsBean.shopcarIds = bean.id;
            goodsList.add(goodsBean);
            // One objectType "0" item marks the whole order as containing a single item.
            if ("0".equals(bean.objectType)) {
                isSingle = true;
            }
        }
        // Nothing checked means nothing is sent; the user is told to choose items.
        if (goodsList.size() == 0) {
            showToast("请选择要结算的商品");
            return;
        }
        // The goods are sent as a JSON string; for example checked items with types "1" and "0"
        // give goodsGroup "" and all "1" gives "1".
        startActivity(new Intent().setClass(this, OrderConfirmActivity.class)
                .putExtra("goodsList", new Gson().toJson(goodsList))
                .putExtra("goodsGroup", isSingle ? "" : "1")); // 含单品传空，全为组合传1
    }

    /**
     * 购物车列表
     */
    private <T> void getCartList() {
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("usersId", usersId);
        ApiClient.getCustomApiClient(ShoppingCartBean.class).customPostMethod("xtys/service/shopcar/list", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData baseData, Response response) {
                mDialogHelper.stopProgressDialog();
                if (baseData != null && "0".equals(baseData.status)) {
                    // Refills the list in place, then redraws and recomputes the total from the
                    // new data.
                    listCart.clear();
                    listCart.addAll(baseData.data.list);
                    cartAdapter.notifyDataSetChanged();
                    setTotal();
                } else if (baseData != null && baseData.msg != null) {
                    showToast(baseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mDialogHelper.stopProgressDialog();
            }
        });
    }
}
