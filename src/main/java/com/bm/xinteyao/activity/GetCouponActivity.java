/*
 * Shows four coupon categories as collapsible sections, and the user claims a coupon by tapping
 * its row. Tapping a section header does one of two things: it posts the section's category code
 * to the coupon list service through getMessage, or it swaps in an empty list and reattaches the
 * adapter to collapse the section. getMessage appends the response to that category's list field.
 * Each anonymous adapter reads its field on every call, so replacing the field changes what it
 * shows. Tapping a row calls getCoupon, which on success empties that category and reloads it
 * through getMessage.
 */
package com.bm.xinteyao.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.GetCouponBean;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * BaseActivity supplies the lifecycle hooks used here (layout, view lookup, title setup and
 * listener wiring), along with mDialogHelper and showToast.
 */
public class GetCouponActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Header rows used as tap targets; each one toggles the list view beneath it.
     */
    private LinearLayout linearLayoutRegister,linearLayoutShare,linearLayoutOrder,linearLayoutNew;
    /**
     * One list view per category; listViewShear is the share category's list.
     */
    private ListView listViewRegister,listViewShear,listViewOrder,listViewNew;

    /**
     * Toggle flags for the register, share, order and new sections, in that order. A value of 0
     * means collapsed or empty, so the next tap fetches. A value of 1 means a fetch was started,
     * so the next tap collapses. getMessage sets a flag back to 0 when the server returns no
     * coupons.
     */
    private int buttonTypeA = 0,buttonTypeB = 0,buttonTypeC = 0,buttonTypeD = 0;

    /**
     * Row data for each section. These fields are reassigned rather than cleared. The adapters
     * look the field up on every call, so a new list takes effect once setAdapter or
     * notifyDataSetChanged runs.
     */
    private ArrayList<GetCouponBean> listRegister = new ArrayList<>();
    private ArrayList<GetCouponBean> listShare = new ArrayList<>();
    private ArrayList<GetCouponBean> listOrder = new ArrayList<>();
    private ArrayList<GetCouponBean> listNew = new ArrayList<>();




    @Override
    public int inflateContentView() {
        return R.layout.activity_get_coupon;
    }

    @Override
    public void findViews() {
        linearLayoutRegister = (LinearLayout)findViewById(R.id.get_coupon_register_ll);
        linearLayoutShare = (LinearLayout)findViewById(R.id.get_coupon_share_ll);
        linearLayoutOrder = (LinearLayout)findViewById(R.id.get_coupon_order_ll);
        linearLayoutNew = (LinearLayout) findViewById(R.id.get_coupon_new_ll);

        listViewRegister = (ListView)findViewById(R.id.get_coupon_register_lv);
        listViewShear = (ListView)findViewById(R.id.get_coupon_share_lv);
        listViewOrder = (ListView)findViewById(R.id.get_coupon_order_lv);
        listViewNew = (ListView)findViewById(R.id.get_coupon_new_lv);
    }

    @Override
    public void init() {

        // Only the title is set; no coupon data is loaded until a header is tapped.
        setTitleText("领券中心");

    }

    @Override
    public void addListeners() {
        linearLayoutRegister.setOnClickListener(this);
        linearLayoutShare.setOnClickListener(this);
        linearLayoutOrder.setOnClickListener(this);
        linearLayoutNew.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Category codes are not in header order: register is "0", order is "1", share is "2" and
        // new is "3". The same codes route responses in getMessage and refreshes in getCoupon.
        int id = v.getId();switch (id){
            case R.id.get_coupon_register_ll:
                if (buttonTypeA == 0){
                    // The list is replaced with an empty one first because getMessage appends with
                    // addAll; without this, a second fetch would show every coupon twice.
                    listRegister = new ArrayList<GetCouponBean>();
                    getMessage("0");
                    // The flag is set as soon as the request is sent, before any response, so a
                    // second tap while it is pending takes the collapse branch.
                    buttonTypeA = 1;
                }else if (buttonTypeA == 1){
                    // Collapsing works by pairing an empty list with a fresh setAdapter, which
                    // makes getCount return 0, so the section shows no rows.
                    listRegister = new ArrayList<GetCouponBean>();
                    listViewRegister.setAdapter(adapterRegister);
                    buttonTypeA = 0;
                }

                break;
            // Same toggle as the register section, with code "2" and the share list.
            case R.id.get_coupon_share_ll:
                if (buttonTypeB == 0){
                    listShare = new ArrayList<GetCouponBean>();
                    getMessage("2");
                    buttonTypeB = 1;
                }else if (buttonTypeB == 1){
                    listShare = new ArrayList<GetCouponBean>();
                    listViewShear.setAdapter(adapterShare);
                    buttonTypeB = 0;
                }

                break;
            // Same toggle, with code "1" and the order list.
            case R.id.get_coupon_order_ll:
                if (buttonTypeC == 0){
                    listOrder = new ArrayList<GetCouponBean>();
                    getMessage("1");
                    buttonTypeC = 1;
                }else if (buttonTypeC == 1){
                    listOrder = new ArrayList<GetCouponBean>();
                    listViewOrder.setAdapter(adapterOrder);
                    buttonTypeC = 0;
                }

                break;
            // Same toggle, with code "3" and the new list.
            case R.id.get_coupon_new_ll:
                if (buttonTypeD == 0){
                    listNew = new ArrayList<GetCouponBean>();
                    getMessage("3");
                    buttonTypeD = 1;
                }else if (buttonTypeD == 1){
                    listNew = new ArrayList<GetCouponBean>();
                    listViewNew.setAdapter(adapterNew);
                    buttonTypeD = 0;
                }

                break;
        }
    }

    /**
     * Adapter for the register section. All four adapters render the same item layout and differ
     * only in which list field they read and which category code they pass to getCoupon.
     */
    BaseAdapter adapterRegister = new BaseAdapter() {
        @Override
        public int getCount() {
            return listRegister.size();
        }

        @Override
        public Object getItem(int position) {
            // Placeholder values; row data is read by position straight from listRegister.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every text and the click listener are set again below for the
            // current position.
            if (convertView == null){
                convertView = View.inflate(parent.getContext(),R.layout.item_get_coupon,null);
            }

            TextView tvName = (TextView)convertView.findViewById(R.id.item_get_coupon_title);
            TextView tvPrice = (TextView)convertView.findViewById(R.id.item_get_coupon_tiaojian);
            TextView tvPname = (TextView)convertView.findViewById(R.id.item_get_coupon_type);
            TextView tvDeduction = (TextView)convertView.findViewById(R.id.item_get_coupon_tv_money);
            TextView tvNumber= (TextView)convertView.findViewById(R.id.item_get_coupon_number);
            TextView tvTime = (TextView)convertView.findViewById(R.id.item_get_coupon_time);

            tvName.setText(listRegister.get(position).name);
            // The price is placed inside the minimum-spend label, and the deduction below gets a
            // yuan sign prefix; for example, a deduction of 10 shows as ￥10.
            tvPrice.setText("满"+listRegister.get(position).price+"元可使用");
            tvPname.setText(listRegister.get(position).pname);
            tvDeduction.setText("￥"+listRegister.get(position).deduction);
            // A number of "-1" shows the unlimited label instead of a count; any other value is
            // shown exactly as returned.
            if ("-1".equals(listRegister.get(position).number)){
                tvNumber.setText("无限");
            }else {
                tvNumber.setText(listRegister.get(position).number);
            }
            // The validity text joins the start and end times exactly as the server sends them,
            // with no date formatting.
            tvTime.setText("有效期："+listRegister.get(position).startTime+"至"+listRegister.get(position).endTime);

            // A new listener is attached on every bind so that a recycled row claims the coupon at
            // its current position, captured through the final parameter.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // "0" tells getCoupon which section to empty and reload after a successful
                    // claim.
                    getCoupon(listRegister.get(position).id,"0");
                }
            });


            return convertView;
        }
    };

    /**
     * Share section adapter: reads listShare and claims with code "2".
     */
    BaseAdapter adapterShare = new BaseAdapter() {
        @Override
        public int getCount() {
            return listShare.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null){
                convertView = View.inflate(parent.getContext(),R.layout.item_get_coupon,null);
            }

            TextView tvName = (TextView)convertView.findViewById(R.id.item_get_coupon_title);
            TextView tvPrice = (TextView)convertView.findViewById(R.id.item_get_coupon_tiaojian);
            TextView tvPname = (TextView)convertView.findViewById(R.id.item_get_coupon_type);
            TextView tvDeduction = (TextView)convertView.findViewById(R.id.item_get_coupon_tv_money);
            TextView tvNumber= (TextView)convertView.findViewById(R.id.item_get_coupon_number);
            TextView tvTime = (TextView)convertView.findViewById(R.id.item_get_coupon_time);

            tvName.setText(listShare.get(position).name);
            tvPrice.setText("满"+listShare.get(position).price+"元可使用");
            tvPname.setText(listShare.get(position).pname);
            tvDeduction.setText("￥"+listShare.get(position).deduction);
            if (listShare.get(position).number.equals("-1")){
                tvNumber.setText("无限");
            }else {
                tvNumber.setText(listShare.get(position).number);
            }
            tvTime.setText("有效期："+listShare.get(position).startTime+"至"+listShare.get(position).endTime);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getCoupon(listShare.get(position).id,"2");
                }
            });

            return convertView;
        }
    };

    /**
     * Order section adapter: reads listOrder and claims with code "1".
     */
    BaseAdapter adapterOrder = new BaseAdapter() {
        @Override
        public int getCount() {
            return listOrder.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null){
                convertView = View.inflate(parent.getContext(),R.layout.item_get_coupon,null);
            }

            TextView tvName = (TextView)convertView.findViewById(R.id.item_get_coupon_title);
            TextView tvPrice = (TextView)convertView.findViewById(R.id.item_get_coupon_tiaojian);
            TextView tvPname = (TextView)convertView.findViewById(R.id.item_get_coupon_type);
            TextView tvDeduction = (TextView)convertView.findViewById(R.id.item_get_coupon_tv_money);
            TextView tvNumber= (TextView)convertView.findViewById(R.id.item_get_coupon_number);
            TextView tvTime = (TextView)convertView.findViewById(R.id.item_get_coupon_time);

            tvName.setText(listOrder.get(position).name);
            tvPrice.setText("满"+listOrder.get(position).price+"元可使用");
            tvPname.setText(listOrder.get(position).pname);
            tvDeduction.setText("￥"+listOrder.get(position).deduction);
            if (listOrder.get(position).number.equals("-1")){
                tvNumber.setText("无限");
            }else {
                tvNumber.setText(listOrder.get(position).number);
            }
            tvTime.setText("有效期："+listOrder.get(position).startTime+"至"+listOrder.get(position).endTime);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getCoupon(listOrder.get(position).id,"1");
                }
            });

            return convertView;
        }
    };

    /**
     * Adapter for the new section: reads listNew and claims with code "3".
     */
    BaseAdapter adapterNew = new BaseAdapter() {
        @Override
        public int getCount() {
            return listNew.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null){
                convertView = View.inflate(parent.getContext(),R.layout.item_get_coupon,null);
            }

            TextView tvName = (TextView)convertView.findViewById(R.id.item_get_coupon_title);
            TextView tvPrice = (TextView)convertView.findViewById(R.id.item_get_coupon_tiaojian);
            TextView tvPname = (TextView)convertView.findViewById(R.id.item_get_coupon_type);
            TextView tvDeduction = (TextView)convertView.findViewById(R.id.item_get_coupon_tv_money);
            TextView tvNumber= (TextView)convertView.findViewById(R.id.item_get_coupon_number);
            TextView tvTime = (TextView)convertView.findViewById(R.id.item_get_coupon_time);

            tvName.setText(listNew.get(position).name);
            tvPrice.setText("满"+listNew.get(position).price+"元可使用");
            tvPname.setText(listNew.get(position).pname);
            tvDeduction.setText("￥"+listNew.get(position).deduction);
            if (listNew.get(position).number.equals("-1")){
                tvNumber.setText("无限");
            }else {
                tvNumber.setText(listNew.get(position).number);
            }
            tvTime.setText("有效期："+listNew.get(position).startTime+"至"+listNew.get(position).endTime);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getCoupon(listNew.get(position).id,"3");
                }
            });


            return convertView;
        }
    };

    /**
     * 领券中心接口
     */
    private  <T> void getMessage(final String type){
        // The progress dialog starts here and is stopped in both callbacks, so every finished
        // request dismisses it.
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        // The only request field is the category code; for example, tapping the share header posts
        // type=2.
        params.put("type",type);

        // The reply is parsed with GetCouponBean as its element class, and data.list holds the
        // coupons appended below.
        ApiClient.getCustomApiClient(GetCouponBean.class).customPostMethod("xtys/service/coupon/list", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData tBaseData, Response response) {
                mDialogHelper.stopProgressDialog();
                // A status of "0" means success; any other status shows the server's msg, and a
                // null body is ignored without a message.
                if (tBaseData != null && "0".equals(tBaseData.status)) {
                    if (type.equals("0")){
                        listRegister.addAll(tBaseData.data.list);
                        // The size is checked after appending. On an empty response the flag
                        // returns to 0, so the next tap fetches again instead of collapsing.
                        if (listRegister.size() == 0){
                            buttonTypeA = 0;
                            showToast("此类型暂无可领取优惠券");
                        }else {
                            // setAdapter is used rather than notifyDataSetChanged, so this also
                            // covers the first load, when no adapter is attached yet.
                            listViewRegister.setAdapter(adapterRegister);
                        }

                    }else if (type.equals("2")){
                        listShare.addAll(tBaseData.data.list);
                        if (listShare.size() == 0){
                            buttonTypeB = 0;
                            showToast("此类型暂无可领取优惠券");
                        }else {
                            listViewShear.setAdapter(adapterShare);
                        }
                    }else if (type.equals("1")){
                        listOrder.addAll(tBaseData.data.list);
                        if (listOrder.size() == 0){
                            buttonTypeC = 0;
                            showToast("此类型暂无可领取优惠券");
                        }else {
                            listViewOrder.setAdapter(adapterOrder);
                        }
                    }else if (type.equals("3")){
                        listNew.addAll(tBaseData.data.list);
                        if (listNew.size() == 0){
                            buttonTypeD = 0;
                            showToast("此类型暂无可领取优惠券");
                        }else {
                            listViewNew.setAdapter(adapterNew);
                        }

                    }

                } else if (tBaseData != null) {
                    showToast(tBaseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On a network or parse failure only the dialog is dismissed; the section flag
                // stays at 1, so the next header tap takes the collapse branch.
                mDialogHelper.stopProgressDialog();
            }
        });
    }

    /**
     * 领取优惠券
     */
    private <T> void getCoupon(final String couponId,final String type) {
        // The user id comes from the user_info preferences under the key UserId.
        SharedPreferences sp1 = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        final String userID =  sp1.getString("UserId", "");//获取用户id
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("usersId",userID);
        // The request carries only the user and coupon ids; type is kept only to choose which
        // section to refresh afterwards.
        params.put("couponId",couponId);

        // The reply is parsed with BaseData as its element class, since only status and msg are
        // read from it.
        ApiClient.getCustomApiClient(BaseData.class).customPostMethod("xtys/service/usercoupon/add", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> tBaseData, Response response) {
                mDialogHelper.stopProgressDialog();
                if (tBaseData != null && "0".equals(tBaseData.status)) {
                    showToast("成功领取优惠券，请到优惠券页面查看。");


                    // The claimed coupon's section is emptied and its adapter notified, so its
                    // rows vanish until getMessage refills that same list. The section flag stays
                    // at 1 throughout.
                    if (type.equals("0")){
                        listRegister = new ArrayList<GetCouponBean>();
                        adapterRegister.notifyDataSetChanged();
                    }else if (type.equals("1")){
                        listOrder = new ArrayList<GetCouponBean>();
                        adapterOrder.notifyDataSetChanged();
                    }else if (type.equals("2")){
                        listShare = new ArrayList<GetCouponBean>();
                        adapterShare.notifyDataSetChanged();
                    }else if (type.equals("3")){
                        listNew = new ArrayList<GetCouponBean>();
                        adapterNew.notifyDataSetChanged();
                    }
                    // 重新刷新列表
                    getMessage(type);


                } else if (tBaseData != null) {
                    showToast(tBaseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed claim only dismisses the dialog; the section keeps its current rows.
                mDialogHelper.stopProgressDialog();
            }
        });
    }

}
