/*
 * Shows the signed-in user's orders, filtered by the "OrderType" argument, as a pull-to-refresh
 * list fetched page by page from the order service. init and onResume call getType, which maps the
 * argument to a server status filter and calls getMessage. getMessage either replaces listOrder or
 * appends to it, depending on the addMoreData flag. orderAdapter draws each order with buttons
 * that depend on its status code and nests an ItemAdapter for its goods. Button clicks open
 * confirm dialogs or other screens, or post update, delete and return requests; each successful
 * request clears listOrder, resets to page 1 and reloads through getType, so listOrder,
 * pageNumber, addMoreData and OrderTypeSt are shared by all these paths.
 */
package com.bm.xinteyao.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.activity.LogisticsMessageActivity;
import com.bm.xinteyao.activity.OrderGoodsActivity;
import com.bm.xinteyao.activity.OrderPayActivity;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.MyOrderBean;
import com.bm.xinteyao.bean.MyOrderDetailBean;
import com.bm.xinteyao.dialog.FeedBackDialog;
import com.bm.xinteyao.dialog.PayRemindDialog;
import com.bm.xinteyao.picasso.PicassoFactory;
import com.bm.xinteyao.utils.FastDialogUtils;
import com.bm.xinteyao.views.MyListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 我的订单fragment
 *
 */
public class MyOrderFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>{

