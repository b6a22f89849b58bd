/*
 * Lists the coupons the user may apply to an order and hands the chosen one back to the calling
 * screen. init reads the user id, product ids and price from the launching Intent and sends them
 * to the findOrder endpoint, and the successful result fills list1. Tapping a row returns the
 * coupon's deduction and id with RESULT_OK and closes the screen. The pull gestures only close the
 * refresh header and do not reload.
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.MyCouponBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 优惠券
 * <p/>
 */
public class WorkableCouponActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView ListViewCoupon;


    /**
     * Coupons from the single request made in init. Nothing clears it, and later loads would
     * append.
     */
    private ArrayList<MyCouponBean> list1 = new ArrayList<MyCouponBean>();

    /**
     * These three come from Intent extras in init and are sent unchanged as usersId, productIds
     * and price.
     */
    private String usersId = "";
    private String goodsIds = "";
    private String price = "";



    /**
     * Unlike the other list screens, this adapter is attached in init before any data arrives, so
     * each response only needs notifyDataSetChanged.
     */
    BaseAdapter adapterCoupon = new BaseAdapter() {
        @Override
        public int getCount() {
            return list1.size();
        }

        @Override
        public Object getItem(int position) {
            return list1.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_my_coupon_list, null);
            }

            ImageView ivYhjBg = (ImageView) convertView.findViewById(R.id.item_my_coupon_bg);
            ImageView view = (ImageView) convertView.findViewById(R.id.item_my_coupon_j);
            TextView tvMoney = (TextView) convertView.findViewById(R.id.item_my_coupon_tv_money);
            TextView tvTime = (TextView) convertView.findViewById(R.id.item_my_coupon_time);
            ImageView tvStatus = (ImageView) convertView.findViewById(R.id.item_my_coupon_over);
            TextView tyTiaojian = (TextView) convertView.findViewById(R.id.item_my_coupon_tiaojian);
            TextView tyType = (TextView) convertView.findViewById(R.id.item_my_coupon_type);

            // Every row is forced into the usable style: the status badge, condition and type
            // labels are hidden, and the usable background and money colour are set. Recycled rows
            // therefore never keep another style.
            tvStatus.setVisibility(View.INVISIBLE);
            tyTiaojian.setVisibility(View.INVISIBLE);
            tyType.setVisibility(View.INVISIBLE);
            ivYhjBg.setImageDrawable(getResources().getDrawable(R.mipmap.coupon_bg_b));
            tvMoney.setTextColor(getResources().getColor(R.color.coupon_ok));
            // deduction is shown after a yen sign, so a deduction of 10 reads "￥10".
            tvMoney.setText("￥" + list1.get(position).deduction);
            // Validity is shown as start time "至" end time, in the server's own text form.
            tvTime.setText("有效期：" + list1.get(position).startTime + "至" + list1.get(position).endTime);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The caller reads the amount under "coupon" and the id under "couponId" from
                    // the result Intent.
                    intent.putExtra("coupon", list1.get(position).deduction);
                    intent.putExtra("couponId", list1.get(position).id);
                    setResult(RESULT_OK, intent);
                    // Finishing right after setResult sends the result to the screen that started
                    // this one for a result.
                    finish();
                }
            });


            return convertView;
        }
    };

    private Handler handler = new Handler();

    /**
     * Only closes the pull header. Neither refresh handler loads data.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ListViewCoupon.onRefreshComplete();
        }
    };


    @Override
    public int inflateContentView() {
        return R.layout.activity_workable_coupon;
    }

    @Override
    public void findViews() {
        ListViewCoupon = (PullToRefreshListView) findViewById(R.id.workable_coupon_fragment_list);
    }

    @Override
    public void init() {
        setTitleText("可使用优惠券");
        // Each extra is null if the caller did not supply it, and that value is put into the
        // request map as is.
        usersId = getIntent().getStringExtra("usersId");
        goodsIds = getIntent().getStringExtra("goodsIds");
        price = getIntent().getStringExtra("price");

        // BOTH lets the user pull either way, but both handlers below just close the indicator.
        ListViewCoupon.setMode(PullToRefreshBase.Mode.BOTH);
        ListViewCoupon.setAdapter(adapterCoupon);
        getCouponMessage();
    }

    @Override
    public void addListeners() {
        ListViewCoupon.setOnRefreshListener(this);
    }

    /**
     * 获取优惠券
     */
    private <T> void getCouponMessage() {
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("usersId", usersId);
        params.put("productIds", goodsIds);
        params.put("price", price);


        ApiClient.getCustomApiClient(MyCouponBean.class)
                .customPostMethod("xtys/service/usercoupon/findOrder", params,
                        new Callback<BaseData<T>>() {
                            @Override
                            public void success(BaseData tBaseData, Response response) {
                                mDialogHelper.stopProgressDialog();
                                // Status "0" appends the coupons, and another status shows the
                                // server message. Either way the list is notified, and a null body
                                // leaves it as it was.
                                if (tBaseData != null && "0".equals(tBaseData.status)) {
                                    list1.addAll(tBaseData.data.list);
                                } else if (tBaseData != null) {
                                    showToast(tBaseData.msg);
                                }
                                adapterCoupon.notifyDataSetChanged();

                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // On failure only the dialog closes, and the list stays empty with
                                // no retry.
                                mDialogHelper.stopProgressDialog();
                            }
                        }
                );

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        //刷新加载
        handler.post(runnable);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        handler.post(runnable);
    }
}
