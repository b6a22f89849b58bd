/*
 * Lets the user set a new password for the phone number passed in the intent. A tap on confirm
 * checks, in order, that the password is not empty, is at least 6 characters and matches the
 * confirmation. It then sends the MD5 hash to the server. On success it clears the saved login,
 * opens the login screen and finishes every registered activity.
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bm.xinteyao.AppManager;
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

/*设置新密码*/
public class SettingPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText NewPasswordEditText, AragnPasswordEditText;//新密码，确认密码
    private Button SettingPasswordOk;
    private String phone;
    /**
     * Holds the last hash; it stays empty if hashing throws, and that value is still sent.
     */
    private String md5Str = "";

    @Override
    public int inflateContentView() {
        return R.layout.activity_setting_password;
    }

    @Override
    public void findViews() {
        NewPasswordEditText = (EditText) findViewById(R.id.setting_password_new);
        AragnPasswordEditText = (EditText) findViewById(R.id.setting_password_again);
        SettingPasswordOk = (Button) findViewById(R.id.setting_password_ok);
    }

    @Override
    public void init() {
        setTitleText("设置密码");
        // The starting intent must carry extras with a "phone" entry; without extras this throws.
        phone = getIntent().getExtras().getString("phone");
    }

    @Override
    public void addListeners() {
        SettingPasswordOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting_password_ok) {
            // Both entries are trimmed first, so spaces at the ends count neither toward the
            // length nor toward the match.
            String pwd = NewPasswordEditText.getText().toString().trim();
            String pwdAgain = AragnPasswordEditText.getText().toString().trim();
            if (pwd.isEmpty()) {
                FastDialogUtils.getInstance().createSingleButtonDialog(this, "密码不可为空");
            } else if (pwd.length() <= 5) {
                FastDialogUtils.getInstance().createSingleButtonDialog(this, "密码不可少于6位");
            } else if (!pwd.equals(pwdAgain)) {
                FastDialogUtils.getInstance().createSingleButtonDialog(this, "两次输入密码不匹配");
            } else {
                try {
                    // Only the MD5 string of the password is sent to the server.
                    md5Str = MD5Tools.encodeByMD5(pwd);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                updatePwd(phone, md5Str);
            }
        }
    }

    /*重置密码，成功后重新登录*/
    private <T> void updatePwd(String mobile, String password) {
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        ApiClient.getCustomApiClient(BaseData.class).customPostMethod("xtys/service/users/updatePwd", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> t, Response response) {
                mDialogHelper.stopProgressDialog();
                // Status "0" marks success; any other status shows the server's message, and a
                // null body shows nothing.
                if (t != null && "0".equals(t.status)) {
                    showToast("修改密码成功");
                    // Blanks the saved user id and sets the login flag to "false", so the user
                    // must log in again.
                    SharedPreferences.Editor editor = getSharedPreferences("user_info", MODE_PRIVATE).edit();
                    editor.putString("UserId", "");
                    editor.putString("isLoding", "false");
                    editor.commit();
                    // The login screen is started before all activities are finished: its
                    // onCreate, which registers it with AppManager, runs later, so it is not in
                    // the stack being cleared.
                    startActivity(new Intent(SettingPasswordActivity.this, LodingInActivity.class));
                    AppManager.getAppManager().finishAllActivity();
                } else if (t != null) {
                    showToast(t.msg);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // A failed request only hides the progress dialog; the user gets no message.
                mDialogHelper.stopProgressDialog();
            }
        });
    }
}
