/*
 * Consultation screen. The two underlined phone texts open a confirm dialog whose button launches
 * the dialer with the number. The two panels open ServiceActivity or DiagnosisActivity only when
 * the stored flag "isLoding" equals "true"; otherwise they toast and open LodingInActivity with
 * type "1". getToken posts the current usersId and the panel type to customerService and shows the
 * server message on a non-"0" status.
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.SysUserBean;
import com.bm.xinteyao.bean.UserBean;
import com.bm.xinteyao.utils.FastDialogUtils;
import com.bm.xinteyao.utils.Tools;

import java.util.HashMap;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 咨询
 */

public class ConsultActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rlayout_before_sale;
    private RelativeLayout rlayout_after_sale;
    /**
     * "0" for the pre-sale panel and "1" for the after-sale panel; set on each panel tap and sent
     * by getToken.
     */
    private String type;

    private LocalBroadcastManager broadcastManager;
    public static final String ACTION_NAME = "com.example.corn";
    private SysUserBean sysUserBean;
    private String uuid;

    @Override
    public int inflateContentView() {
        return R.layout.activity_consult;
    }

    @Override
    public void findViews() {
        rlayout_before_sale = (RelativeLayout) findViewById(R.id.rlayout_before_sale);//售前专家
        rlayout_after_sale = (RelativeLayout) findViewById(R.id.rlayout_after_sale);//售后保障
        tv_order_line = (TextView) findViewById(R.id.tv_order_line);
        tv_service_line = (TextView) findViewById(R.id.tv_service_line);
    }

    private String usersId = "";
    private UserBean userBean = new UserBean();

    @Override
    public void init() {
        setTitleText("咨询");
        userBean = Tools.getUserBean(getApplicationContext());
        // Falls back to an empty id when no user is stored.
        usersId = userBean == null ? "" : userBean.id;
        // setFlags replaces every paint flag with the underline alone, so anti-aliasing has to be
        // set again on the next line.
        tv_order_line.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_order_line.getPaint().setAntiAlias(true);
        tv_service_line.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_service_line.getPaint().setAntiAlias(true);
    }

    @Override
    public void addListeners() {
        tv_order_line.setOnClickListener(this);
        tv_service_line.setOnClickListener(this);
        rlayout_before_sale.setOnClickListener(this);
        rlayout_after_sale.setOnClickListener(this);
    }

    private TextView tv_order_line;
    private TextView tv_service_line;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_service_line:
                // Nothing is dialed until the dialog's own button is pressed.
                FastDialogUtils.getInstance().createCustomDialog(ConsultActivity.this, "确认拨打4000000000吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String number = "4000000000";
                        Intent intent = new Intent();
                        intent.setData(Uri.parse("tel:" + number));
                        // ACTION_DIAL opens the dialer with the number filled in and leaves
                        // placing the call to the user.
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });

                break;
            case R.id.tv_order_line:
                FastDialogUtils.getInstance().createCustomDialog(ConsultActivity.this, "确认拨打4000000000吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String number = "4000000000";
                        Intent intent = new Intent();
                        intent.setData(Uri.parse("tel:" + number));
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.rlayout_before_sale://售前专家
                type = "0";
                // The return value is discarded; the check on the next line reads the key again.
                Tools.getShareByKey(getApplicationContext(), "isLoding");
                // Only the exact string "true" counts as logged in.
                if (Tools.getShareByKey(getApplicationContext(), "isLoding").equals("true")) {
                    startActivity(new Intent().setClass(getApplicationContext(), ServiceActivity.class));

                } else {
                    showToast("请先登录");
                    // Type "1" is the extra LodingInActivity receives from both panels.
                    startActivity(new Intent().setClass(getApplicationContext(), LodingInActivity.class).putExtra("type", "1"));
                }
                break;
            case R.id.rlayout_after_sale://售后保障
                type = "1";
                if (Tools.getShareByKey(getApplicationContext(), "isLoding").equals("true")) {
                    startActivity(new Intent().setClass(getApplicationContext(), DoctorActivity.class));

                } else {
                    showToast("请先登录");
                    startActivity(new Intent().setClass(getApplicationContext(), LodingInActivity.class).putExtra("type", "1"));
                }
                break;
        }
    }

    private <T> void getToken() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("usersId", usersId);
        params.put("type", type);
        ApiClient.getCustomApiClient(null)
                .customPostMethod("xtys/service/guestbook/customerService", params, new retrofit.Callback<BaseData<T>>() {

                    @Override
                    public void success(BaseData<T> baseBeanBaseData, Response response) {
                        // Shows msg only when a response arrives with a status other than "0";
                        // success and a null response change nothing.
                        if (baseBeanBaseData != null && !"0".equals(baseBeanBaseData.status)) {
                            showToast(baseBeanBaseData.msg);
                            return;
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
    }


}
