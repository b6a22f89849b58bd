/*
 * Shows the logged-in user's sign-in records as a paged pull-to-refresh list: pull-up loads the
 * next page and pull-down starts again from page 1. getMessage reads the user id from the
 * "user_info" preferences, posts the page request and appends each successful result to list1,
 * which the anonymous adapter renders. pageNumber, type and list1 are shared by the request
 * callback and both refresh handlers. The adapter is attached to the list only after the first
 * successful response.
 */
package com.bm.xinteyao.activity;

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
import com.bm.xinteyao.bean.SignInRecordBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 签到记录
 * <p/>
 */
public class SignInRecordActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView listViewSignInRecord;
    /**
     * Backing store for the adapter. The adapter reads this field on every call, so replacing it
     * on pull-down takes effect at once.
     */
    private ArrayList<SignInRecordBean> list1 = new ArrayList<SignInRecordBean>();

    /**
     * 1-based page index sent as pageNum. Pull-up raises it before the request, and failure lowers
     * it again.
     */
    private int pageNumber = 1;
    /**
     * 0 until the first successful response attaches the adapter, then 1 so that later responses
     * only notify.
     */
    private int type = 0;


    BaseAdapter adapterSignInRecord = new BaseAdapter() {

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
            // Recycled rows are reused as they are, so both views are looked up and set again on
            // every bind.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_sign_in_record, null);
            }
            TextView tvTime = (TextView) convertView.findViewById(R.id.sign_in_record_tv_time);
            ImageView ivStatuds = (ImageView) convertView.findViewById(R.id.sign_in_record_iv_statuds);


            // ModelName is shown as the row's time text and is also sent back as startTime when
            // later pages are requested.
            tvTime.setText(list1.get(position).ModelName);
            // "1" selects the signed-in icon and "0" the not-signed icon.
            if (list1.get(position).isRegistration.equals("1")) {
                ivStatuds.setImageDrawable(getResources().getDrawable(R.mipmap.sign_in_record_ok));
            } else if (list1.get(position).isRegistration.equals("0")) {
                ivStatuds.setImageDrawable(getResources().getDrawable(R.mipmap.sign_in_record_no));
            }

            return convertView;
        }
    };

    private Handler handler = new Handler();

    /**
     * Posted after every pull to close the refresh header. It runs on the next main-loop turn,
     * without waiting for the request to finish.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            listViewSignInRecord.onRefreshComplete();
        }
    };


    @Override
    public int inflateContentView() {
        return R.layout.activity_sign_in_record;
    }

    @Override
    public void findViews() {
        listViewSignInRecord = (PullToRefreshListView) findViewById(R.id.sign_in_record_list);
    }

    @Override
    public void init() {
        setTitleText("签到记录");
        // BOTH enables pull-down as well as pull-up, so both OnRefreshListener2 callbacks fire.
        listViewSignInRecord.setMode(PullToRefreshBase.Mode.BOTH);
        getMessage();
    }

    @Override
    public void addListeners() {
        listViewSignInRecord.setOnRefreshListener(this);
    }

    /**
     * 获取签到记录
     */
    private <T> void getMessage() {
        SharedPreferences preferences = getSharedPreferences(
                "user_info", MODE_PRIVATE);
        // Falls back to an empty id when nothing is stored under "UserId".
        String userID = preferences.getString("UserId", "");
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("usersId", userID);
        params.put("pageNum", pageNumber + "");
        params.put("pageSize", "20");
        // From page 2 on, the last loaded record anchors the query. For example, after page 1
        // returns 20 rows, a pull-up sends pageNum=2, pageSize=20 and
        // startTime=list1.get(19).ModelName.
        if (pageNumber > 1 && !list1.isEmpty()){
            params.put("startTime", list1.get(list1.size() - 1).ModelName);
        }

        ApiClient.getCustomApiClient(SignInRecordBean.class)
                .customPostMethod("xtys/service/registration/findByUsersId", params,
                        new Callback<BaseData<T>>() {
                            @Override
                            public void success(BaseData tBaseData, Response response) {
                                mDialogHelper.stopProgressDialog();
                                // Status "0" means success. Any other status shows the server's
                                // msg, and a null body only closes the dialog.
                                if (tBaseData != null && "0".equals(tBaseData.status)) {
                                    // Appends rather than replaces, so pages accumulate until a
                                    // pull-down swaps in a new list.
                                    list1.addAll(tBaseData.data.list);
                                    if (type == 0){
                                        listViewSignInRecord.setAdapter(adapterSignInRecord);
                                        type = 1;
                                    } else if (type == 1){
                                        adapterSignInRecord.notifyDataSetChanged();
                                    }

                                } else if (tBaseData != null) {
                                    showToast(tBaseData.msg);
                                }


                            }

                            @Override
                            public void failure(RetrofitError error) {
                                mDialogHelper.stopProgressDialog();
                                // Undoes the pull-up increment so that the next pull-up asks for
                                // the same page. After a failed first load the value drops to 0,
                                // and the next pull-up requests page 1.
                                pageNumber--;
                            }
                        }
                );
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        //刷新加载
        list1 = new ArrayList<SignInRecordBean>();
        // Redraws the list as empty before the page-1 response arrives.
        adapterSignInRecord.notifyDataSetChanged();
        pageNumber = 1;
        getMessage();

        handler.post(runnable);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        pageNumber += 1;
        getMessage();

        handler.post(runnable);
    }
}
