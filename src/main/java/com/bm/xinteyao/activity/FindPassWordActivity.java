/*
 * Runs the first step of a password reset: proving ownership of a phone number by SMS code. The
 * get-code button validates the number and calls sendCode; on success it starts a 60-second
 * countdown that locks the button. The confirm button validates the number and the code and calls
 * checkCode; on success it opens SettingPasswordActivity, passing the phone number in the "phone"
 * extra. Server errors are toasted, and validation errors on confirm use a single-button dialog.
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.utils.FastDialogUtils;
import com.bm.xinteyao.utils.Tools;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*忘记密码*/
public class FindPassWordActivity extends BaseActivity implements View.OnClickListener {
    private EditText GetPhone, GetYZM;//注册手机号，验证码
    private Button GetYzmMessage,TextingPhoneOk;//获取消息验证码按钮
    /**
     * Created once in init; each successful code request calls start() on this same instance.
     */
    private TimeCount mTimeCount;

    @Override
    public int inflateContentView() {
        return R.layout.activity_find_password;
    }

    @Override
    public void findViews() {
        GetPhone= (EditText) findViewById(R.id.texting_phone_get_phone);
        GetYZM= (EditText) findViewById(R.id.texting_phone_get_yzm);
        GetYzmMessage = (Button) findViewById(R.id.texting_phone_get_yzm_message);
        TextingPhoneOk = (Button) findViewById(R.id.texting_phone_ok);
    }

    @Override
    public void init() {
        setTitleText("验证手机");
        // 60000 ms in total, ticking every 1000 ms.
        mTimeCount = new TimeCount(60000, 1000);//倒计时
    }

    @Override
    public void addListeners() {
        GetYzmMessage.setOnClickListener(this);
        TextingPhoneOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int view = v.getId();
        // Two separate ifs are used; since the ids differ, at most one branch runs per click.
        if(view == R.id.texting_phone_get_yzm_message){
            //获取验证码
            getMessage();
        }
        if (view==R.id.texting_phone_ok){
            //验证手机
            yzPhoneOK();
        }
    }

    /*验证是否是正确手机号，是否为空*/
    private void yzPhoneOK() {
        String phone = GetPhone.getText().toString().trim();
        String yzm = GetYZM.getText().toString().trim();//获取验证码收到的验证码
        // The input is trimmed first, so a number made only of spaces counts as empty; the length
        // test adds nothing once the string equals "".
        if ("".equals(phone) && phone.length() <= 0) {
            FastDialogUtils.getInstance().createSingleButtonDialog(FindPassWordActivity.this,"请输入11位手机号码");
        } else if (!Tools.validatePhone(phone)) {
            FastDialogUtils.getInstance().createSingleButtonDialog(FindPassWordActivity.this,"手机格式不正确");
        } else if ("".equals(yzm) && yzm.length() <= 0) {
            FastDialogUtils.getInstance().createSingleButtonDialog(FindPassWordActivity.this,"请验证码");
        } else {
            //验证手机号码和验证码
            checkCodePost(phone,yzm);

        }
    }

    private <T> void checkCodePost(String mobile, String code) {
        // The progress dialog is stopped in both success and failure.
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);
        ApiClient.getCustomApiClient(String.class).customPostMethod("xtys/service/users/checkCode", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> baseData, Response response) {
                mDialogHelper.stopProgressDialog();
                if (baseData != null && "0".equals(baseData.status)) {
                    Intent intent = new Intent(FindPassWordActivity.this, SettingPasswordActivity.class);
                    Bundle bundle = new Bundle();
                    // The number is read again from the field, untrimmed, so it can differ from
                    // the trimmed mobile that was verified.
                    bundle.putString("phone", GetPhone.getText().toString());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (baseData != null) {
                    showToast(baseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mDialogHelper.stopProgressDialog();
                showToast("当前无网络连接，请检查网络");
            }
        });
    }

    /*获取短信验证码*/
    private void getMessage(){
        String phone = GetPhone.getText().toString().trim();
        // The same empty and format checks as on confirm, but the messages are shown as toasts
        // rather than dialogs.
        if("".equals(phone) && phone.length() <= 0){
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        }else{
            if (!Tools.validatePhone(phone)) {
                showToast("手机格式不正确");
            } else {
                //获取验证码
                getCodePost(phone);
            }
        }

    }

    /*发送短信验证码*/
    private <T> void getCodePost(String mobile) {
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        // type "0" and state "1" are fixed values sent with every request from this screen.
        params.put("type", "0");
        params.put("state", "1");
        ApiClient.getCustomApiClient(String.class).customPostMethod("xtys/service/users/sendCode", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> baseData, Response response) {
                mDialogHelper.stopProgressDialog();
                if (baseData != null && "0".equals(baseData.status)) {
                    // The countdown starts only after the server accepts the request, so a failed
                    // send leaves the button usable.
                    mTimeCount.start();//倒计时开始
                } else if (baseData != null) {
                    showToast(baseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A network failure shows no message and does not start the countdown.
                mDialogHelper.stopProgressDialog();
            }
        });
    }



    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // When the countdown ends, the button becomes clickable again with a retry label.
            GetYzmMessage.setText("重新验证");
            GetYzmMessage.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // The button stays unclickable while ticking; integer division gives whole seconds,
            // for example 59400 ms shows "59s后重新获取".
            GetYzmMessage.setClickable(false);
            GetYzmMessage.setText(millisUntilFinished / 1000 + "s后重新获取");
        }
    }
}
