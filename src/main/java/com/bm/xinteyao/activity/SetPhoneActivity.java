/*
 * Changes the signed-in user's phone number in three server steps, then forces a fresh login. The
 * code button validates the number and calls sendCode, which starts a 60-second countdown on
 * success. The confirm button validates the number and code and calls checkCode; changeMobile runs
 * only after checkCode succeeds. A successful change clears the stored UserId and login flag,
 * opens the login screen and finishes all activities tracked by AppManager.
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bm.xinteyao.AppManager;
import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.utils.FastDialogUtils;
import com.bm.xinteyao.utils.Tools;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * activity更换手机号
 */
public class SetPhoneActivity extends BaseActivity implements View.OnClickListener {
    private EditText NewPhoneEditText;
    private EditText YzmEditText;
    private Button GetYamButton;
    /**
     * Created once in init; getCodePost starts it only after the server accepts the send request.
     */
    private TimeCount mTimeCount;
    private Button SetPhoneOk;

    @Override
    public int inflateContentView() {
        return R.layout.activity_set_phone;
    }

    @Override
    public void findViews() {
        NewPhoneEditText = (EditText) findViewById(R.id.set_phone_new_phone);
        YzmEditText = (EditText) findViewById(R.id.set_phone_yzm);
        GetYamButton = (Button) findViewById(R.id.set_phone_get_yzm);
        SetPhoneOk = (Button) findViewById(R.id.set_phone_ok);
    }

    @Override
    public void init() {
        setTitleText("设置手机");
        // 60000 ms in total with a 1000 ms tick, so the button counts down for about a minute
        // before it is enabled again.
        mTimeCount = new TimeCount(60000, 1000);// 构造CountDownTimer对象
    }

    @Override
    public void addListeners() {
        GetYamButton.setOnClickListener(this);
        SetPhoneOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_phone_get_yzm:
                getMessage();
                break;
            case R.id.set_phone_ok:
                // The number format is checked before the code, so an invalid number shows only
                // the phone message even when the code is empty.
                if (Tools.validatePhone(NewPhoneEditText.getText().toString()) == false) {
                    FastDialogUtils.getInstance().createSingleButtonDialog(this, "请输入正确格式的手机号");
                } else if ("".equals(YzmEditText.getText().toString())
                        || YzmEditText.getText().toString().length() <= 0) {
                    FastDialogUtils.getInstance().createSingleButtonDialog(this, "请输入验证码");
                } else {
                    // Neither value is trimmed here, unlike the phone number in getMessage.
                    checkCodePost(NewPhoneEditText.getText().toString(), YzmEditText.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 检查验证码
     */
    private <T> void checkCodePost(final String mobile, String code) {
        // Each of the three requests stops the progress dialog in both its callbacks.
        mDialogHelper.startProgressDialog();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mobile", mobile);
        map.put("code", code);
        ApiClient.getCustomApiClient(String.class).customPostMethod("xtys/service/users/checkCode", map,
                new Callback<BaseData<T>>() {
                    @Override
                    public void success(BaseData t, Response response) {
                        mDialogHelper.stopProgressDialog();
                        if (null != t && "0".equals(t.status)) {
                            // The number sent to changeMobile is read from the field again at this
                            // point.
                            setPhone(NewPhoneEditText.getText().toString());
                        } else if (null != t) {
                            // Only a non-null body with another status shows the server's msg; a
                            // null body or a network failure ends the flow silently.
                            showToast(t.msg);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mDialogHelper.stopProgressDialog();
                    }
                });
    }

    // 获取验证码
    private void getMessage() {
        String phone = NewPhoneEditText.getText().toString().trim();
        // After trimming, both conditions hold only for an empty string, so input made only of
        // spaces also gets the empty-number toast.
        if ("".equals(phone) && phone.length() <= 0) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        } else {
            if (Tools.validatePhone(phone) == false) {
                showToast("手机格式不正确");

            } else {
                getCodePost(phone);
            }
        }
    }

    /**
     * 发送验证码
     */
    private <T> void getCodePost(final String mobile) {
        mDialogHelper.startProgressDialog();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("mobile", mobile);
        // Fixed type and state values of "0" go with the number in the send-code request.
        map.put("type", "0");
        map.put("state", "0");
        ApiClient.getCustomApiClient(String.class).customPostMethod("xtys/service/users/sendCode", map,
                new Callback<BaseData<T>>() {
                    @Override
                    public void success(BaseData t, Response response) {
                        mDialogHelper.stopProgressDialog();
                        if (null != t && "0".equals(t.status)) {
                            // The countdown starts only after the server reports success, so a
                            // rejected request leaves the button clickable.
                            mTimeCount.start();
                        } else if (null != t) {
                            showToast(t.msg);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mDialogHelper.stopProgressDialog();
                    }
                });
    }

    /**
     * 设置手机
     */
    private <T> void setPhone(String phone) {
        // The user id comes from the "user_info" preferences, with an empty string if none is
        // stored.
        String userID = getSharedPreferences("user_info", MODE_PRIVATE).getString("UserId", "");
        mDialogHelper.startProgressDialog();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", userID);
        map.put("mobile", phone);
        ApiClient.getCustomApiClient(BaseData.class).customPostMethod("xtys/service/users/changeMobile", map,
                new Callback<BaseData<T>>() {
                    @Override
                    public void success(BaseData t, Response response) {
                        mDialogHelper.stopProgressDialog();
                        if (null != t && "0".equals(t.status)) {
                            SharedPreferences pf = getSharedPreferences("user_info", MODE_PRIVATE);
                            SharedPreferences.Editor editor = pf.edit();
                            // Clearing UserId and setting isLoding to "false" makes the stored
                            // session read as logged out.
                            editor.putString("UserId", "");
                            editor.putString("isLoding", "false");
                            // commit writes synchronously, so the cleared values are saved before
                            // the login screen starts.
                            editor.commit();
                            startActivity(new Intent(SetPhoneActivity.this, LodingInActivity.class));
                            // startActivity comes first, so the login screen has already been
                            // requested when the managed activities are finished.
                            AppManager.getAppManager().finishAllActivity();
                        } else if (null != t) {
                            showToast(t.msg);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mDialogHelper.stopProgressDialog();
                    }
                });
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        /**
         * The total duration and tick interval pass straight to CountDownTimer; the two callbacks
         * below drive the code button.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            GetYamButton.setText("重新验证");
            GetYamButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Disabling on every tick keeps the button unclickable for the whole countdown.
            GetYamButton.setClickable(false);
            // Integer division truncates, so for example 58500 ms left shows "58s后重新获取".
            GetYamButton.setText(millisUntilFinished / 1000 + "s后重新获取");
        }
    }
}
