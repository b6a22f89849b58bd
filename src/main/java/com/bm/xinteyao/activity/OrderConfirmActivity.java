/*
 * Drives the order confirmation screen. It parses the goods list passed in the launching Intent
 * and derives the id/quantity strings and totals that several server queries need. It then fires
 * independent requests for the address, discount eligibility, cash-back, point rate, freight and
 * coupons. Each reply, and each user action such as picking a coupon, using points, entering or
 * scanning a discount code, or changing the address, writes one of the shared money fields and
 * calls setInFactMoney to recompute the payable amount. Submitting checks the address, a positive
 * amount and deliverability, then goes through one or two reminder dialogs before submitOrder
 * posts the order and opens the payment screen.
 */
package com.bm.xinteyao.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.xinteyao.R;
import com.bm.xinteyao.adapter.OrderGoodsAdapter;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.CheckDiscountBean;
import com.bm.xinteyao.bean.DoctorBean;
import com.bm.xinteyao.bean.GoodsBean;
import com.bm.xinteyao.bean.MyAddressListBean;
import com.bm.xinteyao.bean.MyCouponBean;
import com.bm.xinteyao.bean.ParamOrderBean;
import com.bm.xinteyao.bean.PersonCenterMessageBean;
import com.bm.xinteyao.bean.UserBean;
import com.bm.xinteyao.dialog.DiscountInputDialog;
import com.bm.xinteyao.dialog.IntegralInputDialog;
import com.bm.xinteyao.dialog.InvoiceInputDialog;
import com.bm.xinteyao.dialog.PayRemindDialog;
import com.bm.xinteyao.dialog.RemarkInputDialog;
import com.bm.xinteyao.dialog.YouMaDialog;
import com.bm.xinteyao.utils.FastDialogUtils;
import com.bm.xinteyao.utils.Tools;
import com.bm.xinteyao.views.HorizontalListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 确认订单
 */

public class OrderConfirmActivity extends BaseActivity implements View.OnClickListener {

    // 优惠券
    private TextView tv_commoup;
    // 优惠券入口
    private RelativeLayout rlayout_discount;
    // 备注
    private RelativeLayout rlayout_remark;
    // 收货地址
    private RelativeLayout rlayout_address;
    // 积分抵用
    private CheckBox cb_integral;
    // 是否开票
    private CheckBox cb_invoice;
    // 扫一扫
    private ImageView iv_scan;
    // 商品列表
    private HorizontalListView list_view_buy_goods;
    // 提交订单
    private TextView tv_submit;
    // 优惠码
    private TextView tv_code;
    // 商品数量
    private TextView tv_count;
    // 商品总价
    private TextView tv_sum_price;
    // 运费
    private TextView tv_freight;
    // 优惠码金额
    private TextView tv_discount;
    // 优惠合计
    private TextView tv_discount_money;
    // 实付款
    private TextView tv_pay_in_fact;
    // 收货人姓名
    private TextView tv_name;
    // 收货人手机
    private TextView tv_phone;
    // 收货人地址
    private TextView tv_address;
    // 积分剩余
    private TextView tv_score;
    // 使用积分数
    private TextView tv_userscore;

    // 选择收货地址
    private LinearLayout llayout_address_click;

    /**
     * Registered as a click target in addListeners, but onClick has no case for its id, so its
     * clicks fall through to the default branch.
     */
    private LinearLayout llayout_address;
    // 无收货地址
    private RelativeLayout rlayout_address_click;
    /**
     * Registered as a click target in addListeners; onClick has no case for its id.
     */
    private ImageView im_adress;
    /**
     * Holds a reference to list_discount_goods, so init must call notifyDataSetChanged after
     * filling that list for the row to appear.
     */
    private OrderGoodsAdapter orderGoodsAdapter;
    /**
     * Goods parsed from the "goodsList" extra; init derives every id string and sumMoney from it,
     * and getJson rebuilds the order lines from it.
     */
    private ArrayList<GoodsBean> list_discount_goods;
    /**
     * Looked up in init rather than findViews; tapping it opens the detail screen with the raw
     * goodsJson.
     */
    private LinearLayout llayout_order;

    /**
     * Raw JSON from the launching Intent; it is null when the extra is missing, and then init
     * skips all parsing and requests.
     */
    private String goodsJson = "";
    // 商品总件数
    private int totalNum = 0;
    // 商品id
    private String goodsIds = "";
    /**
     * Quantities of objectType "0" items joined by ";", for example "2;1"; init drops the trailing
     * separator.
     */
    private String nums = "";
    // 购物车ids
    private String shopcarIds = "";
    /**
     * Every item of objectType "0" or "1" as "id,num,type" joined by ";". getGoodsStock sends it
     * to check delivery for the chosen address.
     */
    private String objectIds = "";
    // 收货地址
    private MyAddressListBean myAddressBean = null;
    /**
     * Sum of price × num over all goods, computed once in init. It is the base for realpay, the
     * coupon query and the cash-back threshold.
     */
    private float sumMoney = 0;
    /**
     * Written only by setInFactMoney. The submit button refuses the order while this is zero or
     * negative.
     */
    private float realpay = 0;
    private float backMoney = 0; // 积分抵用
    private float back = 0; // 商品返现多少钱
    private float codeMoney = 0; // 优惠码优惠金额
    private float discountMoney = 0; // 满减金额
    private float couponMoney = 0; // 优惠券
    /**
     * Money value of one point, loaded from the config request with type "4". It is 0 until that
     * reply arrives, so points entered earlier are worth nothing.
     */
    private float discount = 0;
    /**
     * Freight from the config request with type "5"; it is added to realpay.
     */
    private float freightMoney = 0;
    /**
     * User's available points. It caps how many points the points dialog accepts.
     */
    private int score = 0;
    /**
     * Points the user chose to spend. It is reset to 0 when the points checkbox is unchecked, and
     * sent as "score".
     */
    private int userScore = 0;
    /**
     * Filled from RemarkActivity's result and sent unchanged with the order.
     */
    private String remark = "";
    /**
     * "1" means no invoice and "0" means an invoice with the title in invoice. Every path that
     * unchecks the invoice box puts it back to "1".
     */
    private String isInvoice = "1";
    private String invoice = ""; // 发票抬头
    /**
     * Stays "0" until the coupon screen returns a choice, so an order without a coupon sends "0".
     */
    private String couponId = "0"; // 优惠券id
    /**
     * Text copy of totalNum sent as the order's item count.
     */
    private String procount = ""; // 商品件数