    private PullToRefreshListView ListViewOrder;//订单listview
    /**
     * Other methods reassign this field rather than clearing it; both adapters' callers read the
     * field on every call, so they always see the newest list.
     */
    private ArrayList<MyOrderBean> listOrder = new ArrayList<>();//订单数据
    private ArrayList<MyOrderDetailBean> listGoods = new ArrayList<>();//订单商品数据
    private int numTpy = 1;
    private int YjzType = 0;
    private String OrderTypeSt;
    /**
     * Page requested by getMessage; it is reset to 1 on refresh, on resume and after each change,
     * and raised by one on pull-up.
     */
    private int pageNumber = 1;//页数
    private int type = 0;
    /**
     * 1 makes getMessage append the next response to listOrder and notify the adapter; 0 makes it
     * build a fresh list and reattach the adapter. getMessage sets it back to 0 after appending.
     */
    private int addMoreData = 0;//上啦加载更多，下拉刷新时参数
    /**
     * Shared between getView, which overwrites it for every row it draws, and payMoney, which
     * passes it to the payment screen.
     */
    private String realpay;
    /**
     * Holds the trimmed text from the after-sales dialog that was confirmed most recently.
     */
    private String returnReason;
    private int goodsPro;
    /**
     * 订单数据的adapter
     */
    private BaseAdapter orderAdapter = new BaseAdapter() {
        // Row count comes straight from the current listOrder field, so reassigning that field and
        // then calling notifyDataSetChanged is enough to redraw.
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

        // Binds one order row; the status code picks which of the three buttons are visible, what
        // they say and what their listeners do. Rows are reused, so each branch sets visibility,
        // text and colours again rather than relying on defaults.
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its inflated child views, so only the lookups and bindings
            // below run again.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.my_order_list_item, null);
            }
            TextView OrderNumber = (TextView) convertView.findViewById(R.id.my_order_fragment_list_item_order_number);//订单编号
            TextView ComteTime = (TextView) convertView.findViewById(R.id.my_order_fragment_list_item_comte_time);//提交时间
            TextView OrderStatus = (TextView) convertView.findViewById(R.id.my_order_fragment_list_item_status);//订单状态
            TextView GoodsNumber = (TextView) convertView.findViewById(R.id.my_order_fragment_list_item_goods_number);//商品件数
            TextView OrderPrice = (TextView) convertView.findViewById(R.id.my_order_fragment_list_item_price);//商品总价
            TextView OrderBeizhu = (TextView) convertView.findViewById(R.id.my_order_fragment_list_item_price_beizhu);//运费
            final Button ReturnOrder = (Button) convertView.findViewById(R.id.my_order_fragment_list_item_return_goods);//申请退货
            final Button ReturnCancel = (Button) convertView.findViewById(R.id.my_order_fragment_list_item_order_cancel);//取消订单、查看物流
            final Button PayMoney = (Button) convertView.findViewById(R.id.my_order_fragment_list_item_pay_money);//立即付款、确认收货、立即评价
            MyListView ItemListView = (MyListView) convertView.findViewById(R.id.my_order_fragment_list_item_list);//商品list
            //订单编号
            OrderNumber.setText("订单编号:" + listOrder.get(position).ordernum);
            //提交时间
            ComteTime.setText("提交时间:" + listOrder.get(position).createTime);
            //订单状态
            final String orderStatuds = listOrder.get(position).status;
            //订单状态为待付款，显示按钮“取消订单”“立即付款”
            if (orderStatuds.equals("0")) {
                // Status "0", pending payment: shows cancel and pay, and hides the return button.
                OrderStatus.setText("待付款");
                ReturnOrder.setBackgroundDrawable(getActivity().getResources().getDrawable(R.mipmap.my_order_item_bt_bg_leight));
                ReturnOrder.setTextColor(getActivity().getResources().getColor(R.color.home_gre));
                ReturnCancel.setBackgroundDrawable(getActivity().getResources().getDrawable(R.mipmap.my_order_item_bt_bg_leight));
                ReturnCancel.setTextColor(getActivity().getResources().getColor(R.color.home_colors));
                PayMoney.setBackgroundDrawable(getActivity().getResources().getDrawable(R.mipmap.my_order_item_bt_bg_leight));
                PayMoney.setTextColor(getActivity().getResources().getColor(R.color.home_colors));
                OrderStatus.setTextColor(getActivity().getResources().getColor(R.color.general_text_color3));
                ReturnOrder.setVisibility(View.GONE);
                ReturnCancel.setVisibility(View.VISIBLE);
                PayMoney.setVisibility(View.VISIBLE);
                ReturnOrder.setText("售后/退货");
                ReturnCancel.setText("取消订单");
                PayMoney.setText("立即付款");
                ReturnOrder.setClickable(false);

            }
            //订单状态为“待发货”
            else if (orderStatuds.equals("1")) {
                // Status "1", awaiting shipment: only the logistics button stays visible; the pay
                // button is hidden even though its text is set to confirm receipt.
                ReturnOrder.setVisibility(View.GONE);
                ReturnCancel.setVisibility(View.VISIBLE);
                PayMoney.setVisibility(View.GONE);
                ReturnOrder.setBackgroundDrawable(getActivity().getResources().getDrawable(R.mipmap.my_order_item_bt_bg_leight));
                ReturnOrder.setTextColor(getActivity().getResources().getColor(R.color.home_colors));
                ReturnCancel.setBackgroundDrawable(getActivity().getResources().getDrawable(R.mipmap.my_order_item_bt_bg_leight));
                ReturnCancel.setTextColor(getActivity().getResources().getColor(R.color.home_colors));
                PayMoney.setBackgroundDrawable(getActivity().getResources().getDrawable(R.mipmap.my_order_item_bt_bg_leight));
                PayMoney.setTextColor(getActivity().getResources().getColor(R.color.home_colors));
                OrderStatus.setTextColor(getActivity().getResources().getColor(R.color.general_text_color3));
                ReturnOrder.setText("售后/退货");
                ReturnCancel.setText("查看物流");
                PayMoney.setText("确认收货");
                OrderStatus.setText("待发货");
            }
            //订单状态为“待收货”
            else if (orderStatuds.equals("2")) {
                // Status "2", awaiting receipt: logistics and confirm-receipt are visible.
                ReturnOrder.setVisibility(View.GONE);
                ReturnCancel.setVisibility(View.VISIBLE);
                PayMoney.setVisibility(View.VISIBLE);
                ReturnOrder.setBackgroundDrawable(getActivity().getResources().getDrawable(R.mipmap.my_order_item_bt_bg_leight));
                ReturnOrder.setTextColor(getActivity().getResources().getColor(R.color.home_colors));
                ReturnCancel.setBackgroundDrawable(getActivity().getResources().getDrawable(R.mipmap.my_order_item_bt_bg_leight));
                ReturnCancel.setTextColor(getActivity().getResources().getColor(R.color.home_colors));
                PayMoney.setBackgroundDrawable(getActivity().getResources().getDrawable(R.mipmap.my_order_item_bt_bg_leight));
                PayMoney.setTextColor(getActivity().getResources().getColor(R.color.home_colors));
                OrderStatus.setTextColor(getActivity().getResources().getColor(R.color.general_text_color3));
                ReturnOrder.setText("售后/退货");
                ReturnCancel.setText("查看物流");
                PayMoney.setText("确认收货");
                OrderStatus.setText("待收货");

            }
            //订单状态为“待评价”
            else if (orderStatuds.equals("3")) {
                // Status "3", awaiting review: the return and review buttons are visible, and the
                // logistics button is hidden.
                ReturnOrder.setVisibility(View.VISIBLE);
                ReturnCancel.setVisibility(View.GONE);
                PayMoney.setVisibility(View.VISIBLE);
                ReturnOrder.setBackgroundDrawable(getActivity().getResources().getDrawable(R.mipmap.my_order_item_bt_bg_leight));
                ReturnOrder.setTextColor(getActivity().getResources().getColor(R.color.home_colors));
                ReturnCancel.setBackgroundDrawable(getActivity().getResources().getDrawable(R.mipmap.my_order_item_bt_bg_gree));
                ReturnCancel.setTextColor(getActivity().getResources().getColor(R.color.home_gre));
                PayMoney.setBackgroundDrawable(getActivity().getResources().getDrawable(R.mipmap.my_order_item_bt_bg_leight));
                PayMoney.setTextColor(getActivity().getResources().getColor(R.color.home_colors));
                OrderStatus.setTextColor(getActivity().getResources().getColor(R.color.general_text_color3));
                ReturnOrder.setText("售后/退货");
                ReturnCancel.setText("查看物流");
                PayMoney.setText("立即评价");
                OrderStatus.setText("待评价");
            }
            //订单状态为“已完成”
            else if (orderStatuds.equals("4")) {
                // Status "4", completed: return and delete are visible; logistics is hidden.
                ReturnOrder.setVisibility(View.VISIBLE);
                ReturnCancel.setVisibility(View.GONE);
                PayMoney.setVisibility(View.VISIBLE);
                PayMoney.setBackgroundDrawable(getActivity().getResources().getDrawable(R.mipmap.my_order_item_bt_bg_leight));
                PayMoney.setTextColor(getActivity().getResources().getColor(R.color.home_colors));
                ReturnOrder.setBackgroundDrawable(getActivity().getResources().getDrawable(R.mipmap.my_order_item_bt_bg_leight));
                ReturnOrder.setTextColor(getActivity().getResources().getColor(R.color.home_colors));
                ReturnCancel.setBackgroundDrawable(getActivity().getResources().getDrawable(R.mipmap.my_order_item_bt_bg_gree));
                ReturnCancel.setTextColor(getActivity().getResources().getColor(R.color.home_gre));
                OrderStatus.setTextColor(getActivity().getResources().getColor(R.color.general_text_color3));
                OrderStatus.setText("已完成");
                ReturnOrder.setText("售后/退货");
                ReturnCancel.setText("查看物流");
                PayMoney.setText("删除订单");
            }
            //订单状态为“已取消”
            else if (orderStatuds.equals("5")) {
                // Status "5", cancelled: only delete is visible, and the status text uses its own
                // colour.
                PayMoney.setVisibility(View.VISIBLE);
                ReturnOrder.setVisibility(View.GONE);
                ReturnCancel.setVisibility(View.GONE);
                OrderStatus.setText("已取消");
                OrderStatus.setTextColor(getActivity().getResources().getColor(R.color.main_news));
                PayMoney.setBackgroundDrawable(getActivity().getResources().getDrawable(R.mipmap.my_order_item_bt_bg_leight));
                PayMoney.setTextColor(getActivity().getResources().getColor(R.color.home_colors));
                PayMoney.setText("删除订单");
            }
            //审核中
            else if (orderStatuds.equals("6")) {
                // Status "6", under review: all three buttons are hidden, and colours are left as
                // they were. A code that matches no branch leaves the reused row's status text and
                // buttons untouched.
                PayMoney.setVisibility(View.GONE);
                ReturnOrder.setVisibility(View.GONE);
                ReturnCancel.setVisibility(View.GONE);
                OrderStatus.setText("审核中");
            }

