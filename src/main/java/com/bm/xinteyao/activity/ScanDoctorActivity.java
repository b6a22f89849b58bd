/*
 * Shows one doctor looked up by the discount code passed in the intent, and lets the user send a
 * friend request to that doctor. init reads the code and type extras and queries the server at
 * once; a successful reply fills doctorBean and the views. The add button acts only once
 * doctorBean is set, and its request pairs the stored user id with the doctor's user id. A failed
 * lookup shows a dialog whose button closes the screen.
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.DoctorBean;
import com.bm.xinteyao.picasso.PicassoFactory;
import com.bm.xinteyao.utils.FastDialogUtils;
import com.bm.xinteyao.utils.Tools;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ScanDoctorActivity extends BaseActivity implements View.OnClickListener{
	
	private Button btn_add;

	/**
	 * The current user's id, read through Tools.getShareByKey under the UserId key.
	 */
	private String userId = "";

    private ImageView iv_head;
	private TextView tv_name;
	private TextView tv_dept;
	private String doctorId;
	/**
	 * Stays null until the lookup succeeds; onClick and addNewContacts depend on it being set.
	 */
	private DoctorBean doctorBean = null;
	/**
	 * "ID" when opened from the manual ID search; it picks the wording of the not-found dialog.
	 */
	private String type = "";
	
	@Override
	public int inflateContentView() {
		return R.layout.activity_scan_doctor;
	}

	@Override
	public void findViews() {
		btn_add = (Button) findViewById(R.id.btn_add);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_dept = (TextView) findViewById(R.id.tv_dept);
		iv_head = (ImageView) findViewById(R.id.iv_head);
	}
	
	@Override
	public void init() {
		setTitleText("医生姓名");
		userId = Tools.getShareByKey(this, "UserId");
		
		Intent intent = getIntent();
		doctorId = intent.getStringExtra("discountCode");
		type = intent.getStringExtra("type");
		scanDoctor(doctorId);
	}

	@Override
	public void addListeners() {
		btn_add.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			// Ignores taps made before the lookup returns or after it failed.
			if (doctorBean != null) {
				addNewContacts();
			}
			break;
		}
	}
	
	/**********************************************************************/
	/**************************** 接口部分 *******************************/
	/**********************************************************************/
	
	/**
	 * 扫描查询单个医生
	 */
	private <T> void scanDoctor(String id) {
		mDialogHelper.startProgressDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		// The user id is sent along with the code.
		params.put("discountCode", id);
		params.put("usersId", userId);
		ApiClient.getCustomApiClient(DoctorBean.class).customPostMethod("xtys/service/doctors/findByDiscountCode", params, new Callback<BaseData<T>>() {
			@Override
			public void failure(RetrofitError retrofitError) {
				mDialogHelper.stopProgressDialog();
				showToast("当前无网络连接，请检查网络");
			}

			@Override
			public void success(BaseData baseData, Response response) {
				mDialogHelper.stopProgressDialog();
				if (baseData != null && baseData.status.equals("0")) {
					doctorBean = baseData.data.doctorsInfo;
					tv_name.setText(doctorBean.nickname);
					tv_dept.setText(doctorBean.dname);
					// The head value is a path appended to a fixed host prefix; the default icon
					// shows while loading and on error.
					PicassoFactory.createPicasso(getApplicationContext()).load("http://www.app-host.example/"+doctorBean.head)
					.placeholder(R.mipmap.icon_default)
					.error(R.mipmap.icon_default)
					.into(iv_head);
					// Any state other than "0" disables the button and shows the request-sent
					// label.
					if(!doctorBean.state.equals("0")){
						btn_add.setEnabled(false);
						btn_add.setText("已发送添加申请");
					}
				} else{
					String content = "";
					// type "ID" gives an ID-not-found message; any other value, including null,
					// gives the scan-result message.
					if(type != null && type.equals("ID")){
						content = "ID不存在，请核对。";
					}else{
						content = "扫描结果不存在，请核对二维码。";
					}
					// The dialog's only button closes this screen, since there is no doctor to
					// show.
					FastDialogUtils.getInstance().createSingleButtonDialog1(ScanDoctorActivity.this, "提示",content, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							finish();
							
						}
					});
					if (baseData != null && baseData.msg != null) {
					}
				}
			}
		});
	}
	
	/**
	 * 添加联系人
	 */
	private <T> void addNewContacts() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("usersIdOne", userId);
		// usersIdTwo is the doctor's user account id, not the discount code used for the lookup.
		params.put("usersIdTwo", doctorBean.usersId);
		ApiClient.getCustomApiClient(BaseData.class).customPostMethod("xtys/service/friendsmessage/add", params, new Callback<BaseData<T>>() {

			@Override
			public void failure(RetrofitError retrofitError) {
				showToast("当前无网络连接，请检查网络");
			}

			@Override
			public void success(BaseData baseData, Response response) {
				if (baseData != null && baseData.status.equals("0")) {
					// On success the button gets the same disabled, request-sent state as a
					// pending request, plus a different background image.
					btn_add.setEnabled(false);
					btn_add.setText("已发送添加申请");
					btn_add.setBackgroundResource(R.mipmap.p3_2_1_b);
				} else {
					if (baseData != null && baseData.msg != null) {
						Toast.makeText(getApplicationContext(), baseData.msg, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
}