    /**
     * "1" blocks discount-code entry and the coupon query. init turns a null extra into "" so the
     * later equals calls work.
     */
    private String goodsGroup;

    // 是否满足配送条件
    private Boolean isYou = false;

    /**
     * Empty when no stored user is found; requests are still sent with the empty id.
     */
    private String usersId = "";
    /**
     * Replaced in init by the stored user, which may be null.
     */
    private UserBean userBean = new UserBean();
    /**
     * Set only from the reply in scanDoctor; its state decides whether the scanned code gets
     * bound.
     */
    private DoctorBean doctorBean;

    private static final int ADD_ADDRESS_REQUEST_CODE = 1; // 添加收货地址请求码
    private static final int REMARK_REQUEST_CODE = 2; // 备注页面请求码
    private static final int CHOOSE_ADDRESS_REQUEST_CODE = 3; // 选择收货地址请求码
    private static final int DISCOUMT_REQUEST_CODE = 4; // 可用优惠券请求码
    private static final int SCAN_CODE_REQUEST_CODE = 5; // 扫二维码请求码

    /**
     * Id of the currently shown address, passed to the address picker so it can mark the current
     * choice.
     */
    private String addressId = "";
    /**
     * Each item's id repeated once per unit, for example id "10" with num 2 gives "10,10".
     */
    private String goodIds = "";
    /**
     * "id;num" pairs of objectType "0" items joined by ","; this is the input to the buy-give
     * query.
     */
    private String ids = "";
    private int stock = 0;
    /**
     * "id,num" pairs of objectType "0" items joined by ";"; this is sent with a discount code to
     * price it.
     */
    private String productIds = "";
    /**
     * Opens the address picker with the extra type "1", unlike rlayout_address_click.
     */
    private LinearLayout li_jiajia;

    @Override
    public int inflateContentView() {
        return R.layout.activity_order_confirm;
    }

    /**
     * Binds the views declared above; llayout_order is bound separately in init.
     */
    @Override
    public void findViews() {
        tv_commoup = (TextView) findViewById(R.id.tv_commoup);
        rlayout_discount = (RelativeLayout) findViewById(R.id.rlayout_discount);
        rlayout_remark = (RelativeLayout) findViewById(R.id.rlayout_remark);
        rlayout_address = (RelativeLayout) findViewById(R.id.rlayout_address);
        cb_integral = (CheckBox) findViewById(R.id.cb_integral);
        cb_invoice = (CheckBox) findViewById(R.id.cb_invoice);
        iv_scan = (ImageView) findViewById(R.id.iv_scan);
        list_view_buy_goods = (HorizontalListView) findViewById(R.id.list_view_buy_goods);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_sum_price = (TextView) findViewById(R.id.tv_sum_price);
        tv_freight = (TextView) findViewById(R.id.tv_freight);
        tv_discount = (TextView) findViewById(R.id.tv_discount);
        tv_discount_money = (TextView) findViewById(R.id.tv_discount_money);
        tv_pay_in_fact = (TextView) findViewById(R.id.tv_pay_in_fact);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_score = (TextView) findViewById(R.id.tv_score);
        tv_userscore = (TextView) findViewById(R.id.tv_userscore);
        llayout_address_click = (LinearLayout) findViewById(R.id.llayout_address_click);
        llayout_address = (LinearLayout) findViewById(R.id.llayout_address);
        rlayout_address_click = (RelativeLayout) findViewById(R.id.rlayout_address_click);
        im_adress = (ImageView) findViewById(R.id.im_adress);
        li_jiajia = (LinearLayout) findViewById(R.id.li_jiajia);
    }

