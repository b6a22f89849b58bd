/*
 * Shows the user's share points and lets them share a download link through ShareSDK's one-key
 * share dialog. init reads the user id saved under "user_info" and loads the score from
 * findByShare into tvJfNumber. The finish button opens the dialog. ShareSDK callbacks in
 * paListener are posted through UIHandler to handleMessage on this activity. On success,
 * handleMessage shows a toast and calls shareScore. When the server answers that call with status
 * "0", getScoreMessage runs again so the displayed points refresh.
 */
package com.bm.xinteyao.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.utils.FastDialogUtils;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 我的分享
 *
 */
public class MyShareActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
	
	private TextView tvJfNumber;
	private Button btShareOk;
	/**
	 * Read once in init, with "" when no id is stored. shareScore sends it, while getScoreMessage
	 * reads its own copy from preferences.
	 */
	private String userID;

	@Override
	public int inflateContentView() {
		return R.layout.activity_my_share;
	}

	@Override
	public void findViews() {
		btShareOk = (Button) findViewById(R.id.my_share_finish);
		tvJfNumber = (TextView) findViewById(R.id.my_share_jf_number);
	}

	@Override
	public void init() {
		//读取本地保存的用户ID
		userID = getSharedPreferences("user_info",Context.MODE_PRIVATE).getString("UserId", "");
		setTitleText("我的分享");
		getScoreMessage();
	}

	@Override
	public void addListeners() {
		btShareOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.my_share_finish) {
			showShare();
			
		}
	}

	private void showShare() {
		// Initialises the SDK before OnekeyShare is built, so each tap of the button repeats the
		// initialisation.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle("下载医药e家，更多专享服务");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://www.shop.example/wap/toRegister");
		// text是分享文本
		oks.setText("我最近在使用医药e家,你也赶快下载使用吧!");
		// url：分享链接
		oks.setUrl("http://www.shop.example/wap/toRegister");
		// comment：我对这条分享的评论
		oks.setComment("我是测试评论文本");
		// site：是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl：是分享此内容的网站地址
		oks.setSiteUrl("http://www.shop.example/wap/toRegister");
		//imageUrl：图片网络路径
		oks.setImageUrl("http://www.shop.example/xtys_server_upload/temp/562953636843495675.jpg");

		// 设置分享事件回调
		oks.setCallback(paListener);

		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Receives the codes posted by paListener. MSG_LOGIN stands for a completed share and triggers
	 * the points call, while an error only shows a toast. Returns false whatever the code.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		Log.e("=====", "handleMessage(Message msg)");
		switch (msg.what) {
		case MSG_LOGIN: {
			Log.e("======", "MSG_LOGIN");
			showToast("分享成功");
			shareScore();
		}
			break;
		case MSG_AUTH_CANCEL: {
			showToast("分享取消");
		}
			break;
		case MSG_AUTH_ERROR: {
			showToast("分享失败");
		}
			break;
		}
		return false;
	}

	/**
	 * SDK callbacks are not handled here. Each one is wrapped in a Message whose obj is the
	 * platform and sent with this activity as the Handler.Callback, so the toasts and network
	 * calls run from handleMessage.
	 */
	PlatformActionListener paListener = new PlatformActionListener() {
		public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
			Message msg = new Message();
			msg.what = MSG_LOGIN;
			msg.obj = plat;
			UIHandler.sendMessage(msg, MyShareActivity.this);
		}

		public void onError(Platform platform, int action, Throwable t) {
			// 操作失败的处理代码
			Message msg = new Message();
			msg.what = MSG_AUTH_ERROR;
			msg.obj = platform;
			UIHandler.sendMessage(msg, MyShareActivity.this);
		}

		public void onCancel(Platform platform, int action) {
		}
	};

	/**
	 * Codes used for the Message.what values. onComplete posts MSG_LOGIN and onError posts
	 * MSG_AUTH_ERROR.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;

	//通知后台分享加积分
	private <T> void shareScore() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("usersId", userID);
		// Posts usersId to shareScore. Status "0" reloads the score, any other non-null reply
		// shows the server's msg, and a network failure leaves the screen unchanged.
		ApiClient.getCustomApiClient(String.class).customPostMethod("xtys/service/integrals/shareScore",params, new retrofit.Callback<BaseData<T>>() {
			@Override
			public void success(BaseData<T> baseData, Response response) {
				if (baseData != null && "0".equals(baseData.status)) {
					Log.e("=====", "7.20分享接口成功");
					getScoreMessage();
												
				} else if (baseData != null) {
					showToast(baseData.msg);
				}
			}				

			@Override
			public void failure(RetrofitError error) {	

			}
		});
	}
	
	
	private void shareClick() {
		FastDialogUtils.getInstance().initSharePopupWindow(this, 
				customTitleBar.mIvRightOperate, 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showToast("分享到QQ");
					}
				}, 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}, 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}, 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}
		);
	}
	
	//获取分享积分
	private <T> void getScoreMessage() {
		// Reads the id from preferences again, shadowing the field, with "" when nothing is saved.
		String userID = getSharedPreferences("user_info",Context.MODE_PRIVATE).getString("UserId", "");
		Map<String, String> params = new HashMap<String, String>();
		params.put("usersId", userID);
		ApiClient.getCustomApiClient(BaseData.class).customPostMethod("xtys/service/integrals/findByShare",params, new retrofit.Callback<BaseData<T>>() {
			@Override
			public void success(BaseData<T> baseData, Response response) {
				if (baseData != null && "0".equals(baseData.status)) {
					
						// score is shown as its toString text. A reply without status "0" shows
						// msg instead and leaves the old number.
						String Score = baseData.data.score.toString();
						tvJfNumber.setText(Score);		
												
				} else if (baseData != null) {
					showToast(baseData.msg);
				}
			}				

			@Override
			public void failure(RetrofitError error) {	

			}
		});
	}
}
