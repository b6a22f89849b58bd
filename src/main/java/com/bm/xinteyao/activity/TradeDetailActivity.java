/*
 * Shows the logged-in user's purchase history as a paged pull-to-refresh list. Each row has the
 * buy time, product name, quantity and a product image, and opens GoodsDetailsActivity when
 * tapped. getMessage posts the user id and page number and appends each successful page to list1,
 * which the anonymous adapter reads. The refresh handlers move pageNumber and reset list1, while
 * type records whether the adapter has been attached yet.
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.bm.xinteyao.bean.TradeDetailBean;
import com.bm.xinteyao.picasso.PicassoFactory;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 交易详情
 * <p/>
 */
public class TradeDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView listViewTradeDetail;
    /**
     * Rows rendered by the adapter. Pull-down replaces it with a new empty list instead of
     * clearing it in place.
     */
    private ArrayList<TradeDetailBean> list1 = new ArrayList<TradeDetailBean>();
    /**
     * 1-based page number sent as pageNum. Pull-up raises it and failure lowers it again.
     */
    private int pageNumber = 1;
    /**
     * 0 before the first successful load, then 1. It selects between attaching the adapter and
     * notifying it.
     */
    private int type = 0;


    BaseAdapter adapterTradeDetail = new BaseAdapter() {

        @Override
        public int getCount() {
            return list1.size();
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
            // A recycled row keeps its views, but its text, image and click listener are all set
            // again below for the new position.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_trad_detail_list, null);
            }

            TextView tvTime = (TextView) convertView.findViewById(R.id.trade_detail_list_time);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.trade_detail_list_title);
            TextView tvNumber = (TextView) convertView.findViewById(R.id.trade_detail_list_number);
            ImageView ivImg = (ImageView) convertView.findViewById(R.id.trade_detail_list_img);

            tvTime.setText("购买时间：" + list1.get(position).createTime);
            tvTitle.setText(list1.get(position).name);
            // Quantity is shown with an "x" prefix, so productNum 3 reads "x3".
            tvNumber.setText("x" + list1.get(position).productNum);
            // mainImg is a path relative to the server root. The default icon is shown while
            // loading and if the load fails.
            PicassoFactory.createPicasso(TradeDetailActivity.this)
                    .load("http://www.app-server.example/" + list1.get(position).mainImg)
                    .placeholder(R.mipmap.icon_default)
                    .error(R.mipmap.icon_default)
                    .into(ivImg);
            // A new listener is set on each bind, so a recycled row opens the product of its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the record's id under "id" to the detail screen.
                    startActivity(new Intent().setClass(TradeDetailActivity.this, GoodsDetailsActivity.class)
                            .putExtra("id",list1.get(position).id));
                }
            });

            return convertView;
        }
    };

    private Handler handler = new Handler();

    /**
     * Closes the pull header on the next main-loop turn, independent of when the response arrives.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            listViewTradeDetail.onRefreshComplete();
        }
    };

    @Override
    public int inflateContentView() {
        return R.layout.activity_trade_detail;
    }

    @Override
    public void findViews() {
        listViewTradeDetail = (PullToRefreshListView) findViewById(R.id.trade_detail_list);
    }

    @Override
    public void init() {
        setTitleText("用药明细");

        // Enables both pull directions so that pull-down and pull-up each trigger their own
        // handler.
        listViewTradeDetail.setMode(PullToRefreshBase.Mode.BOTH);
        getMessage();

    }

    @Override
    public void addListeners() {
        listViewTradeDetail.setOnRefreshListener(this);
    }


    /**
     * 获取交易详情
     */
    private <T> void getMessage() {
        SharedPreferences preferences = getSharedPreferences(
                "user_info", MODE_PRIVATE);
        // An empty id is sent when no "UserId" has been saved.
        String userID = preferences.getString("UserId", "");
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("usersId", userID);
        // Only the user id and page number are sent; the page size is left to the server.
        params.put("pageNum", pageNumber + "");


        ApiClient.getCustomApiClient(TradeDetailBean.class)
                .customPostMethod("xtys/service/tradeinfo/findByUsersId", params,
                        new Callback<BaseData<T>>() {
                            @Override
                            public void success(BaseData tBaseData, Response response) {
                                mDialogHelper.stopProgressDialog();
                                // Status "0" appends the returned page. Another status shows the
                                // server message as a toast, and a null body leaves the list
                                // unchanged.
                                if (tBaseData != null && "0".equals(tBaseData.status)) {
                                    list1.addAll(tBaseData.data.list);
                                    // The first success attaches the adapter, because setAdapter
                                    // is not called anywhere earlier.
                                    if (type == 0){
                                        listViewTradeDetail.setAdapter(adapterTradeDetail);
                                        type = 1;
                                    } else if (type == 1){
                                        adapterTradeDetail.notifyDataSetChanged();
                                    }
                                } else if (tBaseData != null) {
                                    showToast(tBaseData.msg);
                                }

                            }

                            @Override
                            public void failure(RetrofitError error) {
                                mDialogHelper.stopProgressDialog();
                                // Returns pageNumber to the last page that loaded, so the next
                                // pull-up retries the failed page.
                                pageNumber--;


                            }
                        }
                );
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        //刷新加载
        list1 = new ArrayList<TradeDetailBean>();
        // Shows the emptied list right away while page 1 is requested again.
        adapterTradeDetail.notifyDataSetChanged();
        pageNumber = 1;
        getMessage();

        handler.post(runnable);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Advances to the next page; if the request fails, the callback reverts this step.
        pageNumber += 1;
        getMessage();

        handler.post(runnable);
    }
}