            //商品总件数 如：共3件商品
            GoodsNumber.setText("共" + listOrder.get(position).proNum + "件商品，" + "总价：");
            //订单商品总价
            realpay = listOrder.get(position).realpay;
            // The line above overwrites realpay with this row's amount each time a row is drawn,
            // so the field holds whichever row was drawn last.
            OrderPrice.setText("￥" + listOrder.get(position).realpay);
            //订单运费
            OrderBeizhu.setText("(含运费￥" + listOrder.get(position).expenses + "元)");

            //立即付款、确认收货、立即评价、删除订单点击事件
            PayMoney.setOnClickListener(new View.OnClickListener() {
                // The listener closes over this row's position and status as they were at bind
                // time; it is replaced whenever the row is rebound.
                @Override
                public void onClick(View v) {
                    //立即付款
                    if (orderStatuds.equals("0")) {
                        // A new dialog is built on every click, so the isShowing check is always
                        // false here; payment starts only from the dialog's confirm button.
                        PayRemindDialog dialog = new PayRemindDialog(getActivity(),R.style.custom_dialog_style);
                        if (!dialog.isShowing()){
                            dialog.show();
                        }
                        dialog.confirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // realpay is set again from this row because scrolling may have
                                // overwritten it with another row's amount since this row was
                                // bound.
                                realpay = listOrder.get(position).realpay;
                                payMoney(listOrder.get(position).ordernum);
                                dialog.dismiss();
                            }
                        });

                    }
                    //确认收货
                    else if (orderStatuds.equals("2")) {
                        // Confirming receipt moves the order to status "3" (awaiting review) on
                        // the server.
                        String typeStatuds = "3";
                        goodsOk(listOrder.get(position).id,typeStatuds);
                    }
                    //立即评价
                    else if (orderStatuds.equals("3")) {
                        // Opens the goods screen for the order so the user can leave reviews.
                        toComment(listOrder.get(position).id);
                    }
                    //删除订单
                    else if (orderStatuds.equals("4")) {
                        // Statuses "4" and "5" both lead to the same delete confirmation.
                        deleteOrder(listOrder.get(position).id);

                    }
                    //删除订单
                    else if (orderStatuds.equals("5")) {
                        deleteOrder(listOrder.get(position).id);
                    }
                }
            });

            //取消订单,查看物流按钮
            ReturnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling posts status "5"; statuses "3" to "5" have no action on this
                    // button.
                    if (orderStatuds.equals("0")) {
                        String typeStatuds = "5";
                        cencelOrder(listOrder.get(position).id,typeStatuds);
                    } else if (orderStatuds.equals("1")) {
                        // Statuses "1" and "2" both open the logistics screen for the order id.
                        checkLogistics(listOrder.get(position).id);
                    } else if (orderStatuds.equals("2")) {
                        checkLogistics(listOrder.get(position).id);
                    } else if (orderStatuds.equals("3")) {
                    } else if (orderStatuds.equals("4")) {
                    } else if (orderStatuds.equals("5")) {
                    }
                }
            });
            //申请退货按钮
            ReturnOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orderStatuds.equals("0")) {
                    }//申请售后
                    else if (orderStatuds.equals("2")) {
                        // Return requests are offered for statuses "2", "3" and "4" with the same
                        // dialog flow; for "0" and "5" the click does nothing.
                        FeedBackDialog dialog = new FeedBackDialog(getActivity(),R.style.custom_dialog_style);
                        if (!dialog.isShowing()){
                            dialog.show();
                        }

                        dialog.confirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The text is trimmed before the checks: blank input shows a toast
                                // and keeps the dialog open. For example, 121 non-space characters
                                // fail the 120 limit, while 120 pass and close the dialog after
                                // the request is sent.
                                returnReason = dialog.getmEditText().getText().toString().trim();
                                if (TextUtils.isEmpty(returnReason)){
                                    showToast("售后申请不能为空");
                                }else if (returnReason.length() > 120){
                                    showToast("输入字数不能超过120个字！");
                                }else {
                                    returnGoods(listOrder.get(position).id, returnReason);
                                    dialog.dismiss();
                                }
                            }
                        });
                    }//退货
                    else if (orderStatuds.equals("3")) {
                        // Same validation and request as the status "2" branch.
                        FeedBackDialog dialog = new FeedBackDialog(getActivity(),R.style.custom_dialog_style);
                        if (!dialog.isShowing()){
                            dialog.show();
                        }

                        dialog.confirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                returnReason = dialog.getmEditText().getText().toString().trim();
                                if (TextUtils.isEmpty(returnReason)){
                                    showToast("售后申请不能为空");
                                }
                                else if (returnReason.length() > 120){
                                    showToast("输入字数不能超过120个字！");
                                }else {
                                    returnGoods(listOrder.get(position).id, returnReason);
                                    dialog.dismiss();

                            }

                            }
                        });
                    }//退货
                    else if (orderStatuds.equals("4")) {
                        // Same validation and request as the status "2" branch.
                        FeedBackDialog dialog = new FeedBackDialog(getActivity(),R.style.custom_dialog_style);
                        if (!dialog.isShowing()){
                            dialog.show();
                        }

                        dialog.confirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                returnReason = dialog.getmEditText().getText().toString().trim();
                                if (TextUtils.isEmpty(returnReason)){
                                    showToast("售后申请不能为空");
                                }else if (returnReason.length() > 120){
                                    showToast("输入字数不能超过120个字！");
                                }else {
                                    returnGoods(listOrder.get(position).id, returnReason);
                                    dialog.dismiss();
                                }

                            }
                        });
                    } else if (orderStatuds.equals("5")) {
                    }
                }
            });
            //当前订单的商品数据
            listGoods = new ArrayList<>();
            // The row's goods are copied into a new list, so each nested adapter owns its own list
            // and rebinding a row does not change another row's list.
            listGoods.addAll(listOrder.get(position).orderInfoList);
            // A new ItemAdapter is made on every bind, so the nested list always shows the goods
            // of the order now in this row.
            ItemListView.setAdapter(new ItemAdapter(listGoods));//设置适配器，每个订单一个
            // Disabling the nested list keeps it from taking touches.
            ItemListView.setEnabled(false);//无法点击

            return convertView;
        }
    };


    /**
     * 订单中商品的adapter
     */
    private class ItemAdapter extends BaseAdapter {
        /**
         * Fixed at construction; the adapter never changes it.
         */
        private final ArrayList<MyOrderDetailBean> listGoods;

        ItemAdapter(ArrayList<MyOrderDetailBean> listGoods) {
            this.listGoods = listGoods;
        }

        @Override
        public int getCount() {
            return listGoods.size();
        }

        @Override
        public Object getItem(int position) {
            // Unlike the order adapter, this one returns the real item, and it uses the position
            // as its id.
            return listGoods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reused rows skip inflation; name, count and image are rebound every time.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_listview_item_my_order, null);
            }
            ImageView ImageViewGoods = (ImageView) convertView.findViewById(R.id.my_order_fragment_list_item_list_img);//商品图片
            TextView GoodsName = (TextView) convertView.findViewById(R.id.my_order_fragment_list_item_list_goods_name);//商品名字
            TextView GoodsNumber = (TextView) convertView.findViewById(R.id.my_order_fragment_list_item_list_goods_number);//商品件数

            GoodsName.setText(listGoods.get(position).productName);

            // Shown as "x" followed by the count, for example "x3".
            GoodsNumber.setText("x" + listGoods.get(position).count);
            // The image address is a fixed base address followed by productPath; the default icon
            // is shown while loading and if loading fails.
            PicassoFactory.createPicasso(getActivity()).load("http://www.mall.example/" + listGoods.get(position).productPath)
                    .placeholder(R.mipmap.icon_default)
                    .error(R.mipmap.icon_default)
                    .into(ImageViewGoods);
            return convertView;
        }
    }

    /**
     * Created when the fragment is constructed, so it posts to the looper of that thread.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Ends the pull-to-refresh indicator. The refresh listeners post this at once, so it
            // runs without waiting for the request to return.
            ListViewOrder.onRefreshComplete();
        }
    };

    @Override
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root.
        return inflater.inflate(R.layout.fragment_my_order_dfk, null);
    }

    @Override
    protected void findViews(View view) {
        // Must run before init and addListeners, which both use this view.
        ListViewOrder = (PullToRefreshListView) view.findViewById(R.id.my_order_fragment_list);
    }

    @Override
    protected void init() {
        // BOTH enables pull-down refresh and pull-up paging, which reach onPullDownToRefresh and
        // onPullUpToRefresh.
        ListViewOrder.setMode(PullToRefreshBase.Mode.BOTH);
        // init expects an arguments bundle holding a String under "OrderType"; OrderTypeSt keeps
        // it for every later reload.
        OrderTypeSt = (String) getArguments().get("OrderType");
        // onResume calls getType too, so the list is requested both here and when the fragment
        // resumes.
        getType(OrderTypeSt);

    }

    //判断是哪一个页面传过来的标志
    private void getType(String pageType) {
        //全部订单
        if (pageType.equals("0")) {
            // Page "0" (all orders) sends an empty status, so the server filter is not narrowed to
            // one status.
            getMessage("");
        }
        //待付款订单
        else if (pageType.equals("1")) {
            // Page "1" maps to server status "0"; pages "2" and "3" pass through unchanged. Any
            // other page value sends no request.
            getMessage("0");
        }
        //待收货订单
        else if (pageType.equals("2")) {
            getMessage("2");
        }
        //待评价订单
        else if (pageType.equals("3")) {
            getMessage("3");
        }
    }

    //获取订单列表
    private <T> void getMessage(String orderType) {
        // The user id is read from the "user_info" preferences, and an empty string is sent if
        // none is stored.
        String userID = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("UserId", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("usersId", userID);
        params.put("status", orderType);
        // The page number is sent as text, for example "2" after one pull-up.
        params.put("pageNum", pageNumber + "");

        // The order list is posted as form parameters; the response body's data.list holds the
        // orders for the requested page.
        ApiClient.getCustomApiClient(MyOrderBean.class).customPostMethod("xtys/service/orders/findByUsersId", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData tBaseData, Response response) {
                // Only status "0" counts as success; any other status shows the server's msg, and
                // a null body does nothing.
                if (tBaseData != null && "0".equals(tBaseData.status)) {
                    // Append path, used by paging and by the reload after a refresh or change;
                    // those reloads empty listOrder first, so the result is just the new first
                    // page.
                    if (addMoreData == 1) {
                        listOrder.addAll(tBaseData.data.list);
                        orderAdapter.notifyDataSetChanged();
                        // The flag is reset so a later load that does not set it replaces the list
                        // instead of appending.
                        addMoreData = 0;
                    } else {
                        // Replace path, used by the first load and by onResume: a new list is
                        // filled, and the adapter is reattached to redraw from the top.
                        listOrder = new ArrayList<>();
                        listOrder.addAll(tBaseData.data.list);
                        ListViewOrder.setAdapter(orderAdapter);//设置适配器
                    }
                    Log.e("订单", listOrder.toString());
                } else if (tBaseData != null) {
                    showToast(tBaseData.msg);
                }
            }

            // A network failure is ignored, so the list keeps what it already shows.
            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    protected void addListeners() {
        // Registers this fragment for both pull directions enabled in init.
        ListViewOrder.setOnRefreshListener(this);
    }

    //提交售后申请
    private <T> void returnGoods(String orderId, String reason) {
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("reason", reason);
        // Posts the order id and the reason; on success the order list is reloaded from page 1
        // through getType.
        ApiClient.getCustomApiClient(BaseData.class).customPostMethod("xtys/service/common/addBackgoods", params,

                new Callback<BaseData<T>>() {
                    @Override
                    public void success(BaseData<T> tBaseData, Response response) {
                        if (tBaseData != null && "0".equals(tBaseData.status)) {
                            showToast("售后申请已提交，请及时与客服人员取得联系！");
                            // Clearing and notifying first empties the screen, and addMoreData = 1
                            // makes the reload append to that empty list.
                            listOrder = new ArrayList<>();
                            orderAdapter.notifyDataSetChanged();
                            addMoreData = 1;
                            pageNumber = 1;
                            getType(OrderTypeSt);
                        } else if (tBaseData != null) {
                            showToast(tBaseData.msg);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
    }

    //取消订单
    private void cencelOrder(final String orderId,final String orederType) {
        // The cancel request is sent only when the confirm button of the dialog is pressed.
        FastDialogUtils.getInstance().createCustomDialog(getActivity(),
                "是否确认取消订单？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cencleOrOkOrderUrl(orderId, orederType);
                    }
                });
    }

    /**
     * 立即付款
     */
    private void payMoney(String orderNum) {
        // The payment screen receives the amount from realpay and the order number in a bundle.
        Intent intent = new Intent(getActivity(), OrderPayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("realpay", realpay);
        bundle.putString("orderNum", orderNum);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    //查看物流
    private void checkLogistics(String orderId) {
        // The logistics screen gets the order's id under the key "id".
        startActivity(new Intent().setClass(getActivity(), LogisticsMessageActivity.class).putExtra("id", orderId));
    }

    //确认收货
    private void goodsOk(final String orderId,final String orederType) {
        // Confirming receipt shares the update request with cancelling; only the posted status
        // differs ("3" here, "5" for cancel).
        FastDialogUtils.getInstance().createCustomDialog(getActivity(),
                "是否确认收货？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cencleOrOkOrderUrl(orderId, orederType);
                    }
                });
    }

    private void toComment(String orderId) {
        // The goods screen receives the order id under "orderId".
        Intent intent = new Intent(getActivity(), OrderGoodsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * 删除订单
     *
     */
    private void deleteOrder(final String orderId) {
        // Deletion is sent only after the user confirms in the dialog.
        FastDialogUtils.getInstance().createCustomDialog(getActivity(),
                "是否删除订单？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteOrderUrl(orderId);
                    }
                });
    }

    /**
     * 提交确认收货、取消订单
     */
    private <T> void cencleOrOkOrderUrl(String orderId,String orederType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", orderId);
        params.put("status", orederType);
        // Sends the order id and the new status code; after a success the list is emptied and
        // reloaded from page 1 with the same filter.
        ApiClient.getCustomApiClient(BaseData.class).customPostMethod("xtys/service/orders/update", params,
                new Callback<BaseData<T>>() {
                    @Override
                    public void success(BaseData<T> tBaseData, Response response) {
                        // A non-success status shows the server message and leaves the list as it
                        // is.
                        if (tBaseData != null && "0".equals(tBaseData.status)) {
                            listOrder = new ArrayList<>();
                            orderAdapter.notifyDataSetChanged();
                            addMoreData = 1;
                            pageNumber = 1;
                            getType(OrderTypeSt);
                        } else if (tBaseData != null) {
                            showToast(tBaseData.msg);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
    }

    /**
     * 确认删除订单
     *
     */
    private <T> void deleteOrderUrl(String orderId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", orderId);
        // Posts only the order id; on success it shows a toast and reloads page 1 as the other
        // changes do.
        ApiClient.getCustomApiClient(BaseData.class).customPostMethod("xtys/service/orders/del", params,
                new Callback<BaseData<T>>() {
                    @Override
                    public void success(BaseData<T> tBaseData, Response response) {
                        if (tBaseData != null && "0".equals(tBaseData.status)) {
                            showToast("已删除");
                            listOrder = new ArrayList<>();
                            orderAdapter.notifyDataSetChanged();
                            addMoreData = 1;
                            pageNumber = 1;
                            getType(OrderTypeSt);
                        } else if (tBaseData != null) {
                            showToast(tBaseData.msg);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
    }

    //订单列表下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down empties the list, then reloads page 1 into it through the append path.
        listOrder = new ArrayList<>();
        orderAdapter.notifyDataSetChanged();
        addMoreData = 1;
        pageNumber = 1;
        getType(OrderTypeSt);
        // The indicator is closed through the handler right away, not when the response arrives.
        handler.post(runnable);
    }

    //订单列表加载更多
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up keeps the rows already shown and appends the next page; for example, page 1
        // becomes 2.
        addMoreData = 1;
        pageNumber += 1;
        getType(OrderTypeSt);
        handler.post(runnable);
    }

    /**
     * 刷新页面
     */
    @Override
    public void onResume() {
        // Every resume, including the first one after init, reloads page 1 with the replace path,
        // so returning from the pay, review or logistics screens shows fresh data.
        super.onResume();
        listOrder = new ArrayList<>();
        orderAdapter.notifyDataSetChanged();
        addMoreData = 0;
        pageNumber = 1;
        getType(OrderTypeSt);
    }
}
