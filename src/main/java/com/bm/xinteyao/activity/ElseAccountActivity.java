/*
 * Shows and changes whether the user's account is bound to QQ, WeChat and Sina Weibo. On init it
 * reads the stored user id and asks the server for the current binding flags, which set each
 * button's image and its matching 0/1 field. Clicking an unbound platform starts ShareSDK
 * authorization. onComplete then records the platform user id and a type code, and posts MSG_LOGIN
 * through UIHandler so that handleMessage calls bindAccount. Clicking a bound platform drops the
 * local SDK account and calls removeBind. The bind and unbind requests use different type codes
 * for the same platform.
 */
package com.bm.xinteyao.activity;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.PersonCenterMessageBean;
import com.bm.xinteyao.utils.FastDialogUtils;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ElseAccountActivity extends BaseActivity implements View.OnClickListener,
        PlatformActionListener, Handler.Callback {
    private ImageButton BindQqButton,BindWeixinButton,BindXinlangButton;
    private String usersId;
    /**
     * Each flag is 0 for unbound and 1 for bound. checkThird, bindAccount and removeBind write
     * these flags, and onClick reads them to decide between authorizing and unbinding. A click
     * does nothing for any other value.
     */
    private int QqBud=0,WeixinBud=0,XinlangBud=0;//判断是否绑定第三方

    /**
     * Message codes for handleMessage; within this class onComplete sends MSG_LOGIN.
     */
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR= 4;
    private static final int MSG_AUTH_COMPLETE = 5;

    /**
     * onComplete fills these fields; handleMessage later passes type to bindAccount, which also
     * reads openid, so both must be set before MSG_LOGIN is handled.
     */
    private String account,type,form,openid,name,userIcon;
    @Override
    public int inflateContentView() {
        return R.layout.activity_else_account;
    }

    @Override
    public void findViews() {
        BindQqButton=(ImageButton)findViewById(R.id.else_account_qq);
        BindWeixinButton=(ImageButton)findViewById(R.id.else_account_weixin);
        BindXinlangButton=(ImageButton)findViewById(R.id.else_account_xinlang);
    }

    @Override
    public void init() {
        // The SDK is initialized here, before any ShareSDK.getPlatform call in onClick.
        ShareSDK.initSDK(ElseAccountActivity.this);
        setTitleText("社交账号");
        // Mode 0 is a private preferences file; if no user id is stored, "UserId" falls back to
        // "", which is sent as is.
        SharedPreferences sp=getSharedPreferences("user_info", 0);
        usersId=sp.getString("UserId","");
        // Runs after usersId is read because usersId is the request's only parameter.
        checkThird();
    }

    @Override
    public void addListeners() {
        BindQqButton.setOnClickListener(this);
        BindWeixinButton.setOnClickListener(this);
        BindXinlangButton.setOnClickListener(this);
    }

    private void authorize(Platform plat) {

        if (plat.isValid()) {
        }
        // Registering this activity as the listener routes the authorization result to onComplete,
        // onError or onCancel.
        plat.setPlatformActionListener(this);
        //关闭SSO授权
        plat.SSOSetting(false);
        // showUser(null) asks for the authorized user's own info; the result arrives through
        // onComplete.
        plat.showUser(null);
    }



    @Override
    public void onClick(View v) {
        // For each platform, a flag of 0 starts authorization, and a flag of 1 clears the SDK's
        // stored account (if valid) before asking the server to unbind. Example: with QQ bound,
        // QqBud is 1, so removeBind("1") is sent.
        switch (v.getId()){
            case R.id.else_account_qq://qq
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                if (QqBud==0){
                    authorize(qq);
                }else if (QqBud==1){
                    if (qq.isValid()) {
                        qq.removeAccount();
                    }
                    // removeBind maps "1" back to QQ, "0" to WeChat and "2" to Sina, unlike the
                    // codes bindAccount uses.
                    removeBind("1");
                }
                break;
            case R.id.else_account_weixin://微信
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                if (WeixinBud==0){
                    authorize(wechat);
                }else if (WeixinBud==1){
                    if (wechat.isValid()) {
                        wechat.removeAccount();
                    }
                    removeBind("0");
                }
                break;
            case R.id.else_account_xinlang://新浪
                Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
                if (XinlangBud==0) {
                    authorize(sina);
                }else if (XinlangBud==1){
                    if (sina.isValid()) {
                        sina.removeAccount();
                    }
                    removeBind("2");
                }
                break;
        }
    }

    /*验证第三方绑定信息*/
    private <T> void checkThird() {
        HashMap<String, String> params = new HashMap<>();
        params.put("usersId", usersId);
        // Posts usersId; a response with status "0" carries data.usersInfo, whose qq, weChat and
        // sina strings equal "1" when bound.
        ApiClient.getCustomApiClient(PersonCenterMessageBean.class)
                .customPostMethod("xtys/service/usersinfo/checkThird", params,

                        new Callback<BaseData<T>>() {
                            @Override
                            public void success(BaseData baseData, Response response) {
                                mDialogHelper.stopProgressDialog();
                                // Status "0" means success; any other status with a non-null msg
                                // is shown in a single-button dialog, and the flags stay as they
                                // were.
                                if (baseData != null && baseData.status.equals("0")) {
                                    PersonCenterMessageBean mPersonCenterMessageBean = baseData.data.usersInfo;
                                    Log.e("===社交账号页面成功", "qq=" + mPersonCenterMessageBean.qq + "weChat=" + mPersonCenterMessageBean.weChat + "sina=" + mPersonCenterMessageBean.sina);
                                    //qq是否绑定
                                    if (mPersonCenterMessageBean.qq.equals("1")) {
                                        BindQqButton.setImageDrawable(getResources().getDrawable(R.mipmap.else_account_bind_ok));
                                        QqBud=1;
                                    } else {
                                        BindQqButton.setImageDrawable(getResources().getDrawable(R.mipmap.else_account_bind_no));
                                        QqBud=0;
                                    }
                                    //微信是否绑定
                                    if (mPersonCenterMessageBean.weChat.equals("1")) {
                                        BindWeixinButton.setImageDrawable(getResources().getDrawable(R.mipmap.else_account_bind_ok));
                                        WeixinBud=1;
                                    } else {
                                        BindWeixinButton.setImageDrawable(getResources().getDrawable(R.mipmap.else_account_bind_no));
                                        WeixinBud=0;
                                    }
                                    //新浪是否绑定
                                    if (mPersonCenterMessageBean.sina.equals("1")) {
                                        BindXinlangButton.setImageDrawable(getResources().getDrawable(R.mipmap.else_account_bind_ok));
                                        XinlangBud=1;
                                    } else {
                                        BindXinlangButton.setImageDrawable(getResources().getDrawable(R.mipmap.else_account_bind_no));
                                        XinlangBud=0;
                                    }

                                } else {
                                    if (baseData != null && baseData.msg != null) {
                                        FastDialogUtils.getInstance().createSingleButtonDialog(ElseAccountActivity.this, baseData.msg);
                                    }
                                }
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                // On network failure only the dialog is stopped; the flags keep
                                // their earlier values, which start at 0.
                                mDialogHelper.stopProgressDialog();
                            }
                        });
    }


    /*绑定第三方*/
    private <T> void bindAccount(final String type) {
        // Sends the openid saved by onComplete as the account. Type codes here are "3" for Sina,
        // "1" for WeChat and "2" for QQ, matching what onComplete sets.
        HashMap<String, String> params = new HashMap<>();
        params.put("usersId", usersId);
        params.put("account",openid);
        params.put("type", type);
        Log.e("======", "7.29 绑定社交帐号=" + params);
        ApiClient.getCustomApiClient(String.class)
                .customPostMethod("xtys/service/users/bindAccount", params,
                        new Callback<BaseData<T>>() {
                            @Override
                            public void success(BaseData baseData, Response response) {
                                mDialogHelper.stopProgressDialog();
                                if (baseData != null && baseData.status.equals("0")) {
                                    Log.e("=======", "7.29绑定社交帐号 成功"+openid);
                                    // type is the final parameter captured by the callback, so the
                                    // branch follows the request that was sent, not a later change
                                    // to the field.
                                    if (type.equals("3")){//判断是哪个第三方账号；微博
                                        XinlangBud=1;
                                        BindXinlangButton.setImageDrawable(getResources().getDrawable(R.mipmap.else_account_bind_ok));
                                        showToast("绑定新浪帐号成功");
                                    }else if (type.equals("1")){//微信
                                        WeixinBud=1;
                                        BindWeixinButton.setImageDrawable(getResources().getDrawable(R.mipmap.else_account_bind_ok));
                                        showToast("绑定微信帐号成功");
                                    }else if (type.equals("2")){//qq
                                        QqBud=1;
                                        BindQqButton.setImageDrawable(getResources().getDrawable(R.mipmap.else_account_bind_ok));
                                        showToast("绑定qq帐号成功");
                                    }
                                } else {
                                    if (baseData != null && baseData.msg != null) {
                                        FastDialogUtils.getInstance().createSingleButtonDialog(ElseAccountActivity.this, baseData.msg);
                                    }
                                }
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                mDialogHelper.stopProgressDialog();
                            }
                        });
    }



    //解除绑定社交帐号
    private <T> void removeBind(final String type) {
        // On success the flag for the matching platform returns to 0 and its button shows the
        // unbound image; codes here are "2" Sina, "0" WeChat, "1" QQ.
        HashMap<String, String> params = new HashMap<>();
        params.put("usersId", usersId);
        params.put("type", type);
        Log.e("======", "7.29 解除绑定社交帐号=" + params);
        ApiClient.getCustomApiClient(String.class)
                .customPostMethod("xtys/service/usersinfo/removeBind", params,
                        new Callback<BaseData<T>>() {
                            @Override
                            public void success(BaseData baseData, Response response) {
                                mDialogHelper.stopProgressDialog();
                                if (baseData != null && baseData.status.equals("0")) {
                                    Log.e("====== ", "7.31解除绑定社交帐号  成功");
                                    if (type.equals("2")){
                                        XinlangBud=0;
                                        BindXinlangButton.setImageDrawable(getResources().getDrawable(R.mipmap.else_account_bind_no));
                                        showToast("解除绑定新浪帐号成功");
                                    }else if (type.equals("0")){
                                        WeixinBud=0;
                                        BindWeixinButton.setImageDrawable(getResources().getDrawable(R.mipmap.else_account_bind_no));
                                        showToast("解除绑定微信帐号成功");
                                    }else if (type.equals("1")){
                                        QqBud=0;
                                        BindQqButton.setImageDrawable(getResources().getDrawable(R.mipmap.else_account_bind_no));
                                        showToast("解除绑定qq帐号成功");
                                    }

                                } else {
                                    if (baseData != null && baseData.msg != null) {
                                        FastDialogUtils.getInstance().createSingleButtonDialog(ElseAccountActivity.this, baseData.msg);
                                    }
                                }
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                mDialogHelper.stopProgressDialog();
                            }
                        });
    }

    //第三方授权**********************************************************

    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        // The platform name selects the bind type code; a name other than these three leaves type
        // and openid from any earlier authorization.
        form = plat.getName();
        if ("QQ".equals(form)) {
            type="2";
            openid = plat.getDb().getUserId();
            name = plat.getDb().getUserName();
            Log.i("==openid=", "==openid=" + openid+ "==name" +name);
        }else if ("Wechat".equals(form)) {
            type="1";
            openid = plat.getDb().getUserId();
            name = plat.getDb().getUserName();
        }else if ("SinaWeibo".equals(form)) {
            type="3";
            openid = plat.getDb().getUserId();
            name = plat.getDb().getUserName();
        }
        // The icon is read for every platform, including an unmatched one.
        userIcon = plat.getDb().getUserIcon();
        Message msg = new Message();
        msg.what = MSG_LOGIN;
        msg.obj = plat;
        // UIHandler later delivers the message to this activity's handleMessage, so bindAccount
        // and its UI updates start from there, not from this callback.
        UIHandler.sendMessage(msg, this);
    }

    /**
     * Authorization errors produce no feedback and leave the flags unchanged.
     */
    public void onError(Platform platform, int action, Throwable throwable) {
    }

    /**
     * Cancelling authorization likewise leaves the flags and buttons as they were.
     */
    public void onCancel(Platform platform, int action) {
    }

    public boolean handleMessage(Message msg) {
        switch(msg.what) {
            case MSG_LOGIN: {
                // type was set by onComplete just before this message was posted.
                bindAccount(type);
            }
            break;
            case MSG_AUTH_ERROR: {
                Toast.makeText(this, "R.string.auth_error", Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_AUTH_COMPLETE: {
                Toast.makeText(this, "R.string.auth_complete", Toast.LENGTH_SHORT).show();
            }
            break;
        }
        // Returns false whatever the message code.
        return false;
    }
}
