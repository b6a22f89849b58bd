/*
 * Shows the profile-editing menu and sends each of its four rows to a handler by view id. The name
 * row opens a dialog and posts the new nickname for the stored user id. The password, phone and
 * other-accounts rows only start their own screens. The BaseActivity hooks supply the layout, bind
 * the views, set the title and attach the single click listener.
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;

import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.dialog.ChangeNameDialog;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChangeMessageActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout ButtonName;//名字更改
    private RelativeLayout ButtonPassword;//密码
    private RelativeLayout ButtonPhone;//手机号
    private RelativeLayout ButtonMoreZh;//更多账号
    @Override
    public int inflateContentView() {
        return R.layout.activity_change_message;
    }

    @Override
    public void findViews() {
        ButtonName = (RelativeLayout)this.findViewById(R.id.change_message_name);
        ButtonPassword = (RelativeLayout)this.findViewById(R.id.change_message_password);
        ButtonPhone = (RelativeLayout)this.findViewById(R.id.change_message_phone);
        ButtonMoreZh = (RelativeLayout)this.findViewById(R.id.change_message_more_zh);
    }

    @Override
    public void init() {
        setTitleText("编辑信息");
    }

    @Override
    public void addListeners() {
        ButtonName.setOnClickListener(this);
        ButtonPassword.setOnClickListener(this);
        ButtonPhone.setOnClickListener(this);
        ButtonMoreZh.setOnClickListener(this);
    }

    /**
     * One listener serves all four rows, and the view id picks the action.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        switch (i) {
            case R.id.change_message_name://名字修改
                // A new dialog is built on every tap, so it is never already showing here.
                final ChangeNameDialog changeNameDialog = new ChangeNameDialog(ChangeMessageActivity.this, R.style.custom_dialog_style);
                if (!changeNameDialog.isShowing()) {
                    changeNameDialog.show();
                }
                changeNameDialog.confirm(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String nick_name = changeNameDialog.getmEditText().getText().toString().trim();
                        // Both parts of this check hold only for an empty string. A one-character
                        // name falls through to the "too short" branch, so at least two characters
                        // are needed.
                        if ("".equals(nick_name)
                                && nick_name.length() <= 0) {
                            showToast("请输入姓名");
                        } else if (nick_name.length() <= 1) {
                            showToast("姓名长度过短");
                        } else {
                            // The dialog closes as soon as the request is sent, and the result
                            // appears later as a toast.
                            changeName(nick_name);
                            changeNameDialog.dismiss();
                        }

                    }
                });
                break;
            case R.id.change_message_password://密码
                startActivity(new Intent(ChangeMessageActivity.this, FindPassWordActivity.class));
                break;
            case R.id.change_message_phone://电话号码
                startActivity(new Intent(ChangeMessageActivity.this, ChangePhoneYzPhoneActivity.class));
                break;
            case R.id.change_message_more_zh://更多账号
                startActivity(new Intent(ChangeMessageActivity.this, ElseAccountActivity.class));
                break;
            default:
                break;
        }
    }
    /**
     * Reads the user id from the "user_info" preferences, with an empty string when none is
     * stored. It posts that id with the new nickname, and status "0" means success. The progress
     * dialog is stopped on both success and failure, so it cannot stay on screen.
     */
    private <T> void changeName(String name) {
        SharedPreferences sp_id = getSharedPreferences("user_info", MODE_PRIVATE);
        String userID = sp_id.getString("UserId", "");
        mDialogHelper.startProgressDialog();
        HashMap<String,String> params = new HashMap<>();
        params.put("id",userID);
        params.put("nickname",name);
        ApiClient.getCustomApiClient(BaseData.class).customPostMethod("xtys/service/users/update", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> t, Response response) {
                mDialogHelper.stopProgressDialog();
                if (t != null && "0".equals(t.status)) {
                    showToast("修改姓名成功");
                } else if (t != null) {
                    showToast(t.msg);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mDialogHelper.stopProgressDialog();
            }
        });
    }
}
