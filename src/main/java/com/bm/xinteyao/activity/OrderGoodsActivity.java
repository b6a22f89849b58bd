/*
 * Lists the products of one order so each can be reviewed. init reads "orderId" from the intent
 * extras, and getMessage posts it as "id" to the findOrderProList endpoint, appends the returned
 * product beans to list1 and attaches adapterGoods. Each row shows the name, the count, an image
 * loaded through Picasso, and a button whose text and background depend on the product's iscomment
 * flag. Tapping an unreviewed product's button passes its fields to OrderCommentActivity. When the
 * user comes back, onRestart clears the list and fetches it again, so the flags reflect new
 * reviews.
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.OrderGoodsBean;
import com.bm.xinteyao.picasso.PicassoFactory;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
  * Desc: 订单详情评价
  */
public class OrderGoodsActivity extends BaseActivity {
    private ListView listViewGoods;
    /**
     * This list is the adapter's only data source. getCount and getView read this field on every
     * call, so replacing it with a new list, as onRestart does, takes effect on the next redraw.
     */
    private ArrayList<OrderGoodsBean> list1 = new ArrayList<>();
    private String orderId;

    @Override
    public int inflateContentView() {
        return R.layout.activity_order_goods;
    }

    @Override
    public void findViews() {
        listViewGoods = (ListView) findViewById(R.id.order_goods_list);
    }

    @Override
    public void init() {
        setTitleText("评价");
        orderId = getIntent().getExtras().getString("orderId");
        getMessage(orderId);
    }

    @Override
    public void addListeners() {
    }

    /*
     * Desc: 商品评价
     */
    private <T> void getMessage(String orderId) {
        // The progress dialog is stopped in both the success and the failure callback, so each
        // request that opens it also closes it.
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("id", orderId);
        // The callback is typed with the method's T, and on success the result is cast to
        // BaseData<OrderGoodsBean>, matching the OrderGoodsBean class handed to
        // getCustomApiClient.
        ApiClient.getCustomApiClient(OrderGoodsBean.class).customPostMethod("xtys/service/orders/findOrderProList", params, new Callback<BaseData<T>>() {
                    @Override
                    public void success(BaseData<T> tBaseData, Response response) {
                        mDialogHelper.stopProgressDialog();
                        // Status "0" counts as success. Any other status with a body shows its msg
                        // as a toast, and a null body only closes the dialog.
                        if (tBaseData != null && "0".equals(tBaseData.status)) {
                            list1.addAll(((BaseData<OrderGoodsBean>) tBaseData).data.list);
                            // The adapter is set again on every successful load, which also
                            // redraws the list after the new items are appended.
                            listViewGoods.setAdapter(adapterGoods);
                        } else if (tBaseData != null) {
                            showToast(tBaseData.msg);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mDialogHelper.stopProgressDialog();
                    }

                }
        );
    }

    /*
     * Desc: 商品评价适配器
     */
    BaseAdapter adapterGoods = new BaseAdapter() {

        @Override
        public int getCount() {
            return list1.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders, because rows read list1 directly by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as it is, so every child is looked up again and every
            // field is reset on each call, since no view holder is kept.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_goods_order, null);
            }
            ImageView imageViewImg = (ImageView) convertView.findViewById(R.id.item_goods_order_img);
            TextView textViewTitle = (TextView) convertView.findViewById(R.id.item_goods_order_title);
            TextView textViewNumber = (TextView) convertView.findViewById(R.id.item_goods_order_number);
            Button buttonComment = (Button) convertView.findViewById(R.id.item_goods_order_comment);
            textViewTitle.setText(list1.get(position).productName);
            textViewNumber.setText(list1.get(position).count);
            PicassoFactory.createPicasso(OrderGoodsActivity.this)
                    .load("http://www.shop.example/" + list1.get(position).productPath)
                    .placeholder(R.mipmap.icon_default)
                    .error(R.mipmap.icon_default)
                    .into(imageViewImg);

            // Only "0" (not reviewed) and "1" (reviewed) change the button. With any other value,
            // a recycled row keeps the text and background of the product it showed before.
            // iscomment must not be null.
            if (list1.get(position).iscomment.equals("0")) {
                buttonComment.setText("评价");
                buttonComment.setBackgroundDrawable(getResources().getDrawable(R.mipmap.goods_order_comment));
            } else if (list1.get(position).iscomment.equals("1")) {
                buttonComment.setText("已评价");
                buttonComment.setBackgroundDrawable(getResources().getDrawable(R.mipmap.order_goods_comment_a));
            }

            // The listener is replaced on each bind and captures this call's final position, so it
            // acts on the product the row now shows.
            buttonComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list1.get(position).iscomment.equals("0")) {
                        Intent intent = new Intent(OrderGoodsActivity.this, OrderCommentActivity.class);
                        // The bundle carries the row's id, objectId, objectType and orderId, plus
                        // its image path, name and count, under these keys for
                        // OrderCommentActivity.
                        Bundle bundle = new Bundle();
                        bundle.putString("id", list1.get(position).id);
                        bundle.putString("objectId", list1.get(position).objectId);
                        bundle.putString("objectType", list1.get(position).objectType);
                        bundle.putString("orderId", list1.get(position).orderId);
                        bundle.putString("imageViewImg", list1.get(position).productPath);
                        bundle.putString("textViewTitle", list1.get(position).productName);
                        bundle.putString("textViewNumber", list1.get(position).count);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (list1.get(position).iscomment.equals("1")) {

                    }
                }
            });

            return convertView;
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        // A fresh list empties the rows before the refetch. Without it, getMessage would append
        // the same products a second time, because its success branch only adds to list1.
        list1 = new ArrayList<>();
        adapterGoods.notifyDataSetChanged();
        getMessage(orderId);
    }
}
