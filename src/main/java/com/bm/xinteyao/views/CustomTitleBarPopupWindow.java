/*
 * Shows a drop-down menu under a title-bar view; its item deletes the contact link between two
 * user ids. showAsDropDown builds the PopupWindow on first use, shows it below the anchor and dims
 * the host window to half alpha, and the dismiss listener restores full alpha. Tapping the item
 * posts both ids to the delete endpoint, finishes the host activity and dismisses the popup. The
 * request callback then closes the open chat screen and removes the private conversation, or else
 * shows the server message or a network error toast.
 */
package com.bm.xinteyao.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.bm.xinteyao.App;
import com.bm.xinteyao.R;
import com.bm.xinteyao.activity.RongIMChatActivity;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.utils.ViewHolder;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CustomTitleBarPopupWindow implements View.OnClickListener {

	private Intent intent = null;
	private Activity mContext;

	private PopupWindow mPopupWindow;

	/**
	 * Sent as is under the keys usersIdOne and usersIdTwo in the delete request body.
	 */
	private String usersIdOne;
	private String usersIdTwo;

	public CustomTitleBarPopupWindow(Activity context, String usersIdOne,
									 String usersIdTwo) {
		mContext = context;
		this.usersIdOne = usersIdOne;
		this.usersIdTwo = usersIdTwo;

	}

	/**
	 * 展示弹窗
	 * 
	 * @param v
	 */
	public void showAsDropDown(View v) {
		// Skips everything while the popup is already showing, so repeated taps neither re-show it
		// nor reapply the dim.
		if (mPopupWindow == null || !mPopupWindow.isShowing()) {
			initNavigationPW();
			// Shifts the popup 10 px right of the anchor; the vertical offset comes from a
			// dimension resource.
			mPopupWindow.showAsDropDown(v, 10, mContext.getResources()
					.getDimensionPixelSize(R.dimen.popmenu_yoff));
			setBackgroundAlpha(0.5f);
		}
	}

	private void setBackgroundAlpha(float bgAlpha) {
		// Changes the alpha of the host window itself, so the whole activity fades behind the
		// popup.
		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		mContext.getWindow().setAttributes(lp);
	}

	private void initNavigationPW() {
		// The popup and its listeners are built once and reused by later calls.
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(mContext);
			View contentView = View.inflate(mContext, R.layout.layout_popmenu,
					null);
			LinearLayout mLi_del_contact = ViewHolder.get(contentView, R.id.li_del_contact);
			mLi_del_contact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getDelContact();
					mContext.finish();
					mPopupWindow.dismiss();
				}
			});
			mPopupWindow.setContentView(contentView);

			// 设置外部可点击
			mPopupWindow.setOutsideTouchable(true);
			// 弹窗可获取焦点
			mPopupWindow.setFocusable(true);
			mPopupWindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			// 消除边角圆弧背景模型
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

			// Restores full opacity however the popup closes, including taps outside it.
			mPopupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							setBackgroundAlpha(1.0f);
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
	}


	/**
	 * 4.9删除联系人信息
	 */
	private <T> void getDelContact() {
		HashMap<String, String> bodyMap = new HashMap<>();
		bodyMap.put("usersIdOne", usersIdOne);
		bodyMap.put("usersIdTwo", usersIdTwo);
		// The request is asynchronous, and by the time the callback runs the click handler has
		// already finished the host activity, so toasts use the application context.
		ApiClient.getCustomApiClient(null).customPostMethod("xtys/service/usersgroups/delete", bodyMap, new Callback<BaseData<T>>() {
			@Override
			public void success(BaseData<T> baseData, Response response) {
				// Status "0" counts as success; any other status with a message shows that
				// message, and a null body shows nothing.
				if (baseData != null && baseData.status.equals("0")) {
					Log.e("===4.9删除联系人=====", "成功");
					// A static handle to the open chat screen, finished only if one exists.
					if (RongIMChatActivity.instance != null) {
						RongIMChatActivity.instance.finish();
					}

					//删除融云会话对话框
					RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.PRIVATE,
							App.getInstance().DoctorToken);

				} else if (baseData != null && baseData.msg != null) {
					Toast.makeText(mContext.getApplicationContext(), baseData.msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				Toast.makeText(mContext.getApplicationContext(), "当前无网络连接，请检查网络", Toast.LENGTH_SHORT).show();
			}

		});
	}
}