    @Override
    public void init() {
        // Reads the user, parses the goods, builds the request strings and totals, then starts
        // every server query the screen needs.
        setTitleText("确认订单");

        // Falls back to an empty user id when no user is stored, so the requests below still build
        // their parameters.
        userBean = Tools.getUserBean(getApplicationContext());
        usersId = userBean == null ? "" : userBean.id;

        list_discount_goods = new ArrayList<>();
        // The adapter shares list_discount_goods, so the addAll below is what fills the horizontal
        // list.
        orderGoodsAdapter = new OrderGoodsAdapter(getApplicationContext(), list_discount_goods);
        list_view_buy_goods.setAdapter(orderGoodsAdapter);

        llayout_order = (LinearLayout) findViewById(R.id.llayout_order);


        goodsGroup = ""; // 商品类型
        goodsJson = getIntent().getStringExtra("goodsList");
        // A missing "goodsGroup" extra comes back null and is replaced with "" only inside the
        // goodsJson check.
        goodsGroup = getIntent().getStringExtra("goodsGroup");
        Log.e("======订单======", "" + goodsJson);
        if (goodsJson != null) {
            if (goodsGroup == null) {
                goodsGroup = "";
            }

            // The anonymous TypeToken subclass keeps the generic ArrayList<GoodsBean> type so Gson
            // can build GoodsBean items rather than maps.
            Type type = new TypeToken<ArrayList<GoodsBean>>() {
            }.getType();
            list_discount_goods.addAll((List<GoodsBean>) new Gson().fromJson(goodsJson, type));
            Log.e("======蛋蛋蛋======", list_discount_goods.toString());
            orderGoodsAdapter.notifyDataSetChanged();

            goodsIds = "";
            shopcarIds = "";
            nums = "";

            // Example: A (id 10, num 2, type "0") and B (id 20, num 1, type "1") give totalNum 3,
            // goodsIds "10,", ids "10;2,", productIds "10,2;", objectIds "10,2,0;20,1,1;" and
            // goodIds "10,10,20,". Only type "0" items feed the cart and product strings.
            for (int i = 0; i < list_discount_goods.size(); i++) {
                // num is a string in GoodsBean, so Integer.parseInt turns it into a count for the
                // totals.
                totalNum = totalNum + Integer.parseInt(list_discount_goods.get(i).num);
                if (list_discount_goods.get(i).objectType.equals("0")) {
                    goodsIds = goodsIds + list_discount_goods.get(i).id + ",";
                    shopcarIds = shopcarIds + list_discount_goods.get(i).shopcarIds + ",";
                    nums = nums + list_discount_goods.get(i).num + ";";
                    ids = ids + list_discount_goods.get(i).id + ";" + list_discount_goods.get(i).num + ",";;
                    productIds = productIds + list_discount_goods.get(i).id + "," + list_discount_goods.get(i).num + ";";
                    objectIds = objectIds + list_discount_goods.get(i).id + "," + list_discount_goods.get(i).num + "," + list_discount_goods.get(i).objectType + ";";
                } else if (list_discount_goods.get(i).objectType.equals("1")) {
                    objectIds = objectIds + list_discount_goods.get(i).id + "," + list_discount_goods.get(i).num + "," + list_discount_goods.get(i).objectType + ";";
                }
                // Repeats the id once per unit, so the string length follows the quantity.
                for (int j = 0; j < Integer.parseInt(list_discount_goods.get(i).num); j++) {
                    goodIds = goodIds + list_discount_goods.get(i).id + ",";
                }

                // Adds price × quantity per item as a float; with A at 12.5 and B at 30 the total
                // becomes 12.5×2 + 30 = 55.
                sumMoney = sumMoney + Float.parseFloat(list_discount_goods.get(i).price)
                        * Integer.parseInt(list_discount_goods.get(i).num);
            }
            // Each string gets a trailing separator in the loop; removing the last character
            // yields for example "10,2" instead of "10,2;". A string that never grew has no
            // separator and is left alone.
            if (productIds.contains(";")) {
                productIds = productIds.substring(0, productIds.length() - 1);
            }
            Log.e("======productIds======", productIds);
            if (objectIds.contains(";")) {
                objectIds = objectIds.substring(0, objectIds.length() - 1);
            }
            Log.e("======objectIds======", objectIds);
            //买送
            if (ids.contains(",")) {
                // The buy-give query runs only when at least one objectType "0" item was found,
                // because ids stays empty otherwise.
                ids = ids.substring(0, ids.length() - 1);

                getBuyGive(ids);
            }


            if (goodIds.contains(",")) {
                goodIds = goodIds.substring(0, goodIds.length() - 1);
            }

            Log.e("======ids======", ids);

            if (goodsIds.contains(",")) {
                goodsIds = goodsIds.substring(0, goodsIds.length() - 1);
            }
            Log.e("======goodsIds======", goodsIds);
            if (shopcarIds.contains(",")) {
                shopcarIds = shopcarIds.substring(0, shopcarIds.length() - 1);
            }
            if (nums.contains(";")) {
                nums = nums.substring(0, nums.length() - 1);
            }

            Log.e("======nums1======", nums);

            // Fixed here; later changes to the list do not update it.
            procount = totalNum + "";

            tv_count.setText("共" + totalNum + "件");

            tv_sum_price.setText("￥" + Tools.getFloatDotStr(sumMoney + "") + "元");

            // Kept disabled until getCouponMessage reports coupons, so the coupon picker cannot
            // open before the query answers.
            rlayout_discount.setEnabled(false);
            // Loads the default address, which in turn starts the stock check that sets isYou.
            getAddress();
            // For goodsGroup "1" the code field is disabled and checkDiscount is skipped;
            // otherwise eligibility is checked only if type "0" goods exist.
            if (goodsGroup.equals("1")) { // 整箱不可使用优惠码
                tv_code.setEnabled(false);
            } else {
                if (!goodsIds.equals("")) {
                    checkDiscount();
                }
            }
            // The requests below run at once and may answer in any order. Each success that
            // touches money calls setInFactMoney, so realpay reflects whichever values have
            // arrived so far.
            getBackInfo(); // 返现
            getDiscountInfo(); // 积分折扣率
            getFreight(); // 运费
            // The coupon query is skipped for goodsGroup "1", which leaves the coupon row disabled
            // from the step above.
            if (!goodsGroup.equals("1")) { // 不是整箱进去
                getCouponMessage(); // 优惠券
            }
        }
    }

    @Override
    public void addListeners() {
        // Every view uses this activity as its listener; onClick dispatches on the view id.
        rlayout_discount.setOnClickListener(this);
        rlayout_remark.setOnClickListener(this);
        rlayout_address.setOnClickListener(this);
        cb_integral.setOnClickListener(this);
        cb_invoice.setOnClickListener(this);
        iv_scan.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tv_code.setOnClickListener(this);
        llayout_order.setOnClickListener(this);
        rlayout_address_click.setOnClickListener(this);
        llayout_address_click.setOnClickListener(this);

        llayout_address.setOnClickListener(this); // 无用
        im_adress.setOnClickListener(this);
        li_jiajia.setOnClickListener(this);
    }

