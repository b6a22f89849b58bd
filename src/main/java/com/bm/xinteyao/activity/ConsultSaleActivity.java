/*
 * Shows the logged-in user's message thread with the service side and lets the user post new
 * messages to it. init reads the user id from the "user_info" preferences and the "type" extra,
 * which only picks the title, then loads the thread with getData. Sending goes through sendData,
 * which on success clears the input and calls getData again; a pull-down also calls getData. Each
 * load refills list_message, the same list instance the adapter was built on, so
 * notifyDataSetChanged is enough to redraw it.
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.bm.xinteyao.R;
import com.bm.xinteyao.adapter.ConsultSaleAdapter;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.MessageBean;
import com.bm.xinteyao.utils.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 客服咨询
 */

public class ConsultSaleActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView list_view_message;
    private Button btnSend;
    private EditText et_content;
    /**
     * Shared with consultSaleAdapter by reference, so it is cleared and refilled in place rather
     * than replaced, which keeps the adapter pointing at the live data.
     */
    private List<MessageBean> list_message;
    private ConsultSaleAdapter consultSaleAdapter;
    private String userID;
    /**
     * Only read in init: 1 and 4 give the consulting title, 2 and 3 the pharmacist title, and 0 or
     * any other value, such as 5, falls through to the after-sale title.
     */
    private int type=0;//0售后退货，1/4客服咨询，2/3药师服务

    @Override
    public int inflateContentView() {
        return R.layout.activity_consult_sale;
    }

    @Override
    public void findViews() {
        list_view_message = (PullToRefreshListView) findViewById(R.id.list_view_message);
        btnSend = (Button) findViewById(R.id.btnSend);
        et_content = (EditText) findViewById(R.id.et_content);

    }

    @Override
    public void init() {
        // Falls back to an empty string when no UserId is stored, and that value is still sent as
        // usersId.
        userID = this.getSharedPreferences("user_info", MODE_PRIVATE).getString("UserId", "");

        Intent intent=getIntent();
        type = intent.getIntExtra("type",0);
        if(type==1){
            setTitleText("客服咨询");
        }else if(type==2){
            setTitleText("药师服务");
        }else if(type==3){
            setTitleText("药师服务");
        }else if(type==4){
            setTitleText("客服咨询");
        }else{
            setTitleText("售后/退货");
        }

        list_message = new ArrayList<>();
        // The load starts before the adapter exists, yet its success callback uses
        // consultSaleAdapter, so this order relies on the response arriving after the next line
        // has run.
        getData();
        consultSaleAdapter = new ConsultSaleAdapter(this, list_message);
        list_view_message.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        list_view_message.setAdapter(consultSaleAdapter);
    }

    @Override
    public void addListeners() {
        list_view_message.setOnRefreshListener(this);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Tools.isNull(et_content.getText().toString())){
                    Toast.makeText(ConsultSaleActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
                }else{
                    sendData();
                }

            }
        });
    }

    private <T> void getData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("usersId", userID);

        ApiClient.getCustomApiClient(MessageBean.class).customPostMethod("xtys/service/guestbook/findByUsersId", params, new Callback<BaseData<T>>() {

            @Override
            public void success(BaseData baseData, Response response) {
                // Status "0" marks success; for any other status or a null body the shown list is
                // left untouched.
                if (baseData != null && baseData.status.equals("0")) {
                    // Clearing first makes each reload replace the thread instead of appending a
                    // second copy of it.
                    list_message.clear();
                    if (baseData.data.page != null) {
                    }
                    if(baseData.data.list!=null&&baseData.data.list.size()>0){
                        list_message.addAll(baseData.data.list);
                        consultSaleAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }

    private <T> void sendData() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("usersId", userID);
        params.put("content", et_content.getText().toString());

        ApiClient.getCustomApiClient(null).customPostMethod("xtys/service/guestbook/add", params, new Callback<BaseData<T>>() {

            @Override
            public void success(BaseData baseData, Response response) {
                if (baseData != null && baseData.status.equals("0")) {
                    // The whole thread is fetched again rather than adding the sent text locally,
                    // so the list shows the server's stored copy.
                    getData();
                    // The input is cleared only here, so text from a rejected send stays in the
                    // box.
                    et_content.setText("");
                    Log.e("----添加留言------","成功");
                } else {
                    // A rejection is shown only when the server returned a message text; otherwise
                    // nothing is shown.
                    if(baseData!=null&&baseData.msg!=null)
                        Toast.makeText(ConsultSaleActivity.this, baseData.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    private Handler handler = new Handler();

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            list_view_message.onRefreshComplete();
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The runnable is posted, so the indicator closes on a later turn of the main loop, right
        // after this callback and before getData's response arrives.
        handler.post(runnable);
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up loads nothing; it only closes the indicator.
        handler.post(runnable);
    }
}
