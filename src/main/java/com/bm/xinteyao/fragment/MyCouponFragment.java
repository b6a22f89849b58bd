/*
 * Shows one tab of the user's coupons in a pull-to-refresh list and loads pages from the coupon
 * query endpoint. The CouponType argument ("1", "2" or "3") decides both the status sent to the
 * server ("0", "1" or "2") and how every row is styled. onResume, pull-down and pull-up all call
 * getCouponMessage, which appends the returned page to list1. The adapter reads the list1 field on
 * each call, so replacing it with a fresh list empties the view once the adapter is notified. The
 * type flag makes the first non-empty successful load attach the adapter, and later loads only
 * notify it.
 */
package com.bm.xinteyao.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class MyCouponFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView ListViewCoupon;
    /**
     * Set in init from the CouponType argument; getView and every loader call equals on it, so it
     * must be non-null by the time any of them runs.
     */
    private String CouponTypeSt;
    private LinearLayout nullLinearLayout;
    /**
     * Page requested next: pull-up raises it before the request, a failed request lowers it again,
     * and pull-down and onResume put it back to 1.
     */
    private int pageNumber = 1;
    /**
     * 0 means the adapter is not yet attached to the list; the first successful load with rows
     * attaches it and sets 1, and onResume sets 0 again.
     */
    private int type = 0;
    private ArrayList<MyCouponBean> list1 = new ArrayList<>();
    BaseAdapter adapterMyCoupon = new BaseAdapter() {

        @Override
        public int getCount() {
            return list1.size();
        }

        @Override
        public Object getItem(int i) {
            // Rows are read straight from list1 by position, so no item object or stable id is
            // exposed.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Reuses a recycled row when one is given; the child views are looked up again on each
            // call because no holder is kept.
            if (convertView == null) {
                convertView = View.inflate(viewGroup.getContext(), R.layout.item_my_coupon_list, null);
            }
            ImageView ivYhjBg = (ImageView) convertView.findViewById(R.id.item_my_coupon_bg);
            ImageView view = (ImageView) convertView.findViewById(R.id.item_my_coupon_j);
            TextView tvMoney = (TextView) convertView.findViewById(R.id.item_my_coupon_tv_money);
            TextView tvTime = (TextView) convertView.findViewById(R.id.item_my_coupon_time);
            ImageView tvStatus = (ImageView) convertView.findViewById(R.id.item_my_coupon_over);
            TextView tyTiaojian = (TextView) convertView.findViewById(R.id.item_my_coupon_tiaojian);
            TextView tyType = (TextView) convertView.findViewById(R.id.item_my_coupon_type);
            TextView tvNum = (TextView) convertView.findViewById(R.id.item_my_coupon_num);


            // Styling follows the tab, not the item: "1" gets the bright background, coupon_ok
            // money colour and a hidden stamp, while "2" and "3" share the grey background and
            // white money but show different stamps. Any other value sets none of this, leaving
            // the layout's or a recycled row's styling.
            if (CouponTypeSt.equals("1")) {
                ivYhjBg.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.coupon_bg_b));
                tvMoney.setTextColor(getActivity().getResources().getColor(R.color.coupon_ok));
                tvStatus.setVisibility(View.INVISIBLE);
            } else if (CouponTypeSt.equals("2")) {
                ivYhjBg.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.coupon_bg_h));
                tvMoney.setTextColor(getActivity().getResources().getColor(R.color.white));
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.my_coupon_b_over));
            } else if (CouponTypeSt.equals("3")) {
                ivYhjBg.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.coupon_bg_h));
                tvMoney.setTextColor(getActivity().getResources().getColor(R.color.white));
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.my_coupon_c_over));
            }
            // Example row: deduction 10, price 100 and num 2 show ￥10, 满100元可使用 and X2, and the
            // validity text joins startTime and endTime with 至.
            tvMoney.setText("￥" + list1.get(position).deduction);
            tvTime.setText("有效期：" + list1.get(position).startTime + "至" + list1.get(position).endTime);
            tyTiaojian.setText("满" + list1.get(position).price + "元可使用");
            tyType.setText(list1.get(position).pname);
            tvNum.setText("X" + list1.get(position).num);
            return convertView;
        }
    };

    private Handler handler = new Handler();

    @Override
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_my_coupon, null);
    }

    @Override
    protected void findViews(View view) {
        ListViewCoupon = (PullToRefreshListView) view.findViewById(R.id.my_coupon_fragment_list);
        nullLinearLayout = (LinearLayout) view.findViewById(R.id.my_coupon_list_null);
    }

    @Override
    protected void init() {
        ListViewCoupon.setMode(PullToRefreshBase.Mode.BOTH);
        CouponTypeSt = (String) getArguments().get("CouponType");

    }

    @Override
    protected void addListeners() {
        ListViewCoupon.setOnRefreshListener(this);
    }

    /**
     * Posts usersId (from the user_info preferences, "" when absent), pageNum and status to the
     * coupon query endpoint; T only types the callback, and the reply is read as BaseData whose
     * data.list holds the page.
     */
    private <T> void getCouponMessage(String couponType) {
        SharedPreferences sp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        final String userID = sp.getString("UserId", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("usersId", userID);
        params.put("pageNum", pageNumber + "");
        params.put("status", couponType);
        //查询代金券
        ApiClient.getCustomApiClient(MyCouponBean.class).customPostMethod("xtys/service/usercoupon/findByUsersId", params, new Callback<BaseData<T>>() {

            @Override
            public void success(BaseData tBaseData, Response response) {
                if (tBaseData != null && "0".equals(tBaseData.status)) {
                    // Appends rather than replaces, so callers that want a fresh list must reset
                    // list1 and pageNumber first, as pull-down and onResume do.
                    list1.addAll(tBaseData.data.list);
                    Log.e("优惠", list1.toString());
                    // The empty placeholder depends on the total in list1, so an empty later page
                    // keeps the rows already shown.
                    if (list1.size() == 0) {
                        nullLinearLayout.setVisibility(View.VISIBLE);
                    } else {
                        nullLinearLayout.setVisibility(View.GONE);
                        if (type == 0) {
                            ListViewCoupon.setAdapter(adapterMyCoupon);
                            type = 1;
                        } else if (type == 1) {
                            adapterMyCoupon.notifyDataSetChanged();
                        }
                    }
                } else if (tBaseData != null) {
                    // A non-"0" status only shows the server message; list1 stays as it is.
                    showToast(tBaseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                showToast("当前无网络连接，请检查网络");
                // Undoes the pull-up increment so the next pull-up asks for the same page.
                pageNumber--;
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        pageNumber = 1;
        // Uses a new list rather than clear(); because the adapter reads the field on each call,
        // notifying here empties the rows before the reply arrives.
        list1 = new ArrayList<>();
        adapterMyCoupon.notifyDataSetChanged();
        // The tab-to-status mapping is shifted by one: tab "1" asks for status "0", "2" for "1",
        // and "3" for "2".
        if (CouponTypeSt.equals("1")) {
            getCouponMessage("0");
        } else if (CouponTypeSt.equals("2")) {
            getCouponMessage("1");
        } else if (CouponTypeSt.equals("3")) {
            getCouponMessage("2");
        }
        // Ends the refresh indicator on the next main-loop pass without waiting for the request,
        // which finishes later through its callback.
        handler.post(runnable);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        pageNumber++;
        if (CouponTypeSt.equals("1")) {
            getCouponMessage("0");
        } else if (CouponTypeSt.equals("2")) {
            getCouponMessage("1");
        } else if (CouponTypeSt.equals("3")) {
            getCouponMessage("2");
        }
        handler.post(runnable);
    }

    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            ListViewCoupon.onRefreshComplete();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Resetting type makes the next successful load call setAdapter again, and the list is
        // fetched again from page 1 each time the fragment resumes.
        type = 0;
        pageNumber = 1;
        list1 = new ArrayList<>();
        adapterMyCoupon.notifyDataSetChanged();
        if (CouponTypeSt.equals("1")) {
            getCouponMessage("0");
        } else if (CouponTypeSt.equals("2")) {
            getCouponMessage("1");
        } else if (CouponTypeSt.equals("3")) {
            getCouponMessage("2");
        }
    }
}
