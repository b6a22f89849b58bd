/*
 * Signs a user in either with phone and password or through QQ, WeChat or Sina Weibo authorization
 * via ShareSDK. The phone path checks the input, hashes the password with MD5 and posts it to the
 * login endpoint. The third-party path starts in authorize, which calls back onComplete;
 * onComplete fills the shared fields openid, name, userIcon and type1 and posts MSG_LOGIN through
 * UIHandler. handleMessage then calls getbangd, which either opens registration or calls
 * otherLogin, so onComplete must run before either request. A successful login stores the user
 * with Tools and in the "user_info" preferences, then returns to the caller or opens MainActivity.
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.bm.xinteyao.AppManager;
import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.UserBean;
import com.bm.xinteyao.utils.FastDialogUtils;
import com.bm.xinteyao.utils.MD5Tools;
import com.bm.xinteyao.utils.Tools;
import com.mob.tools.utils.UIHandler;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LodingInActivity extends BaseActivity implements View.OnClickListener,
		PlatformActionListener, Handler.Callback {
	private TextView ForgetPassWord, RememberPassWord;
	private EditText AppPhone, AppPassWord;
	private Button LodingInOk, RegisterOk;
	private ImageButton LodingInQQ, LodingInXinlang, LodingInWeixin;
	/**
	 * Message codes read by handleMessage; onComplete posts MSG_LOGIN to continue the third-party
	 * flow.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;

	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	private ImageView back;
	private LinearLayout ll_main;

	@Override
	public int inflateContentView() {
		return R.layout.activity_loding_in;
	}

	@Override
	public void findViews() {
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		ForgetPassWord = (TextView) findViewById(R.id.loding_in_forget_passward);
		RememberPassWord = (TextView) findViewById(R.id.loding_in_remember_passward);
		AppPhone = (EditText) findViewById(R.id.loding_in_phone);
		AppPassWord = (EditText) findViewById(R.id.loding_in_passward);
		LodingInOk = (Button) findViewById(R.id.loding_in_button);
		RegisterOk = (Button) findViewById(R.id.loding_in_register);
		LodingInQQ = (ImageButton) findViewById(R.id.loding_qq);
		LodingInXinlang = (ImageButton) findViewById(R.id.loding_xinlang);
		LodingInWeixin = (ImageButton) findViewById(R.id.loding_weixin);
		back = (ImageView) findViewById(R.id.back);
	}

	@Override
	public void init() {
		ShareSDK.initSDK(this);
		// If the caller passed type "1", a successful phone login returns RESULT_OK and closes
		// this screen instead of opening MainActivity; null or any other value takes the
		// MainActivity path.
		type = getIntent().getStringExtra("type");
		SetInitializationView();
	}

	private void SetInitializationView() {
		ForgetPassWord.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	@Override
	public void addListeners() {
		ll_main.setOnClickListener(this);
		ForgetPassWord.setOnClickListener(this);
		RememberPassWord.setOnClickListener(this);
		LodingInOk.setOnClickListener(this);
		RegisterOk.setOnClickListener(this);
		LodingInQQ.setOnClickListener(this);
		LodingInXinlang.setOnClickListener(this);
		LodingInWeixin.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	/**
	 * Remember-password toggle, starting at 1; in this class it is read only in onClick to pick
	 * the checkbox icon.
	 */
	private int cbIfForgetPassword = 1;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:// 返回
			this.finish();
			break;

		case R.id.loding_in_forget_passward:// 忘记密码
			Intent in2 = new Intent(LodingInActivity.this,
					FindPassWordActivity.class);
			startActivity(in2);
			break;
		case R.id.loding_in_remember_passward:// 记住密码
			// Each tap flips the state: from 1 it shows the "no" icon and stores 0, and from 0 it
			// shows the "yes" icon and stores 1.
			if (cbIfForgetPassword == 0) {
				RememberPassWord.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(
								R.mipmap.loding_in_remember_yes), null, null,
						null);
				cbIfForgetPassword = 1;
			} else if (cbIfForgetPassword == 1) {
				RememberPassWord.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(
								R.mipmap.loding_in_remember_no), null, null,
						null);
				cbIfForgetPassword = 0;
			}
			break;
		case R.id.loding_in_button:// 登录
			isNullEndLogin();
			break;
		case R.id.loding_in_register:// 注册
			startActivity(new Intent(LodingInActivity.this,
					RegisterActivity.class));
			break;
		case R.id.loding_qq:// 第三方qq登录
			// authorize stops any progress dialog first, so the dialog is started after it
			// returns; onResume or the request callbacks dismiss it later.
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			authorize(qq);
			mDialogHelper.startProgressDialog();
			break;
		case R.id.loding_xinlang:// 第三方登录
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			authorize(sina);
			mDialogHelper.startProgressDialog();
			break;
		case R.id.loding_weixin:// 第三方登录
			Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
			authorize(weixin);
			mDialogHelper.startProgressDialog();
			break;
		// Tapping the page background hides the soft keyboard.
		case R.id.ll_main:
			Tools.hideSoftInput(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in order: both fields non-empty after trim, then the phone number format, and
	 * only then the hash and request; each failed check shows a single-button dialog and sends
	 * nothing.
	 */
	private void isNullEndLogin() {
		String szUserName = AppPhone.getText().toString().trim();
		String szPwd = AppPassWord.getText().toString().trim();

		if (TextUtils.isEmpty(szUserName) || TextUtils.isEmpty(szPwd)) {
			FastDialogUtils.getInstance().createSingleButtonDialog(
					LodingInActivity.this, "请输入用户名和密码");
		} else {
			if (!Tools.validatePhone(szUserName)) {
				FastDialogUtils.getInstance().createSingleButtonDialog(
						LodingInActivity.this, "手机号格式不正确");
			} else {
				// If MD5 is unavailable, md5Str keeps its previous value (initially empty) and
				// login is still called with it.
				try {
					md5Str = MD5Tools.encodeByMD5(AppPassWord.getText()
							.toString().trim());
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				login(AppPhone.getText().toString().trim(), md5Str);
			}
		}
	}

	private String userIcon;
	private String md5Str = "";
	private String openid;
	private String name;

	/**
	 * Posts the phone and hashed password with the fixed type "0" to the login endpoint, showing a
	 * progress dialog until either callback runs.
	 */
	private <T> void login(String mobile, String password) {
		mDialogHelper.startProgressDialog();
		HashMap<String, String> params = new HashMap<>();
		params.put("mobile", mobile);
		params.put("password", password);
		params.put("type", "0");

		ApiClient.getCustomApiClient(UserBean.class).customPostMethod(
				"xtys/service/users/login", params, new retrofit.Callback<BaseData<T>>() {

					// A network failure only dismisses the dialog; no message is shown.
					@Override
					public void failure(RetrofitError retrofitError) {
						mDialogHelper.stopProgressDialog();
					}

					@Override
					public void success(BaseData baseData, Response response) {
						mDialogHelper.stopProgressDialog();
						// Status "0" marks success; any other status shows the server's msg in a
						// dialog if it has one, and otherwise nothing happens.
						if (baseData != null
								&& baseData.status.equals("0")) {
							Log.e("=====", "===登录成功"
									+ baseData.data.users);
							UserBean userBean = baseData.data.users;

							Tools.setUserBean(LodingInActivity.this, userBean);
							// Mode 0 is private mode; commit writes UserId, UserHead and the
							// isLoding flag synchronously, before the screen changes.
							SharedPreferences sharedPreferences = getSharedPreferences(
									"user_info", 0);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("UserId", userBean.id);
							editor.putString("UserHead", userBean.head);
							editor.putString("isLoding", "true");
							editor.commit();
							// Opened with type "1", the caller receives RESULT_OK; otherwise
							// MainActivity is started and AppManager finishes its tracked
							// activities.
							if (type != null && type.equals("1")) {
								LodingInActivity.this.setResult(RESULT_OK);
								LodingInActivity.this.finish();
							} else {
								startActivity(new Intent(
										LodingInActivity.this,
										MainActivity.class));
								AppManager.getAppManager().finishAllActivity();
							}
						} else if (baseData != null && baseData.msg != null) {
							FastDialogUtils.getInstance()
									.createSingleButtonDialog(
											LodingInActivity.this, baseData.msg);
						}
					}
				});
	}

	/**
	 * Third-party type code set in onComplete and sent by getbangd and otherLogin: "1" WeChat, "2"
	 * QQ, "3" Sina Weibo.
	 */
	private String type1;

	/** 授权操作 */
	private void authorize(Platform plat) {
		Log.e("=====", "authorize(Platform plat)");
		mDialogHelper.stopProgressDialog();
		if (plat.isValid()) {
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);
		plat.showUser(null);
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		Log.e("=====",
				"onComplete(Platform plat, int action,HashMap<String, Object> res)");

		// Only the names "QQ", "Wechat" and "SinaWeibo" set type1, openid and name; any other name
		// keeps their earlier values, while userIcon is still updated.
		form = plat.getName();
		if ("QQ".equals(form)) {
			type1 = "2";// 第三方登录type;
			openid = plat.getDb().getUserId();
			name = plat.getDb().getUserName();
			Log.i("==openid=", "==openid=" + openid + "==name" + name);
		} else if ("Wechat".equals(form)) {
			type1 = "1";
			openid = plat.getDb().getUserId();
			name = plat.getDb().getUserName();
		} else if ("SinaWeibo".equals(form)) {
			type1 = "3";
			openid = plat.getDb().getUserId();
			name = plat.getDb().getUserName();
		}
		userIcon = plat.getDb().getUserIcon();
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	private String form;

	private String type;

	@Override
	public void onError(Platform platform, int i, Throwable throwable) {

	}

	@Override
	public void onCancel(Platform platform, int i) {
	}

	@Override
	public boolean handleMessage(Message msg) {
		Log.e("=====", "handleMessage(Message msg)");
		switch (msg.what) {
		// 登陆
		case MSG_LOGIN: {

			Log.e("======", "MSG_LOGIN");
			getbangd();
		}
			break;
		case MSG_AUTH_CANCEL: {
			Toast.makeText(this, "R.string.auth_cancel",
					Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_ERROR: {
			Toast.makeText(this, "R.string.auth_error",
					Toast.LENGTH_SHORT).show();
		}
			break;
		case MSG_AUTH_COMPLETE: {
			Toast.makeText(this, "R.string.auth_complete",
					Toast.LENGTH_SHORT).show();
		}
			break;
		}
		return false;
	}

	/**
	 * Signs in a bound third-party account by posting its openid, type code, nickname and icon. On
	 * success it stores UserId, the isLoding flag and thirdParty "1" (but no UserHead), toasts the
	 * platform name, then opens MainActivity.
	 */
	private <T> void otherLogin() {
		HashMap<String, String> params = new HashMap<>();
		params.put("account", openid);
		params.put("type", type1);
		params.put("nickname", name);
		params.put("head", userIcon);

		System.out.println("===openid" + openid + "type1==" + type1);
		Log.e("=====", "params" + params);
		ApiClient.getCustomApiClient(String.class).customPostMethod(
				"xtys/service/users/tlogin", params, new retrofit.Callback<BaseData<T>>() {

					@Override
					public void failure(RetrofitError retrofitError) {
						mDialogHelper.stopProgressDialog();
					}

					@Override
					public void success(BaseData baseData, Response response) {
						mDialogHelper.stopProgressDialog();
						if (baseData != null
								&& baseData.status.equals("0")) {
							Log.e("=====", "===第三方成功"
									+ baseData.data.users);
							UserBean userBean = baseData.data.users;

							Tools.setUserBean(LodingInActivity.this, userBean);
							// The toast text follows the type code set in onComplete, e.g. type1
							// "2" gives the QQ message.
							if (type1.equals("1")) {
								showToast("微信登录成功");
							} else if (type1.equals("2")) {
								showToast("QQ登录成功");
							} else if (type1.equals("3")) {
								showToast("新浪微博登录成功");
							}
							SharedPreferences sharedPreferences = getSharedPreferences(
									"user_info", 0);
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("UserId", userBean.id);
							editor.putString("isLoding", "true");
							// 这是第三方标志
							editor.putString("thirdParty", "1");
							editor.commit();

							startActivity(new Intent(LodingInActivity.this,
									MainActivity.class));
							AppManager.getAppManager().finishAllActivity();

						} else if (baseData != null && baseData.msg != null) {
							FastDialogUtils.getInstance()
									.createSingleButtonDialog(
											LodingInActivity.this, baseData.msg);
							showToast(baseData.msg);
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mDialogHelper != null) {
			mDialogHelper.stopProgressDialog();
		}
	}

	/**
	 * Asks the server whether the third-party account is bound. State "0" opens RegisterActivity
	 * with the account, type code, nickname and icon as extras; state "1" calls otherLogin; any
	 * other state, or a network failure, does nothing.
	 */
	private <T> void getbangd() {
		HashMap<String, String> params = new HashMap<>();
		params.put("type", type1);
		params.put("account", openid);

		ApiClient.getCustomApiClient(String.class).customPostMethod(
				"/xtys/service/users/checkTAccount", params, new retrofit.Callback<BaseData<T>>() {

					@Override
					public void failure(RetrofitError retrofitError) {
					}

					@Override
					public void success(BaseData baseData, Response response) {
						if (baseData != null
								&& baseData.status.equals("0")) {
							if ("0".equals(baseData.data.state)) {
								// 是0的话跳注册页面就是没有绑定

								Log.e("----成功------",
										baseData.data.state);
								startActivity(new Intent(LodingInActivity.this,
										RegisterActivity.class)
										.putExtra("account", openid)
										.putExtra("type1", type1)
										.putExtra("nickname", name)
										.putExtra("head", userIcon));
							} else if ("1".equals(baseData.data.state)) {

								Log.e("----失败------", "失败");
								// 是1的话就是绑定了。就是第三方登录
								otherLogin();
							}

						} else if (baseData != null && baseData.msg != null) {
							showToast(baseData.msg);
						}
					}
				});
	}

}
