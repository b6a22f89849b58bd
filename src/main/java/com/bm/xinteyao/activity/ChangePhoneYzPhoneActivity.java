/*
 * Asks for the current login password before the phone number can be changed. The typed password
 * is MD5-hashed and posted with the stored user id to a check endpoint. Only a status of "0" moves
 * on to SetPhoneActivity, and any other reply shows the server message.
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.utils.FastDialogUtils;
import com.bm.xinteyao.utils.MD5Tools;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChangePhoneYzPhoneActivity extends BaseActivity implements View.OnClickListener {
    private Button NextButton;//下一步
    private EditText PasswordEditText;//输入密码
    private String md5Str = "";
    @Override
    public int inflateContentView() {
        return R.layout.activity_change_phone_yz_password;
    }

    @Override
    public void findViews() {
        NextButton = (Button)this.findViewById(R.id.change_phone_yz_password_next);
        PasswordEditText = (EditText)findViewById(R.id.change_phone_yz_password_password);
    }

    @Override
    public void init() {
        setTitleText("验证密码");
    }

    @Override
    public void addListeners() {
        NextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        switch (i) {
            case R.id.change_phone_yz_password_next:
                // The emptiness check uses the untrimmed text, while the hash is computed on the
                // trimmed text.
                if (!PasswordEditText.getText().toString().isEmpty()) {
                    try {
                        // If hashing throws, md5Str keeps its previous value, and that value is
                        // what gets sent.
                        md5Str = MD5Tools.encodeByMD5(PasswordEditText.getText().toString().trim());
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    changePhoneYzPassword(md5Str);
                } else {
                    FastDialogUtils.getInstance().createSingleButtonDialog(ChangePhoneYzPhoneActivity.this, "请输入密码");
                }
                break;
            default:
                break;
        }
    }
    /**
     * Shows a progress dialog while the check runs and stops it on both success and failure. On
     * success it stays open beneath SetPhoneActivity rather than finishing.
     */
    private <T> void changePhoneYzPassword(String password) {
        SharedPreferences sp_id = getSharedPreferences("user_info", MODE_PRIVATE);
        String userID = sp_id.getString("UserId", "");
        mDialogHelper.startProgressDialog();
        HashMap<String,String> params = new HashMap<>();
        params.put("id",userID);
        params.put("password",password);
        ApiClient.getCustomApiClient(BaseData.class).customPostMethod("xtys/service/users/checkLoginPwd", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> t, Response response) {
                mDialogHelper.stopProgressDialog();
                if (t != null && "0".equals(t.status)) {
                    startActivity(new Intent(ChangePhoneYzPhoneActivity.this,SetPhoneActivity.class));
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
