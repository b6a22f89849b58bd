/*
 * Lists the user's browsing footprints in a pull-to-refresh grid, fetched one page at a time using
 * the user id stored in the "user_info" preferences. getMessage appends each successful page to
 * list1, attaches the adapter on the first success and only notifies it on later ones. Pulling
 * down clears the list and reloads page 1, while pulling up asks for the next page. The right
 * title-bar button posts a delete request and, on success, empties the list. footPrint records
 * whether there is nothing to clear, and both the load and the delete callbacks can set it.
 */
package com.bm.xinteyao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.MyFootprintBean;
import com.bm.xinteyao.picasso.PicassoFactory;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Describe:我的足迹
 */
public class MyFootprintActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<GridView> {
    private PullToRefreshGridView gvMyFootprint;
    private TextView tvRightBar;

    /**
     * 1-based page number sent as pageNum. It is incremented before a load-more request and
     * decremented again if that request fails, so a retry asks for the same page.
     */
    private int pageNumber = 1;//当前页数
    /**
     * Rows bound by adapterMyFootPrint. Refresh and delete replace it with a new list, which works
     * because the adapter reads this field on every call.
     */
    private ArrayList<MyFootprintBean> list1 = new ArrayList<>();
    /**
     * 0 until the first successful load attaches the adapter, then 1 so later loads only notify
     * it.
     */
    private int type = 0;//判断适配器

    /**
     * Set to 1 once the list is found empty or has been cleared. Nothing in this class sets it
     * back to 0, so after that the button only shows a toast.
     */
    private int footPrint = 0;//0 没有点击清除标识

    @Override
    public int inflateContentView() {
        return R.layout.activity_my_footprint;
    }

    @Override
    public void findViews() {
        tvRightBar = (TextView) findViewById(R.id.tv_right_operate);
        gvMyFootprint = (PullToRefreshGridView) findViewById(R.id.my_footprint_grid);
    }

    @Override
    public void init() {
        setTitleText("我的足迹");
        setRightOperateText("清除足迹");
        // BOTH enables pull-down refresh and pull-up load-more, which are handled by the two
        // OnRefreshListener2 callbacks below.
        gvMyFootprint.setMode(PullToRefreshBase.Mode.BOTH);
        getMessage();
    }

    @Override
    public void addListeners() {
        tvRightBar.setOnClickListener(viewListener);
        gvMyFootprint.setOnRefreshListener(this);
    }

    View.OnClickListener viewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_right_operate:
                    // Sends the delete request only while records may exist; otherwise it tells
                    // the user there is no history.
                    if (footPrint == 0) {
                        deletdFootprint();
                    } else {
                        showToast("你没有浏览记录");
                    }
                    break;
            }
        }
    };


    BaseAdapter adapterMyFootPrint = new BaseAdapter() {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when the grid offers no recycled view. All fields are rebound
            // every time because a recycled row still shows an earlier item.
            if (convertView == null)
                convertView = View.inflate(parent.getContext(), R.layout.item_my_footprint, null);
            ImageView ivImg = (ImageView) convertView.findViewById(R.id.my_footprint_img);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.my_footprint_title);
            TextView tvPrice = (TextView) convertView.findViewById(R.id.my_footprint_price);
            tvTitle.setText(list1.get(position).name);
            tvPrice.setText("￥" + list1.get(position).price);
            // The image path from the bean is appended to a fixed server base address, and the
            // default icon is used both while loading and on failure.
            PicassoFactory
                    .createPicasso(MyFootprintActivity.this)
                    .load("http://www.shop.example/" + list1.get(position).mainImg)
                    .placeholder(R.mipmap.icon_default)
                    .error(R.mipmap.icon_default).into(ivImg);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the goods detail screen, passing this item's id under the extra key
                    // "id".
                    startActivity(new Intent().setClass(MyFootprintActivity.this, GoodsDetailsActivity.class).putExtra("id", list1.get(position).id));
                }
            });
            return convertView;
        }
    };

    /**
     * 获取我的足迹信息
     */
    private <T> void getMessage() {
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // If no user id has been saved, an empty string is sent as usersId.
        String userID = sp.getString("UserId", "");
        mDialogHelper.startProgressDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("usersId", userID);
        map.put("pageNum", pageNumber + "");
        ApiClient.getCustomApiClient(MyFootprintBean.class).customPostMethod("xtys/service/footprints/findByUsersId", map, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData tBaseData, Response response) {
                mDialogHelper.stopProgressDialog();
                // Status "0" means success; other statuses show the server message, and a null
                // body is ignored.
                if (tBaseData != null && "0".equals(tBaseData.status)) {
                    list1.addAll(tBaseData.data.list);
                    // An empty list after appending means the user has no footprints at all, so
                    // the clear button is relabelled and blocked through footPrint.
                    if (list1.size() == 0) {
                        setRightOperateText("足迹已清除");
                        footPrint = 1;
                    }
                    if (type == 0) {
                        gvMyFootprint.setAdapter(adapterMyFootPrint);
                        type = 1;
                    } else if (type == 1) {
                        adapterMyFootPrint.notifyDataSetChanged();
                    }
                } else if (tBaseData != null) {
                    showToast(tBaseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mDialogHelper.stopProgressDialog();
                // Undoes the increment made by onPullUpToRefresh, so the next pull-up requests the
                // same page again.
                pageNumber--;
            }
        });
    }

    /**
     * 清除足迹
     */
    private <T> void deletdFootprint() {
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String userID = sp.getString("UserId", "");
        HashMap<String, String> map = new HashMap<>();
        map.put("usersId", userID);
        // This request shows no progress dialog, and a failed request changes nothing on screen.
        ApiClient.getCustomApiClient(BaseData.class).customPostMethod("xtys/service/footprints/del", map, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> tBaseData, Response response) {
                if (tBaseData != null && "0".equals(tBaseData.status)) {
                    showToast("足迹已清空");
                    setRightOperateText("足迹已清除");
                    footPrint = 1;
                    // Swapping in an empty list and notifying clears the grid without fetching
                    // from the server again.
                    list1 = new ArrayList<>();
                    adapterMyFootPrint.notifyDataSetChanged();
                } else if (tBaseData != null) {
                    showToast(tBaseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Clearing the list before reloading keeps page 1 from being appended after the old rows.
        list1 = new ArrayList<>();
        adapterMyFootPrint.notifyDataSetChanged();
        pageNumber = 1;
        getMessage();
        // Posting onRefreshComplete closes the pull indicator on the next main-thread turn,
        // without waiting for the request; its result arrives later through the callback.
        handler.post(runnable);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        pageNumber++;
        getMessage();
        handler.post(runnable);
    }

    /**
     * This Handler is created with the activity on the main thread, so the posted runnable updates
     * the grid on that thread.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // 调用该方法结束刷新
            gvMyFootprint.onRefreshComplete();
        }
    };
}
