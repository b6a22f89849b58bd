/*
 * Drives phone-number registration. When the launching intent carries an account, it instead links
 * a third-party login to a verified phone. Tapping the code button validates the phone and posts a
 * send-code request; on status "0" it starts a 60-second countdown that locks the button. Tapping
 * register validates every field into the shared fields name, phone and md5Str, then verifies the
 * SMS code. On success it either registers and logs in with the same MD5 password, or posts the
 * third-party login. A successful login saves the user and the user_info preferences before
 * leaving the screen.
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.xinteyao.AppManager;
import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.UserBean;
import com.bm.xinteyao.utils.FastDialogUtils;
import com.bm.xinteyao.utils.MD5Tools;
import com.bm.xinteyao.utils.Tools;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText NameEditText;
    private EditText PhoneEditText;
    private EditText NewPasswordEditText;
    private EditText AragnPasswordEditText;
    private EditText YzmEditText;
    private TextView UserXy;
    private TextView GoLodingIn;
    private Button GetYzm;
    private Button RegisterOk;

    /**
     * Created in init with 60000 ms in total and 1000 ms ticks; it is started only after the
     * send-code request succeeds.
     */
    private TimeCount mTimeCount;
    /**
     * name, phone and md5Str are filled by registerIsNull and read later inside network callbacks,
     * so registerIsNull must run before checkCodePost; md5Str holds the MD5 digest of pwd and is
     * what gets sent as the password.
     */
    private String name;
    private String phone;
    private String pwd;
    private String md5Str;
    /**
     * Launch mode from the intent; "1" makes a successful phone login return RESULT_OK to the
     * caller instead of opening MainActivity.
     */
    private String type;
    private CheckBox cbRegistAgree;

    /**
     * Third-party login data, forwarded unchanged by otherLogin; init replaces these defaults with
     * the intent extras, and a non-null account switches the screen into third-party mode.
     */
    private String head = "";
    private String account = "";
    private String nickname = "";
    private String type1 = "";
    /**
     * Row holding the agreement checkbox text, hidden in third-party mode.
     */
    private LinearLayout li_check_txt;

    @Override
    public int inflateContentView() {
        return R.layout.activity_register;
    }

    @Override
    public void findViews() {
        NameEditText = (EditText) findViewById(R.id.register_name);
        PhoneEditText = (EditText) findViewById(R.id.register_phone);
        NewPasswordEditText = (EditText) findViewById(R.id.register_new_password);
        AragnPasswordEditText = (EditText) findViewById(R.id.register_aragn_password);
        YzmEditText = (EditText) findViewById(R.id.register_yzm);
        UserXy = (TextView) findViewById(R.id.register_user_xy);
        GoLodingIn = (TextView) findViewById(R.id.register_go_loding_in);
        GetYzm = (Button) findViewById(R.id.register_get_yzm);
        RegisterOk = (Button) findViewById(R.id.register_ok);
        cbRegistAgree = (CheckBox) findViewById(R.id.cb_regist_agree);
        li_check_txt = (LinearLayout) findViewById(R.id.li_check_txt);
    }

    @Override
    public void init() {
        setTitleText("注册");
        // Any of these extras may be absent, leaving the matching field null.
        type = getIntent().getStringExtra("type");
        account = getIntent().getStringExtra("account");
        type1 = getIntent().getStringExtra("type1");
        nickname = getIntent().getStringExtra("nickname");
        head = getIntent().getStringExtra("head");
        mTimeCount = new TimeCount(60000, 1000);
        // setFlags replaces every existing paint flag with the underline flag alone.
        GoLodingIn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        UserXy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线

        // A non-null account hides the agreement row, and registerIsNull then skips the checkbox
        // requirement.
        if (account != null) {
            //第三方登陆
            li_check_txt.setVisibility(View.GONE);
        }
    }

    @Override
    public void addListeners() {
        UserXy.setOnClickListener(this);
        GoLodingIn.setOnClickListener(this);
        GetYzm.setOnClickListener(this);
        RegisterOk.setOnClickListener(this);
    }

    /**
     * Separate if statements, but each view id matches at most one of them, so a click triggers
     * one action.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.register_user_xy) {
            startActivity(new Intent(this, UserAgreementActivity.class));

        }

        if (id == R.id.register_go_loding_in) {
            // Closing this screen returns to the previous screen in the back stack.
            finish();
        }

        if (id == R.id.register_get_yzm) {
            getMessage();
        }

        if (id == R.id.register_ok) {
            registerIsNull();
        }
    }

    /**
     * Validates the form in order and stops at the first failing rule with a one-button dialog;
     * only when every rule passes does it hash the password and start code verification. All
     * values are trimmed first, so surrounding spaces never count toward lengths.
     */
    private void registerIsNull() {
        name = NameEditText.getText().toString().trim();
        phone = PhoneEditText.getText().toString().trim();

        pwd = NewPasswordEditText.getText().toString().trim();
        String pwdAgain = AragnPasswordEditText.getText().toString().trim();
        String yzmCode = YzmEditText.getText().toString().trim();

        // Only a length of exactly one is rejected here.
        if (name.length() == 1) {
            FastDialogUtils.getInstance().createSingleButtonDialog(this, "姓名长度过短");
            return;
        }

        if ("".equals(phone) && phone.length() <= 0) {
            FastDialogUtils.getInstance().createSingleButtonDialog(this,
                    "请输入11位手机号码");
            return;
        }

        // The format rule itself lives in Tools.validatePhone.
        if (!Tools.validatePhone(phone)) {
            FastDialogUtils.getInstance().createSingleButtonDialog(this,
                    "手机号格式不正确");
            return;
        }

        if ("".equals(pwd) && pwd.length() <= 0) {
            FastDialogUtils.getInstance().createSingleButtonDialog(this,
                    "密码不可为空");
            return;
        }
        // Requires at least six characters after trimming: "12345" (length 5) is rejected,
        // "123456" passes.
        if (pwd.length() <= 5) {
            FastDialogUtils.getInstance().createSingleButtonDialog(this,
                    "密码不可少于6位");
            return;
        }
        // Compared case-sensitively with the trimmed confirmation field.
        if (!pwd.equals(pwdAgain)) {
            FastDialogUtils.getInstance().createSingleButtonDialog(this,
                    "两次输入密码不匹配");
            return;
        }

        if (yzmCode.isEmpty()) {
            FastDialogUtils.getInstance().createSingleButtonDialog(this,
                    "请输入验证码");
            return;
        }
        // The agreement checkbox is enforced only for plain phone registration, matching the row
        // being hidden when account is set.
        if (account == null && !cbRegistAgree.isChecked()) {
            FastDialogUtils.getInstance().createSingleButtonDialog(this, "请先勾选用户协议");
            return;
        }
        try {
            // The digest is what registerPost, goLoding and otherLogin send; none of them sends
            // the plain pwd.
            md5Str = MD5Tools.encodeByMD5(pwd);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Registration or third-party binding is chained from the success callback of this
        // request.
        checkCodePost(phone, yzmCode);
    }


    /****
     * 获取验证码
     */
    private void getMessage() {
        // Reads the phone field on its own, so a code can be requested before the rest of the form
        // is filled; this local shadows the phone field, which stays unset until registerIsNull
        // runs.
        String phone = PhoneEditText.getText().toString().trim();

        if ("".equals(phone) && phone.length() <= 0) {
            FastDialogUtils.getInstance().createSingleButtonDialog(this,
                    "请输入手机号");
            return;
        }
        if (!Tools.validatePhone(phone)) {
            FastDialogUtils.getInstance().createSingleButtonDialog(this,
                    "手机格式不正确");
            return;
        }

        getCodePost(phone); // 发送验证码请求

    }

    /****************** 网络请求部分 *************************/

    /**
     * 获取验证码
     */
    private <T> void getCodePost(final String mobile) {
        // Sends the code request with fixed type "0" and state "0"; both callbacks close the
        // progress dialog.
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("type", "0");
        params.put("state", "0");
        ApiClient.getCustomApiClient(String.class).customPostMethod("xtys/service/users/sendCode", params, new Callback<BaseData<T>>() {

            @Override
            public void failure(RetrofitError error) {
                mDialogHelper.stopProgressDialog();
            }

            @Override
            public void success(BaseData<T> result, retrofit.client.Response arg1) {
                mDialogHelper.stopProgressDialog();
                // Status "0" means success; any other status shows the server msg as a toast, and
                // a null body returns without any message.
                if (result == null || !"0".equals(result.status)) {
                    if (result != null) {
                        showToast(result.msg);
                    }
                    return;
                }

                // The countdown starts only after the server accepts the request, so a failed send
                // leaves the button usable.
                mTimeCount.start();
            }
        });
    }

    /**
     * 验证验证码
     */
    private <T> void checkCodePost(final String mobile, String code) {
        // Checks the entered code for this phone; nothing is registered until this succeeds.
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("code", code);
        ApiClient.getCustomApiClient(String.class).customPostMethod("xtys/service/users/checkCode", params, new Callback<BaseData<T>>() {

            @Override
            public void failure(RetrofitError error) {
                mDialogHelper.stopProgressDialog();
                showToast("当前无网络连接，请检查网络");
            }

            @Override
            public void success(BaseData<T> result, retrofit.client.Response arg1) {
                mDialogHelper.stopProgressDialog();
                if (result == null || !"0".equals(result.status)) {
                    if (result != null) {
                        showToast(result.msg);
                    }
                    return;
                }
                System.out.println("=== 7.27  校验验证码成功===");
                // Branches on the mode set in init: third-party mode posts tlogin, otherwise a
                // normal registration with type "0" uses the name, phone and md5Str captured by
                // registerIsNull.
                if (account != null) {
                    otherLogin();
                } else {
                    //手机注册
                    registerPost(phone, md5Str, "0", name);

                }

            }
        });
    }

    /**
     * 用户注册
     */
    private <T> void registerPost(final String mobile, final String password, String type, String name) {
        // On success this progress dialog stays open while goLoding runs, and goLoding's callbacks
        // close it.
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("type", type);
        params.put("realname", name);
        ApiClient.getCustomApiClient(null).customPostMethod("xtys/service/users/register", params, new Callback<BaseData<T>>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                mDialogHelper.stopProgressDialog();
            }

            @Override
            public void success(BaseData<T> tBaseData, retrofit.client.Response response) {
                // A rejected registration shows the server message in a dialog rather than a
                // toast.
                if (tBaseData == null || !"0".equals(tBaseData.status)) {
                    mDialogHelper.stopProgressDialog();
                    if (tBaseData != null) {
                        FastDialogUtils.getInstance().createSingleButtonDialog(RegisterActivity.this, tBaseData.msg);
                    }
                    return;
                }
                // Logs in straight away with the phone and MD5 password just registered.
                goLoding(mobile, password);

            }
        });
    }

    /**
     * 用户登陆
     *
     * @param phone
     * @param password
     */
    private <T> void goLoding(String phone, final String password) {
        // Opens no dialog of its own; it relies on the one registerPost left showing.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", phone);
        params.put("password", password);
        params.put("type", "0");
        ApiClient.getCustomApiClient(UserBean.class).customPostMethod("xtys/service/users/login", params, new Callback<BaseData<T>>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                mDialogHelper.stopProgressDialog();

            }

            @Override
            public void success(BaseData baseData, retrofit.client.Response response) {
                mDialogHelper.stopProgressDialog();
                // The user comes back under data.users. It is saved through Tools.setUserBean and
                // copied into the private user_info preferences, and commit writes them
                // synchronously before navigation.
                if (baseData != null && baseData.status.equals("0")) {
                    Log.e("=====", "===登录成功" + baseData.data.users);
                    UserBean userBean = baseData.data.users;
                    Tools.setUserBean(RegisterActivity.this, userBean);
                    SharedPreferences shared = getSharedPreferences("user_info", MODE_PRIVATE);
                    SharedPreferences.Editor editor = shared.edit();
                    editor.putString("UserId", userBean.id);
                    editor.putString("UserHead", userBean.head);
                    editor.putString("isLoding", "true");
                    editor.commit();

                    // type "1" means the caller expects a result, so the screen finishes with
                    // RESULT_OK. Otherwise MainActivity opens and AppManager closes every tracked
                    // activity, so the back stack restarts there.
                    if (type != null && type.equals("1")) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                        AppManager.getAppManager().finishAllActivity();
                    }

                } else {
                    if (baseData != null && baseData.msg != null) {
                        FastDialogUtils.getInstance().createSingleButtonDialog(RegisterActivity.this, baseData.msg);
                    }
                }
            }
        });
    }


    /**
     * 第三方登陆
     */
    private <T> void otherLogin() {
        // Sends the third-party identity from the intent together with the verified phone and the
        // MD5 password.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        params.put("type", type1);
        params.put("nickname", nickname);
        params.put("head", head);
        params.put("mobile", phone);
        params.put("password", md5Str);
        ApiClient.getCustomApiClient(String.class).customPostMethod("xtys/service/users/tlogin", params, new Callback<BaseData<T>>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                mDialogHelper.stopProgressDialog();

            }

            @Override
            public void success(BaseData baseData, retrofit.client.Response response) {
                mDialogHelper.stopProgressDialog();
                if (baseData != null && baseData.status.equals("0")) {
                    Log.e("=====", "===第三方成功" + baseData.data.users);
                    UserBean userBean = baseData.data.users;
                    Tools.setUserBean(RegisterActivity.this, userBean);
                    // type1 picks the provider toast: "1", "2" or "3"; any other value shows none.
                    if (type1.equals("1")) {
                        showToast("微信登录成功");
                    } else if (type1.equals("2")) {
                        showToast("QQ登录成功");
                    } else if (type1.equals("3")) {
                        showToast("新浪微博登录成功");
                    }
                    // Unlike goLoding, this stores no UserHead and marks thirdParty as "1".
                    SharedPreferences shared = getSharedPreferences("user_info", MODE_PRIVATE);
                    SharedPreferences.Editor editor = shared.edit();
                    editor.putString("UserId", userBean.id);
                    editor.putString("isLoding", "true");
                    editor.putString("thirdParty", "1");
                    editor.commit();

                    // Always opens MainActivity here, whatever type was passed in.
                    startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                    AppManager.getAppManager().finishAllActivity();

                } else {
                    if (baseData != null && baseData.msg != null) {
                        FastDialogUtils.getInstance().createSingleButtonDialog(RegisterActivity.this, baseData.msg);
                        showToast(baseData.msg);
                    }
                }
            }
        });
    }


    /******************************************************/

    /**
     * 获取验证码按钮的倒计时
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔

        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // After the full 60 seconds the button is unlocked with retry text.
            GetYzm.setText("重新验证");
            GetYzm.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // The button is locked on every tick and unlocked only in onFinish. The label shows
            // whole seconds: 42300 ms remaining reads as 42.
            GetYzm.setClickable(false);
            GetYzm.setText(millisUntilFinished / 1000 + "s后重新获取");

        }
    }


}
