/*
 * Shows the user's points: a total fetched once from the user-info service, and a pull-to-refresh
 * list of point records loaded one page at a time. init starts both requests together; they are
 * independent and each writes only its own view. getMessage appends every successful page to
 * list1, attaching the adapter the first time and only notifying it afterwards. Pulling down
 * resets to page 1 with an empty list, and pulling up requests the next page. The title-bar button
 * opens the points rule screen.
 */
package com.bm.xinteyao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.MyIntegralBean;
import com.bm.xinteyao.bean.PersonCenterMessageBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Describe:我的积分
 */
public class MyIntegralActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView listViewIntegral;
    private TextView tvAllIntegral;
    private TextView tvRightBar;

    /**
     * Point records bound by adapterIntegral. Pull-down refresh replaces this with a new empty
     * list, which the adapter sees because it reads the field on every call.
     */
    private ArrayList<MyIntegralBean> list1 = new ArrayList<>();
    /**
     * 1-based page sent as pageNum. Pull-up increments it before loading, and a failed load
     * decrements it so the same page is asked for again.
     */
    private int pageNumber = 1;//当前页数
    /**
     * 0 until the first successful page attaches the adapter, then 1 so later pages only call
     * notifyDataSetChanged.
     */
    private int type = 0;//判断适配器

    @Override
    public int inflateContentView() {
        return R.layout.activity_my_integral;
    }

    @Override
    public void findViews() {
        listViewIntegral = (PullToRefreshListView) findViewById(R.id.my_integral_list);
        tvAllIntegral = (TextView) findViewById(R.id.my_integral_all);
        tvRightBar = (TextView) findViewById(R.id.tv_right_operate);
    }

    @Override
    public void init() {
        setTitleText("我的积分");
        setRightOperateText("积分规则");
        // BOTH allows pulling down to reload and pulling up to load the next page.
        listViewIntegral.setMode(PullToRefreshBase.Mode.BOTH);
        getMessage();
        getAllScore();
    }

    @Override
    public void addListeners() {
        listViewIntegral.setOnRefreshListener(this);
        tvRightBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyIntegralActivity.this, MyIntegralRuleActivity.class));
            }
        });
    }

    /**
     * 获取我的总积分
     */
    private <T> void getAllScore() {
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // If no id is stored, an empty string is sent as usersId.
        String userID = sp.getString("UserId", "");
        HashMap<String, String> map = new HashMap<>();
        map.put("usersId", userID);
        ApiClient.getCustomApiClient(PersonCenterMessageBean.class).customPostMethod("xtys/service/usersinfo/findByUserId", map, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> tBaseData, Response response) {
                // Status "0" means success, and the total is read from the usersInfo object in
                // data; otherwise the server message is shown. A null body or a failed request
                // leaves the total unchanged.
                if (tBaseData != null && "0".equals(tBaseData.status)) {
                    PersonCenterMessageBean Bean = tBaseData.data.usersInfo;
                    tvAllIntegral.setText(Bean.score);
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
     * 获取积分信息
     */
    private <T> void getMessage() {
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String userID = sp.getString("UserId", "");
        // Only this list request shows the progress dialog, and both of its callbacks close it.
        mDialogHelper.startProgressDialog();
        HashMap<String, String> map = new HashMap<>();
        map.put("usersId", userID);
        map.put("pageNum", pageNumber + "");
        ApiClient.getCustomApiClient(MyIntegralBean.class).customPostMethod("xtys/service/integrals/findByUsersId", map, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData tBaseData, Response response) {
                mDialogHelper.stopProgressDialog();
                if (tBaseData != null && "0".equals(tBaseData.status)) {
                    list1.addAll(tBaseData.data.list);
                    // The adapter is set only after the first page arrives, so the list has no
                    // adapter until then.
                    if (type == 0) {
                        listViewIntegral.setAdapter(adapterIntegral);
                        type = 1;
                    } else if (type == 1) {
                        adapterIntegral.notifyDataSetChanged();
                    }
                } else if (tBaseData != null) {
                    showToast(tBaseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mDialogHelper.stopProgressDialog();
                // Reverses the pull-up increment so a retry requests the page that failed.
                pageNumber--;
            }
        });
    }

    BaseAdapter adapterIntegral = new BaseAdapter() {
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
            // Recycled rows are reused, and every text field is rebound because a recycled row
            // still holds an earlier record.
            if (convertView == null)
                convertView = View.inflate(parent.getContext(), R.layout.item_my_integral, null);
            TextView tvTime = (TextView) convertView.findViewById(R.id.item_my_integral_time);
            TextView tvWay = (TextView) convertView.findViewById(R.id.item_my_integral_way);
            TextView tvNumber = (TextView) convertView.findViewById(R.id.item_my_integral_number);
            // Each row shows the record's creation time, its description and its score.
            tvTime.setText(list1.get(position).createTime);
            tvWay.setText(list1.get(position).description);
            tvNumber.setText(list1.get(position).score);
            return convertView;
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Emptying the list first keeps the reloaded page 1 from being appended after the old
        // rows.
        list1 = new ArrayList<>();
        adapterIntegral.notifyDataSetChanged();
        pageNumber = 1;
        getMessage();
        // The refresh indicator closes on the next main-thread turn rather than when the response
        // arrives.
        handler.post(runnable);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Advances to the next page before requesting it; the failure callback undoes this.
        pageNumber++;
        getMessage();
        handler.post(runnable);
    }

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // 调用该方法结束刷新
            listViewIntegral.onRefreshComplete();
        }
    };

}