    // 优惠码弹出
    private void setDiscountInput() {
        // Confirming with non-empty text shows the code in tv_code and, unless goodsGroup is "1",
        // asks the server how much it is worth. Empty text keeps the dialog open.
        final DiscountInputDialog dialog = new DiscountInputDialog(this,
                R.style.custom_dialog_style);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        dialog.confirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String etText = dialog.getmEditText().getText().toString().trim();
                if ("".equals(etText) || etText.length() <= 0) {
                    showToast("请输入优惠码");
                } else {
                    final String text = etText;
                    tv_code.setText(text);
                    // For goodsGroup "1" the code is only shown and never priced, so codeMoney
                    // stays as it was.
                    if (!goodsGroup.equals("1")) { // 商品类型为0时弹出
                        getDiscount(text);
                    }
                    dialog.dismiss();
                }
            }
        });
    }

    // 积分抵用
    private void setIntergalInput() {
        // Opened when the points checkbox becomes checked; any way of closing without a valid
        // amount unchecks it again.
        final IntegralInputDialog dialog = new IntegralInputDialog(this,
                R.style.custom_dialog_style);
        if (!dialog.isShowing()) {
            dialog.show();
        }

        dialog.confirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String etText = dialog.getmEditText().getText().toString().trim();
                if ("".equals(etText) || etText.length() <= 0) {
                    showToast("请输入积分数量");
                } else {

                    int scoreNum = Integer.parseInt(etText);
                    // Example: with score 500, entering 600 is refused with a toast and the dialog
                    // stays open, while 200 is accepted.
                    if (scoreNum > score) {
                        showToast("最多只能使用" + score + "积分");
                    } else {
                        userScore = Integer.parseInt(etText);
                        tv_userscore.setText(userScore + "");
                        // Point value is rate × points; with discount 0.01 and 200 points
                        // backMoney is 2.0.
                        backMoney = discount * Integer.parseInt(etText);
                        // The discount total shows points, buy-give, coupon and cash-back amounts;
                        // setInFactMoney then folds the new backMoney into realpay.
                        tv_discount_money.setText("-￥" + Tools.getFloatDotStr("" + (backMoney + discountMoney + couponMoney + back)) + "元");
                        setInFactMoney();
                        dialog.dismiss();
                    }
                }
            }
        });

        // The cancel button unchecks the box, so the checkbox never stays checked without a point
        // amount.
        dialog.cancel(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cb_integral.setChecked(false);
            }
        });

        // Covers closing by back key or outside touch, which bypass the cancel button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cb_integral.setChecked(false);
            }
        });

    }

    // 发票
    private void setInvoiceInput() {
        // A confirmed title switches isInvoice to "0"; cancelling either way unchecks the box and
        // restores "1" with an empty title.
        final InvoiceInputDialog dialog = new InvoiceInputDialog(this,
                R.style.custom_dialog_style);
        if (!dialog.isShowing()) {
            dialog.show();
        }

        dialog.confirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String etText = dialog.getmEditText().getText().toString().trim();
                if ("".equals(etText) || etText.length() <= 0) {
                    showToast("请输入发票抬头");
                } else {
                    // Both fields are read by submitOrder; empty text never reaches them.
                    isInvoice = "0";
                    invoice = etText;
                    dialog.dismiss();
                }
            }
        });

        dialog.cancel(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cb_invoice.setChecked(false);
                isInvoice = "1";
                invoice = "";
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cb_invoice.setChecked(false);
                isInvoice = "1";
                invoice = "";
            }
        });


    }

    // 备注输入
    private void setRemarkInput() {
        // Prefilled with the current remark. Confirm only checks for non-empty text and closes;
        // remark itself is set from RemarkActivity's result.
        final RemarkInputDialog dialog = new RemarkInputDialog(this,
                R.style.custom_dialog_style);
        dialog.setContent(remark);
        if (!dialog.isShowing()) {
            dialog.show();
        }

        dialog.confirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String etText = dialog.getmEditText().getText().toString().trim();
                if ("".equals(etText) || etText.length() <= 0) {
                    showToast("请输入备注");
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    //对话框
    private void setPayRemindInput() {
        // Last step before submission. Both buttons bind a code that has a positive value to the
        // user, but only confirm submits the order.
        final PayRemindDialog dialog = new PayRemindDialog(this, R.style.custom_dialog_style);

        if (!dialog.isShowing()) {
            dialog.show();
        }
        dialog.cancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = tv_code.getText().toString().trim();

                // Binding requires both a code in the field and a priced discount, so codes that
                // were never priced or were rejected are not bound.
                if (!code.equals("") && codeMoney > 0) {
                    addNewContacts(code);
                }
                dialog.dismiss();
            }
        });
        dialog.confirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = tv_code.getText().toString().trim();

                if (!code.equals("") && codeMoney > 0) {
                    addNewContacts(code);
                }
                // Runs right after the bind request is started, without waiting for its reply.
                submitOrder();
                dialog.dismiss();
            }
        });
    }

    //扫码查询医生
    private <T> void scanDoctor(final String  tvCode) {
        // Looks up the doctor behind a discount code and binds the code to the user only when the
        // doctor's state is "0" and the code already has a positive value.
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("discountCode", tvCode);
        params.put("usersId", usersId);

        // The call passes a parsed class to the API client; the reply is read through
        // baseData.data.doctorsInfo.
        ApiClient.getCustomApiClient(DoctorBean.class).customPostMethod("xtys/service/doctors/findByDiscountCode", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData baseData, Response response) {
                mDialogHelper.stopProgressDialog();
                if (baseData != null && baseData.status.equals("0")) {
                    doctorBean = baseData.data.doctorsInfo;
                    if (doctorBean.state.equals("0") && codeMoney > 0) {
                        addNewContacts(tvCode);
                    }
                } else if (baseData != null && baseData.msg != null) {
                    Toast.makeText(getApplicationContext(), baseData.msg, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mDialogHelper.stopProgressDialog();
            }
        });
    }


    //绑定优惠码
    private <T> void addNewContacts(String tvCode) {
        // Binds a discount code to the user. It shows no progress dialog, ignores network failure
        // and on success only logs, so the order flow does not depend on it.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("usersId", usersId);
        params.put("discountCode", tvCode);
        ApiClient.getCustomApiClient(BaseData.class).customPostMethod("xtys/service/bind/add", params, new Callback<BaseData<T>>() {
            @Override
            public void failure(RetrofitError retrofitError) {
            }

            @Override
            public void success(BaseData baseData, Response response) {
                if (baseData != null && baseData.status.equals("0")) {
                    Log.e("fsfsf","fsdfs");
                } else if (baseData != null && baseData.msg != null) {
                    Toast.makeText(getApplicationContext(), baseData.msg, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Points and invoice checkboxes have already toggled when this runs, so isChecked gives
        // the new state.
        switch (v.getId()) {
            case R.id.rlayout_discount: // 优惠券
                // The coupon screen receives the ids and pre-discount total to filter coupons; its
                // result arrives in onActivityResult under DISCOUMT_REQUEST_CODE.
                startActivityForResult(new Intent().setClass(getApplicationContext(), WorkableCouponActivity.class)
                        .putExtra("usersId", usersId).putExtra("goodsIds", goodsIds).putExtra("price", sumMoney + ""), DISCOUMT_REQUEST_CODE);
                break;
            case R.id.cb_integral: // 积分抵用
                if (cb_integral.isChecked()) {
                    setIntergalInput();
                } else {
                    // Unchecking points clears their value and recomputes the total and payable
                    // amount.
                    userScore = 0;
                    tv_userscore.setText(userScore + "");
                    backMoney = 0;
                    tv_discount_money.setText("-￥" + Tools.getFloatDotStr("" + (backMoney + discountMoney + couponMoney + back)) + "元");
                    setInFactMoney();
                }
                break;
            case R.id.cb_invoice: // 发票
                if (cb_invoice.isChecked()) {
                    setInvoiceInput();
                } else {
                    // Unchecking the invoice box clears the request without a dialog.
                    isInvoice = "1";
                    invoice = "";
                }
                break;
            case R.id.rlayout_remark: // 备注
                startActivityForResult(new Intent().setClass(this, RemarkActivity.class)
                        .putExtra("remark", remark), REMARK_REQUEST_CODE);
                break;

            case R.id.iv_scan:
                // Opens the scanner with type "3"; the scanned code returns under
                // SCAN_CODE_REQUEST_CODE.
                startActivityForResult(new Intent().setClass(getApplicationContext(), CaptureActivity.class)
                        .putExtra("type", "3"), SCAN_CODE_REQUEST_CODE);
                break;

            case R.id.tv_submit:

                final String tvCode = tv_code.getText().toString().trim();

                // Checks run in order: address present, positive payable amount, deliverable area.
                // With no code entered the user sees a reminder first; otherwise goes straight to
                // the pay reminder.
                if (myAddressBean == null) {
                    showToast("请添加收货地址");
                } else if (realpay <= 0) {
                    showToast("无效订单！");
                    // Shows zero instead of the negative or zero amount computed; realpay itself
                    // is not changed.
                    tv_pay_in_fact.setText("￥"+Tools.getFloatDotStr("0") + "元");

                } else if(!isYou){
                    showToast("该产品暂不能配送至您所选地区");
                }else if(TextUtils.isEmpty(tvCode)){
                    setYouhuima();
                }else {
                    setPayRemindInput();
                }

                break;
            case R.id.llayout_order: // 订单详情
                startActivity(new Intent().setClass(getApplicationContext(), OrderGoodsDetailsActivity.class)
                        .putExtra("goodsList", goodsJson));
                break;
            case R.id.li_jiajia:
                // Same picker as rlayout_address_click but with type "1"; both results are handled
                // as CHOOSE_ADDRESS_REQUEST_CODE.
                startActivityForResult(new Intent().setClass(getApplicationContext(), MyAddressActivity.class)
                        .putExtra("order", "order").putExtra("addressId", addressId).putExtra("type", "1"), CHOOSE_ADDRESS_REQUEST_CODE);
                break;
            case R.id.tv_code:
                setDiscountInput();
                break;
            case R.id.rlayout_address_click:
                startActivityForResult(new Intent().setClass(getApplicationContext(), MyAddressActivity.class)
                        .putExtra("order", "order").putExtra("addressId", addressId), CHOOSE_ADDRESS_REQUEST_CODE);
                break;
            default:
                break;
        }

    }

    //买赠优惠
    private <T> void getBuyGive(String ids) {

        // Asks how much buy-give or full-cut offers take off the type "0" items. The amount
        // becomes discountMoney and is subtracted in setInFactMoney.
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("productIds", ids);
        ApiClient.getCustomApiClient(Float.class).customPostMethod("xtys/service/product/findBuyGive", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData baseData, Response response) {
                mDialogHelper.stopProgressDialog();
                if (baseData != null && baseData.status.equals("0")) {
                    // Replaces any earlier value rather than adding to it.
                    discountMoney = baseData.data.price;
                    Log.e("======满减======", discountMoney+"");
                    setInFactMoney();
                    tv_discount_money.setText("-￥" + Tools.getFloatDotStr("" + (backMoney + discountMoney + couponMoney + back)) + "元");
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

    /**
     * 查询收货地址
     */
    private <T> void getAddress() {

        // Loads the user's addresses and uses the first one. An empty list switches to the "add
        // address" row and leaves myAddressBean null, which blocks submission.
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("usersId", usersId);
        ApiClient.getCustomApiClient(MyAddressListBean.class).customPostMethod(
                "xtys/service/address/findByUserId", params, new Callback<BaseData<T>>() {
                    @Override
                    public void success(BaseData baseData, Response response) {
                        mDialogHelper.stopProgressDialog();
                        if (baseData != null && baseData.status.equals("0")) {
                            List<MyAddressListBean> listBeans = baseData.data.list;

                            // The first entry becomes the order address; its province and city ids
                            // start the stock check.
                            if (listBeans.size() > 0) {
                                myAddressBean = listBeans.get(0);
                                addressId = myAddressBean.id;
                                tv_name.setText(myAddressBean.consignee);
                                tv_phone.setText(myAddressBean.mobile);
                                tv_address.setText(myAddressBean.province + myAddressBean.city + myAddressBean.area + myAddressBean.address);
                                getGoodsStock(objectIds, myAddressBean.provincesId, myAddressBean.citysId);
                                Log.e("======城市======", myAddressBean.toString());
                                rlayout_address_click.setVisibility(View.GONE);
                                llayout_address_click.setVisibility(View.VISIBLE);
                            }else {
                                showToast("请先添加收货地址");
                                rlayout_address_click.setVisibility(View.VISIBLE);
                                llayout_address_click.setVisibility(View.GONE);
                            }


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

    /**
     * 查询商品是否可用优惠券、优惠码、积分抵用
     */
    private <T> void checkDiscount() {

        // Sends the type "0" ids and disables each discount path whose flag is "0": code entry and
        // scanning, the coupon row, or the points checkbox.
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", goodsIds);
        ApiClient.getCustomApiClient(CheckDiscountBean.class).customPostMethod("xtys/service/product/checkDiscount", params, new Callback<BaseData<T>>() {

            @Override
            public void success(BaseData baseData, Response response) {
                mDialogHelper.stopProgressDialog();
                if (baseData != null && baseData.status.equals("0")) {
                    CheckDiscountBean bean = baseData.data.checkDiscount;

                    if (bean.isCode.equals("0")) { // 优惠码
                        tv_code.setEnabled(false);
                        iv_scan.setEnabled(false);
                    }
                    // This can disable the coupon row after getCouponMessage enabled it, or the
                    // reverse, depending on which reply arrives last.
                    if (bean.isTicket.equals("0")) { // 优惠券
                        rlayout_discount.setEnabled(false);
                        tv_commoup.setText("无可用优惠券");
                    }
                    // 积分抵用
                    if (bean.isScore.equals("0")) {
                        cb_integral.setEnabled(false);
                    }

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

    /**
     * 返回配置信息（获取折扣率）
     */
    private <T> void getDiscountInfo() {

        // Loads the money value per point from config type "4", then reloads the user's points so
        // the shown point value uses this rate.
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "4");
        ApiClient.getCustomApiClient(Float.class).customPostMethod("xtys/service/discount/info", params, new Callback<BaseData<T>>() {

            @Override
            public void success(BaseData baseData, Response response) {

                mDialogHelper.stopProgressDialog();
                if (baseData != null && baseData.status.equals("0")) {
                    discount = baseData.data.num;

                    getScoreMessage();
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

    // 查询用户积分
    private <T> void getScoreMessage() {
        // Reads the user's points and shows their money value. It uses no progress dialog and is
        // also called after the cash-back reply, so the text may be written twice.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("usersId", usersId);
        ApiClient.getCustomApiClient(PersonCenterMessageBean.class)
                .customPostMethod("xtys/service/usersinfo/findByUserId", params, new Callback<BaseData<T>>() {

                    @Override
                    public void failure(RetrofitError error) {
                    }

                    @Override
                    public void success(BaseData<T> messageBeans, Response response) {
                        if (messageBeans != null && "0".equals(messageBeans.status)) {
                            PersonCenterMessageBean bean = messageBeans.data.usersInfo;
                            score = Integer.parseInt(bean.score);
                            // Example: 300 points at 0.01 per point shows 3.0 formatted by
                            // Tools.getFloatDotStr; before the rate loads it shows 0.
                            String money = "￥"+Tools.getFloatDotStr(""+score*discount) + "元";

                            tv_score.setText(Html.fromHtml("您总计现有"+score+"积分，可抵 <font color=#EE3535>"+money+"</font>"));


                        } else if (messageBeans != null && messageBeans.msg != null) {
                            showToast(messageBeans.msg);
                        }

                    }
                });
    }

    // 运费
    private <T> void getFreight() {
        // Loads a single freight amount from config type "5"; it does not depend on the address or
        // the goods.
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "5");
        ApiClient.getCustomApiClient(Float.class).customPostMethod("xtys/service/discount/info", params, new Callback<BaseData<T>>() {

            @Override
            public void success(BaseData baseData, Response response) {

                mDialogHelper.stopProgressDialog();
                if (baseData != null && baseData.status.equals("0")) {
                    freightMoney = baseData.data.num;

                    tv_freight.setText("￥" + Tools.getFloatDotStr("" + freightMoney) + "元");

                    setInFactMoney();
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

    // 查询满返
    private <T> void getBackInfo() {
        // Loads a cash-back rule from config type "6": if the pre-discount total reaches num, back
        // becomes num2.
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "6");
        ApiClient.getCustomApiClient(Float.class).customPostMethod("xtys/service/discount/info", params, new Callback<BaseData<T>>() {

            @Override
            public void success(BaseData baseData, Response response) {

                mDialogHelper.stopProgressDialog();
                if (baseData != null && baseData.status.equals("0")) {

                    // Example: num 99 and sumMoney 120 set back to num2; with sumMoney 80 back
                    // stays 0 and only the display is refreshed.
                    if (sumMoney >= baseData.data.num) {
                        back = baseData.data.num2;
                    }

                    setInFactMoney();
                    tv_discount_money.setText("-￥" + Tools.getFloatDotStr("" + (backMoney + discountMoney + couponMoney + back)) + "元");

                    // Reloads points after the cash-back reply; it also runs after the rate reply.
                    getScoreMessage();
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

    // 优惠码
    private <T> void getDiscount(String code) {
        codeMoney = 0; // 新优惠码查到前不再沿用之前的优惠
        tv_discount.setText("");
        // Recomputing here removes the old code's value from the shown amount while the new one is
        // being priced.
        setInFactMoney();
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        // Only type "0" goods are priced against the code, through productIds.
        params.put("productIds", productIds);
        params.put("discountCode", code);
        ApiClient.getCustomApiClient(Float.class).customPostMethod("xtys/service/product/findByDiscountCode", params, new Callback<BaseData<T>>() {

            @Override
            public void success(BaseData baseData, Response response) {

                mDialogHelper.stopProgressDialog();
                if (baseData != null && baseData.status.equals("0")) {
                    // The server's amount becomes codeMoney and is subtracted in setInFactMoney.
                    // The discount total row does not include it.
                    codeMoney = baseData.data.price;
                    Log.e("----优惠价格----", codeMoney + "元");

                    tv_discount.setText(codeMoney + "元");
                    FastDialogUtils.getInstance().createSingleButtonDialog(OrderConfirmActivity.this, "优惠价格￥" + codeMoney);
                    setInFactMoney();
                } else if (baseData != null && baseData.msg != null) {
                    tv_code.setText(""); // 无效的优惠码不随订单提交
                    showToast(baseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mDialogHelper.stopProgressDialog();
            }
        });
    }

    // 订单商品参数
    private String getJson() {
        // Returns "" for an empty list; otherwise a JSON array with one entry per goods item, in
        // list order, copied field by field from GoodsBean.
        String orderInfoList = "";
        if (list_discount_goods.size() != 0) {
            List<ParamOrderBean> list = new ArrayList<ParamOrderBean>();

            for (int i = 0; i < list_discount_goods.size(); i++) {
                GoodsBean goodsBean = list_discount_goods.get(i);
                ParamOrderBean bean = new ParamOrderBean();

                bean.objectId = goodsBean.id;// 商品id
                bean.count = goodsBean.num;// 数量
                bean.price = goodsBean.price; // 商品单价
                bean.productName = goodsBean.name; // 商品名称
                bean.productPath = goodsBean.path;// 商品图片地址
                bean.objectType = goodsBean.objectType;// 大小整箱类型

                list.add(bean);
            }

            orderInfoList = new Gson().toJson(list);

        }
        return orderInfoList;
    }

    // 提交订单
    private <T> void submitOrder() {
        // Sends the totals and choices gathered on this screen. The code is added only when the
        // field is not empty, and a success opens the payment screen with the order number.
        String orderInfoList = getJson();
        String tvCode = tv_code.getText().toString().trim();
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("usersId", usersId);
        params.put("shopcarIds", shopcarIds);
        // The pre-discount goods total, not the payable amount.
        params.put("price", sumMoney + "");
        params.put("consignee", myAddressBean.consignee);
        params.put("mobile", myAddressBean.mobile);
        params.put("address", myAddressBean.province + myAddressBean.city + myAddressBean.area + myAddressBean.address);
        params.put("realpay", realpay + "");    // 实付金额
        params.put("expenses", freightMoney + ""); // 运费
        params.put("disScore", backMoney + "");
        params.put("discount", couponMoney + ""); // 优惠劵
        // Sent as the sum of point, buy-give and code values; the coupon amount is sent separately
        // as "discount".
        params.put("cashBack", (backMoney + discountMoney + codeMoney) + ""); // 返现
        params.put("score", userScore + ""); // 积分
        params.put("isInvoice", isInvoice); // 是否开发票
        params.put("invoice", invoice); // 发票抬头
        params.put("couponId", couponId);
        params.put("fullCut", discountMoney + ""); // 满减
        params.put("remark", remark + "");
        params.put("procount", procount + ""); //商品件数

        if (!tvCode.equals("")) { // 优惠码不为空传
            params.put("discountCode", tvCode); // 优惠代码

        }
        params.put("orderInfoList", orderInfoList);
        Log.e("====确认订单params===", params + "");
        ApiClient.getCustomApiClient(String.class).customPostMethod("xtys/service/orders/add", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData baseData, Response response) {
                mDialogHelper.stopProgressDialog();
                if (baseData != null && baseData.status.equals("0")) {
                    // Stored in the ordernum field and passed on as "orderNum", together with the
                    // payable amount as "realpay".
                    ordernum = baseData.data.ordernum;
                    showToast("提交成功");
                    Intent intent = new Intent(OrderConfirmActivity.this, OrderPayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("realpay", realpay + "");
                    bundle.putString("orderNum", ordernum);
                    intent.putExtras(bundle);
                    startActivity(intent);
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

    /**
     * Payable = goods total + freight − coupon − (points + buy-give + code + cash-back). Example:
     * 100 + 10 − 5 − (2 + 3 + 4 + 6) = 90. The result can be zero or negative, which the submit
     * check refuses.
     */
    private void setInFactMoney() {
        realpay = sumMoney
                + freightMoney
                - couponMoney
                - (backMoney + discountMoney + codeMoney + back);
        tv_pay_in_fact.setText("￥" + Tools.getFloatDotStr("" + realpay) + "元");
    }

    /**
     * Set from the submit reply before starting the payment screen.
     */
    private String ordernum;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This code is only checked here; a result under it reloads the address list from the
        // server.
        if (requestCode == ADD_ADDRESS_REQUEST_CODE) { // 添加收货地址返回
            if (resultCode == RESULT_OK) {
                getAddress();
            }
        } else if (requestCode == REMARK_REQUEST_CODE) { // 备注页面返回
            if (resultCode == RESULT_OK) {
                if (resultCode == RESULT_OK) {
                    // Replaces the remark with what RemarkActivity returned.
                    remark = data.getStringExtra("remark");
                }
            }
        } else if (requestCode == CHOOSE_ADDRESS_REQUEST_CODE) { // 选择地址返回
            if (resultCode == RESULT_OK) {
                // The picker returns the chosen address as JSON, which Gson turns back into
                // MyAddressListBean.
                String json = data.getStringExtra("json");
                myAddressBean = new Gson().fromJson(json, MyAddressListBean.class);
                addressId = myAddressBean.id;
                Log.e("addressId", myAddressBean.toString());
                if (myAddressBean != null) {
                    // A new address restarts the stock check, so isYou follows the latest choice
                    // once its reply arrives.
                    getGoodsStock(objectIds, myAddressBean.provincesId, myAddressBean.citysId);
                    tv_name.setText(myAddressBean.consignee);
                    tv_phone.setText(myAddressBean.mobile);
                    tv_address.setText(myAddressBean.province + myAddressBean.city + myAddressBean.area + myAddressBean.address);
                }

                // Switches from the "add address" row to the filled address row.
                llayout_address_click.setVisibility(View.VISIBLE);
                rlayout_address_click.setVisibility(View.GONE);
            }
        } else if (requestCode == DISCOUMT_REQUEST_CODE) { // 可用优惠券
            if (resultCode == RESULT_OK) {
                String money = data.getStringExtra("coupon");
                // The coupon amount comes back as text; it replaces any earlier coupon and is
                // subtracted separately in setInFactMoney.
                couponMoney = Float.parseFloat(money);
                couponId = data.getStringExtra("couponId");
                tv_discount_money.setText("-￥" + Tools.getFloatDotStr("" + (backMoney + discountMoney + couponMoney + back)) + "元");
                setInFactMoney();
            }
        } else if (requestCode == SCAN_CODE_REQUEST_CODE) { // 扫二维码
            if (resultCode == RESULT_OK) {
                // A null code ignores the scan. Otherwise the code is shown and priced, unless
                // goodsGroup is "1".
                final String code = data.getStringExtra("code");

                if (code != null) {
                    // Uses codeMoney from the previous code, because getDiscount below resets it
                    // and reprices only after this check.
                    if (codeMoney > 0) {
                        addNewContacts(code);
                    }
                    tv_code.setText(code);
                    if (!goodsGroup.equals("1")) { // 商品类型为0时弹出
                        getDiscount(code);
                    }
                }

            }
        }
    }

    // 可用优惠券
    private <T> void getCouponMessage() {
        // Asks whether the user has coupons valid for these ids and total; the row is enabled only
        // when the returned list is non-empty.
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("usersId", usersId);
        params.put("productIds", goodsIds);
        params.put("price", sumMoney + "");
        ApiClient.getCustomApiClient(MyCouponBean.class).customPostMethod("xtys/service/usercoupon/findOrder", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData baseData, Response response) {
                mDialogHelper.stopProgressDialog();
                if (baseData != null && "0".equals(baseData.status)) {
                    // An empty list also labels the row as having no usable coupon.
                    if (baseData.data.list.size() == 0) {
                        rlayout_discount.setEnabled(false);
                        tv_commoup.setText("无可用优惠券");
                    } else {
                        rlayout_discount.setEnabled(true);
                        tv_commoup.setText("有可用优惠券");
                    }
                } else if (baseData != null) {
                    showToast(baseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mDialogHelper.stopProgressDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * 查询库存
     */
    private <T> void getGoodsStock(String objectIds, String provincesId, String citysId) {

        // Sets isYou from the reply status: "0" means the goods can be delivered to the address's
        // province and city, any other status clears it. A network failure leaves it unchanged.
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("objectId", objectIds);
        params.put("provincesId", provincesId);
        params.put("citysId", citysId);
        // No reply class is given because only the status is read.
        ApiClient.getCustomApiClient(null).customPostMethod("xtys/service/common/getObjectStock", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData baseData, Response response) {
                mDialogHelper.stopProgressDialog();
                if (baseData != null && baseData.status.equals("0")) {
                        isYou = true;
                } else {
                        isYou = false;
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mDialogHelper.stopProgressDialog();
            }
        });
    }


    //未填写优惠码时的提示
    private void setYouhuima() {
        // Shown when submitting without a discount code. Confirm moves on to the pay reminder and
        // cancel just closes it.
        final YouMaDialog dialog = new YouMaDialog(this,
                R.style.custom_dialog_style);
        if (!dialog.isShowing()) {
            dialog.show();
        }

        dialog.cancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.confirm(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setPayRemindInput();
                dialog.dismiss();
            }
        });

    }

}
