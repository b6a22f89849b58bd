/*
 * Shows one article, keyed by the "id" extra, and lets the user collect it and share the app. init
 * reads the stored user id and login flag, then getMessage fetches the article; the callback sets
 * the collect icon, title, time and image, and loads the HTML body into a WebView. After the page
 * loads, JavaScript calls resize through the "App" bridge so the WebView takes its content height
 * inside the ScrollView. Collect taps call addCollect or removeCollect, and share taps open
 * OnekeyShare. Share results come back to handleMessage through UIHandler, and a completed share
 * awards points via shareScore.
 */
package com.bm.xinteyao.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.pc.ioc.internet.AjaxCallBack;
import com.android.pc.ioc.internet.FastHttp;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.HealthArticleDetailBean;
import com.bm.xinteyao.picasso.PicassoFactory;
import com.bm.xinteyao.utils.DialogHelper;
import com.bm.xinteyao.utils.FastDialogUtils;
import com.bm.xinteyao.utils.Tools;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 功能描述： 文章详情
 */

public class HealthArticleDetailActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

    private DialogHelper mDialogHelper;
    /**
     * The article id from the launching intent. It is sent as "id" in the detail request and as
     * "objectId" in the collect requests.
     */
    private String id;
    private Button btShare;
    private ImageView iv_right_operate;
    private ImageView im_science;
    private TextView tv_science;
    private WebView wb_science;
    private ScrollView scWe;
    /**
     * Read from the "user_info" preferences under "UserId", and empty when absent. It is re-read
     * after returning from the login screen.
     */
    private String usersId;
    private HealthArticleDetailBean bean;
    /**
     * Whether the article is collected. It is set from the server's "isCollect" value, then
     * flipped on each tap before the add or remove request is sent.
     */
    private boolean bCollect = false;
    private TextView tvTitle, tvTime;
    /**
     * Login flag read through Tools under the key "isLoding". Only the exact string "true" counts
     * as logged in.
     */
    private String isLogin = "";
    /**
     * Request code for the login screen. onActivityResult ignores it and refreshes the user fields
     * on every result.
     */
    public static final int GOODS_COLLECT_REQUEST_CODE = 7;

    /**
     * "what" codes for messages handled in handleMessage. paListener only ever sends MSG_LOGIN and
     * MSG_AUTH_ERROR.
     */
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;

    @Override
    public int inflateContentView() {
        return R.layout.activity_health_article_detail;


    }

    @Override
    public void findViews() {
        btShare = (Button) findViewById(R.id.artivle_share_button_new);
        iv_right_operate = (ImageView) findViewById(R.id.iv_right_operate);
        im_science = (ImageView) findViewById(R.id.im_science);
        tv_science = (TextView) findViewById(R.id.tv_science);
        wb_science = (WebView) findViewById(R.id.wb_science);
        tvTitle = (TextView) findViewById(R.id.tv_science_title);
        tvTime = (TextView) findViewById(R.id.tv_science_time);
        scWe = (ScrollView) findViewById(R.id.sc_we);
    }

    @Override
    public void init() {
        // This must be read before getMessage runs at the end of init, because the detail request
        // sends it.
        usersId = getSharedPreferences("user_info", 0).getString("UserId", "");
        isLogin = Tools.getShareByKey(HealthArticleDetailActivity.this, "isLoding");
        // JavaScript must be on for the App.resize call that runs after the page loads.
        wb_science.getSettings().setJavaScriptEnabled(true);

        wb_science.getSettings().setSupportZoom(true);
        wb_science.getSettings().setBuiltInZoomControls(true);
        wb_science.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        // Pinch zoom stays enabled, but the on-screen zoom buttons are hidden.
        wb_science.getSettings().setDisplayZoomControls(false);


        mDialogHelper = new DialogHelper(HealthArticleDetailActivity.this);
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry an "id" extra, because both the detail load and the
        // collect requests use it.
        id = bundle.getString("id");
        setTitleText("文章详情");
        setRightOperateIcon(R.mipmap.article_share_no);

        wb_science.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With one finger, the ScrollView may intercept touches and scroll the page. With
                // two or more fingers, it is told not to intercept, so the WebView gets the pinch.
                // Returning false lets the WebView still handle every event.
                if (event.getPointerCount() == 1) {
                    scWe.requestDisallowInterceptTouchEvent(false);
                } else {
                    scWe.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        getMessage();

    }

    @Override
    public void addListeners() {
        btShare.setOnClickListener(this);
        iv_right_operate.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.artivle_share_button_new:


                // The login flag is re-read on each share tap. If it is not "true", the login
                // screen opens for a result with type "1".
                isLogin = Tools.getShareByKey(HealthArticleDetailActivity.this, "isLoding");
                if (!isLogin.equals("true")) {
                    startActivityForResult(new Intent()
                            .setClass(getApplicationContext(), LodingInActivity.class).putExtra("type", "1"), GOODS_COLLECT_REQUEST_CODE);
                    showToast("请先登录");
                } else {
                    showShare();
                }
                break;
            case R.id.iv_right_operate:
                // This uses the login flag as last read in init or onActivityResult, not a fresh
                // read.
                if (!isLogin.equals("true")) {
                    startActivityForResult(new Intent()
                            .setClass(getApplicationContext(), LodingInActivity.class).putExtra("type", "1"), GOODS_COLLECT_REQUEST_CODE);
                    showToast("请先登录");
                } else {
                    // The icon and flag change immediately. The outcome of the request that
                    // follows does not revert them.
                    if (!bCollect) {
                        iv_right_operate.setImageResource(R.mipmap.goods_collected);
                        bCollect = true;
                        addCollect(id);
                    } else {
                        iv_right_operate.setImageResource(R.mipmap.goods_uncollect);
                        bCollect = false;
                        removeCollect(id);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes both values after the login screen returns, so the next tap sees the new
        // session.
        usersId = getSharedPreferences("user_info", 0).getString("UserId", "");
        isLogin = Tools.getShareByKey(HealthArticleDetailActivity.this, "isLoding");
    }

    @SuppressLint("JavascriptInterface")
    private void getMessage() {
        // LinkedHashMap keeps the parameters in insertion order: usersId first, then id.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("usersId", usersId);
        params.put("id", id);

        FastHttp.ajax("http://www.shop-host.example/xtys/service/information/info", params, CallBack);
    }

    /**
     * Handles the article detail response. A status of 1 on the response entity is treated as no
     * network. Otherwise the body is parsed as JSON and must hold "data.information" when "status"
     * is "0". stop returns false.
     */
    AjaxCallBack CallBack = new AjaxCallBack() {
        @Override
        public boolean stop() {
            return false;
        }

        @Override
        public void callBack(ResponseEntity responseEntity) {
            if (responseEntity.getStatus() == 1) {
                HealthArticleDetailActivity.this.showToast("当前无网络连接，请检查网络");
            } else {

                String contentAsString = responseEntity.getContentAsString();
                try {
                    JSONObject jsonobject = new JSONObject(contentAsString);
                    String status = jsonobject.optString("status");

                    // The page is filled only when the JSON status is "0". Any other status leaves
                    // the screen as it was.
                    if (status.equals("0")) {
                        JSONObject objects = jsonobject.optJSONObject("data");
                        JSONObject userdata = objects.optJSONObject("information");

                        // "1" marks the article collected and "0" marks it not collected. Any
                        // other value leaves bCollect at its current value.
                        if ("1".equals("" + userdata.getString("isCollect"))) {
                            iv_right_operate.setImageResource(R.mipmap.article_share_ok);
                            bCollect = true;

                        } else if ("0".equals(userdata.getString("isCollect"))) {
                            iv_right_operate.setImageResource(R.mipmap.article_share_no);
                            bCollect = false;
                        }

                        if (!TextUtils.isEmpty(jsonobject.optString("msg"))) {
                            showToast(jsonobject.optString("msg"));
                        }
                        // The image "path" is appended to the site root. Both the placeholder and
                        // the error fallback use icon_default.
                        PicassoFactory.createPicasso(HealthArticleDetailActivity.this)
                                .load("http://www.shop-host.example/" + userdata.getString("path"))
                                .placeholder(R.mipmap.icon_default).error(R.mipmap.icon_default)
                                .into(im_science);
                        tv_science.setText(userdata.getString("title"));
                        tvTime.setText(userdata.getString("createTime"));
                        tvTitle.setText(userdata.getString("rname"));

                        // A new client is set on each load. onPageFinished runs JavaScript that
                        // passes the body height, in CSS pixels, to App.resize.
                        wb_science.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                wb_science.loadUrl("javascript:App.resize(document.body.getBoundingClientRect().height)");
                                super.onPageFinished(view, url);
                            }

                            // 文章中的链接交给外部应用打开，不在本WebView中加载
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                // Every link navigation is handed to an ACTION_VIEW intent.
                                // Returning true keeps the WebView on the article.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                return true;
                            }
                        });
                        // Exposes this activity to page scripts as "App". Only methods annotated
                        // with @JavascriptInterface, such as resize, can be called.
                        wb_science.addJavascriptInterface(HealthArticleDetailActivity.this, "App");
                        // Wraps the server's HTML in a fixed page with styles: 18px text, 10px
                        // padding, and images capped at the content width.
                        String css = "<html><head><style type='text/css'>body{overflow-x:hidden;margin:0;padding:0;background:#fff;color:#000;font-size:18px;font-family:Arial,'microsoft yahei',Verdana}img{margin:0;padding:0;border:0;vertical-align:top}.wrapper{box-sizing:border-box;padding:10px;width:100%}p{color:#666;line-height:1.6em}.wrapper img{width:auto!important;height:auto!important;max-width:100%}p,span,p span{font-size:18px!important}</style></head><body><div class='wrapper'>"
                                + userdata.getString("content") + "</div></body></html>";

                        // The HTML string is loaded as UTF-8 with no base URL.
                        wb_science.loadDataWithBaseURL(null, css, "text/html", "UTF-8", null);
                    }

                } catch (JSONException e) {
                    // getString throws this exception when a key such as "title" or "content" is
                    // missing, which stops filling the page at that point.
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Posts usersId, objectType "1" and the article id. If the status is "0", a success toast is
     * shown; otherwise the server's msg is shown when present.
     */
    private <T> void addCollect(String objectId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("usersId", usersId);
        params.put("objectType", "1");
        params.put("objectId", objectId);
        ApiClient.getCustomApiClient(null).customPostMethod("xtys/service/collects/add", params,
                new retrofit.Callback<BaseData<T>>() {
                    @Override
                    public void failure(RetrofitError retrofitError) {
                    }

                    @Override
                    public void success(BaseData baseData, Response response) {
                        if (baseData != null && baseData.status.equals("0")) {
                            HealthArticleDetailActivity.this.showToast("收藏成功");
                        } else if (baseData != null && baseData.msg != null) {
                            HealthArticleDetailActivity.this.showToast(baseData.msg);
                        }
                    }
                });
    }

    private <T> void removeCollect(String objectId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("usersId", usersId);
        params.put("objectType", "1");
        params.put("objectId", objectId);
        // Same parameters as addCollect. Only a status of "0" produces a toast.
        ApiClient.getCustomApiClient(null).customPostMethod("xtys/service/collects/remove", params,
                new retrofit.Callback<BaseData<T>>() {
                    @Override
                    public void failure(RetrofitError retrofitError) {
                    }

                    @Override
                    public void success(BaseData baseData, Response response) {
                        if (baseData != null && baseData.status.equals("0")) {
                            HealthArticleDetailActivity.this.showToast("取消收藏");

                        } else if (baseData != null && baseData.msg != null) {

                        }
                    }
                });
    }

    /**
     * Initializes ShareSDK on each call, fills in the share content pointing to the register page,
     * registers paListener, and shows the platform chooser.
     */
    private void showShare() {
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle("下载医药e家，更多专享服务 ");
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://www.shop-host.example/wap/toRegister");
        // text是分享文本
        oks.setText("我最近在使用医药e家，你也赶快下载使用吧！");
        oks.setUrl("http://www.shop-host.example/wap/toRegister");
        // comment是我对这条分享的评论
        oks.setComment("我是测试评论文本");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://www.shop-host.example/wap/toRegister");
        oks.setImageUrl("http://www.shop-host.example/xtys_server_upload/temp/562953636843495675.jpg");

        // 启动分享GUI
        oks.setCallback(paListener);
        oks.show(this);
    }

    /**
     * Completion and error are forwarded as messages to UIHandler with this activity as the
     * callback, so handleMessage reacts to them. Cancel sends nothing, so no toast is shown for
     * it.
     */
    PlatformActionListener paListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
            Message msg = new Message();
            msg.what = MSG_LOGIN;
            msg.obj = platform;
            UIHandler.sendMessage(msg, HealthArticleDetailActivity.this);

        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            Message msg = new Message();
            msg.what = MSG_AUTH_ERROR;
            msg.obj = platform;
            UIHandler.sendMessage(msg, HealthArticleDetailActivity.this);
        }

        @Override
        public void onCancel(Platform platform, int action) {
        }
    };


    @Override
    public boolean handleMessage(Message msg) {
        Log.e("=====", "handleMessage(Message msg)");
        // MSG_LOGIN here means a share completed. It shows a toast and calls shareScore only when
        // a user id is stored. Returns false.
        switch (msg.what) {
            case MSG_LOGIN:
                Log.e("======", "MSG_LOGIN");
                showToast("分享成功");
                if (!usersId.equals("")){
                    shareScore();
                }
                break;
            case MSG_AUTH_CANCEL: {
                //取消授权
                showToast("分享取消");
            }
            break;
            case MSG_AUTH_ERROR: {
                //授权失败
                showToast("分享失败");
            }
            break;
        }
        return false;
    }

    /**
     * Posts usersId to the share-points endpoint. A status of "0" is only logged; any other
     * non-null response shows its msg.
     */
    private <T> void shareScore() {
        // 分享积分
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("usersId", usersId);
        ApiClient.getCustomApiClient(String.class).customPostMethod("xtys/service/integrals/shareScore", params,
                new retrofit.Callback<BaseData<T>>() {

                    @Override
                    public void success(BaseData<T> tBaseData, Response response) {
                        if (tBaseData != null && "0".equals(tBaseData.status)) {
                            Log.e("=====", "7.20分享接口成功");
                        } else if (tBaseData != null) {
                            showToast(tBaseData.msg);
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                    }
                });
    }

    private void shareClick() {
        // Builds the same four-listener share popup as the simpler article screen, anchored on the
        // title bar's right icon.
        FastDialogUtils.getInstance().initSharePopupWindow(HealthArticleDetailActivity.this, customTitleBar.mIvRightOperate, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showToast("分享到QQ");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @JavascriptInterface
    public void resize(final float height) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 按页面内容高度调整WebView高度
                wb_science.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, (int) (height * getResources().getDisplayMetrics().density)));
            }
        });

    }
}
