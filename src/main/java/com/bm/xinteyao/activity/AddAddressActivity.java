/*
 * Collects a recipient name, phone number, region and street detail for a shipping address and
 * posts it to the server. The "ChangeAddress" extra picks the mode: "0" adds a new address and "1"
 * edits an existing one. Name and phone come from two input dialogs. The region is picked in
 * AreaProvinceAddressActivity and passed back through the static province, city and district
 * fields on App, which this screen clears before each pick and reads back in onRestart. Submitting
 * checks the input here, then saveAddress or changeAddress posts the fields and closes the screen
 * when the server reports status "0".
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.xinteyao.App;
import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.dialog.AddAddressNameDialog;
import com.bm.xinteyao.dialog.AddAddressPhoneDialog;
import com.bm.xinteyao.utils.Tools;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddAddressActivity extends BaseActivity implements View.OnClickListener {
	private TextView tvName, tvPhone, tvAddress;
	private EditText etDetailAddress;
	private RelativeLayout rlName, rlPhone, rlAddress;
	private TextView tvSetMorenAddress;
	private Button btAddAddressOk;
	/**
	 * Default-address flag, 1 for on and 0 for off. New addresses start as default, edit mode
	 * overwrites it from the "AddressStatuds" extra, and the toggle flips it before it becomes the
	 * "0"/"1" string sent as state.
	 */
	private int ifMorenAddress = 1;
	/**
	 * name and phone stay empty until a dialog accepts a value, even in edit mode where the labels
	 * are prefilled from the extras. changeAddress relies on that to send only what the user
	 * re-entered. changeStatudes holds the default flag the address had when opened.
	 */
	private String name = "", phone = "", privenceID = "", cityId = "", areaId = "", addressDetail = "", ifMoren,
			addressType = "", addressId = "", changeStatudes = "";

	@Override
	public int inflateContentView() {
		return R.layout.activity_add_address;
	}

	@Override
	public void findViews() {
		tvName = (TextView) findViewById(R.id.add_address_name_tv);
		tvPhone = (TextView) findViewById(R.id.add_address_phone_tv);
		tvAddress = (TextView) findViewById(R.id.add_address_address_tv);
		rlName = (RelativeLayout) findViewById(R.id.add_address_name);
		rlPhone = (RelativeLayout) findViewById(R.id.add_address_phone);
		rlAddress = (RelativeLayout) findViewById(R.id.add_address_address);
		etDetailAddress = (EditText) findViewById(R.id.add_address_address_detail);
		tvSetMorenAddress = (TextView) findViewById(R.id.add_address_moren_seting);
		btAddAddressOk = (Button) findViewById(R.id.add_address_ok);
		// Clearing the shared region selection here keeps a pick left from an earlier screen from
		// being submitted with this address.
		App.ProvinceId = "";
		App.CityId = "";
		App.DistrictId = "";
		App.ProvinceName = "";
		App.CityName = "";
		App.DistrictName = "";
	}

	@Override
	public void init() {
		Bundle bundle = getIntent().getExtras();
		addressType = bundle.getString("ChangeAddress");
		// In edit mode only the labels are filled from the extras, while the name, phone and
		// region values stay empty, so unchanged values are left out of the update.
		if (addressType.equals("1")) {
			setTitleText("修改地址");
			addressId = bundle.getString("AddressId");
			etDetailAddress.setText(bundle.getString("AddressDetail"));
			tvName.setText(bundle.getString("AddressName"));
			tvPhone.setText(bundle.getString("AddressPhone"));
			tvAddress.setText(bundle.getString("AddressArea"));
			changeStatudes = bundle.getString("AddressStatuds");
			// Only the exact string "1" counts as default; any other value, including null, gives
			// 0 and the unchecked icon.
			ifMorenAddress = "1".equals(changeStatudes) ? 1 : 0;
			tvSetMorenAddress.setCompoundDrawablesWithIntrinsicBounds(ifMorenAddress == 1 ? R.mipmap.my_address_moren_ok : R.mipmap.my_address_moren_no, 0, 0, 0);
		} else if (addressType.equals("0")) {
			setTitleText("新增地址");
		}

	}

	@Override
	public void addListeners() {
		rlName.setOnClickListener(this);
		rlPhone.setOnClickListener(this);
		rlAddress.setOnClickListener(this);
		tvSetMorenAddress.setOnClickListener(this);
		btAddAddressOk.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.add_address_name:
			final AddAddressNameDialog dialog = new AddAddressNameDialog(this, R.style.custom_dialog_style);
			if (!dialog.isShowing()) {
				dialog.show();
			}
			dialog.confirm(new View.OnClickListener() {
				public void onClick(View view) {
					String nickname = dialog.getmEditText().getText().toString().trim();
					// The dialog closes only on a trimmed name of at least two characters. An
					// empty entry or a single character keeps it open with a toast.
					if (!"".equals(nickname) || nickname.length() > 0) {
						if (nickname.length() <= 1) {
							showToast("姓名长度过短");
						} else {
							name = nickname;
							tvName.setText(name);
							dialog.dismiss();
						}
					} else {
						showToast("请输入姓名");
					}

				}
			});

			break;
		case R.id.add_address_phone:
			final AddAddressPhoneDialog dialogPhone = new AddAddressPhoneDialog(this, R.style.custom_dialog_style);
			if (!dialogPhone.isShowing()) {
				dialogPhone.show();
			}
			dialogPhone.confirm(new View.OnClickListener() {
				public void onClick(View view) {
					String nickname = dialogPhone.getmEditText().getText().toString().trim();
					// Tools.validatePhone decides acceptance; on rejection the dialog stays open
					// so the user can retry.
					if (!Tools.validatePhone(nickname)) {
						showToast("请输入正确格式的手机号码");
					} else {
						phone = nickname;
						tvPhone.setText(phone);
						dialogPhone.dismiss();
					}
				}
			});
			break;
		case R.id.add_address_address:
			// Resetting before opening the picker keeps a half-finished earlier pick, such as a
			// province with no city, from being combined with the new one.
			App.ProvinceId = "";
			App.CityId = "";
			App.DistrictId = "";
			App.ProvinceName = "";
			App.CityName = "";
			App.DistrictName = "";
			startActivity(new Intent(this, AreaProvinceAddressActivity.class));
			break;
		// Switches between the checked and unchecked icon and sets the matching 0/1 value.
		case R.id.add_address_moren_seting:
			if (ifMorenAddress == 1) {
				tvSetMorenAddress.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.my_address_moren_no, 0, 0, 0);
				ifMorenAddress = 0;
			} else if (ifMorenAddress == 0) {
				tvSetMorenAddress.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.my_address_moren_ok, 0, 0, 0);
				ifMorenAddress = 1;
			}
			break;
		case R.id.add_address_ok:
			// Any other ChangeAddress value makes the confirm button do nothing.
			if (addressType.equals("0")) {
				addAddress();
			} else if (addressType.equals("1")) {
				changeAddresss();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Unlike addAddress, no field is required here. Empty values mean "keep the stored value" and
	 * are filtered out in changeAddress.
	 */
	private void changeAddresss() {
		addressDetail = etDetailAddress.getText().toString();
		privenceID = App.ProvinceId;
		cityId = App.CityId;
		areaId = App.DistrictId;
		if (ifMorenAddress == 0) {
			ifMoren = "0";
		} else if (ifMorenAddress == 1) {
			ifMoren = "1";
		}
		changeAddress(name, phone, addressDetail, privenceID, cityId, areaId, ifMoren);
	}

	private void addAddress() {
		addressDetail = etDetailAddress.getText().toString();
		privenceID = App.ProvinceId;
		cityId = App.CityId;
		areaId = App.DistrictId;
		// Checks run in form order and stop at the first missing item, so each tap shows one
		// toast. For example, with a name and phone but no city picked, the user sees "请选择市".
		if (name.equals("")) {
			showToast("请输入姓名");
		} else if (phone.equals("")) {
			showToast("请输入手机号");
		} else if (addressDetail.equals("")) {
			showToast("请输入详细地址");
		} else if (privenceID.equals("")) {
			showToast("请选择省");
		} else if (cityId.equals("")) {
			showToast("请选择市");
		} else if (areaId.equals("")) {
			showToast("请选择区");
		} else {
			if (ifMorenAddress == 0) {
				ifMoren = "0";
			} else if (ifMorenAddress == 1) {
				ifMoren = "1";
			}
			saveAddress(name, phone, addressDetail, privenceID, cityId, areaId, ifMoren);
		}

	}

	// Only fields that were changed are sent to the server
	private <T> void changeAddress(final String name, final String phone, final String addressDetail,
			final String privenceID, final String cityId, final String areaId, final String ifMoren) {
		// Each early return below stops the progress dialog again, so it does not stay up when a
		// check fails.
		mDialogHelper.startProgressDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		// The address id from the extras is always sent so the server knows which record to
		// update.
		params.put("id", addressId);
		if (!name.equals("")) {
			params.put("consignee", name);
		}
		if (!phone.equals("")) {
			params.put("mobile", phone);
		}
		if (!addressDetail.equals("")) {
			params.put("address", addressDetail);
		}
		// A new region is sent only as a full province, city and district triple. A province
		// without a city or district aborts the update with a toast.
		if (!privenceID.equals("")) {
			if (cityId.equals("")) {
				mDialogHelper.stopProgressDialog();
				showToast("请选择市");
				return;
			}
			if (areaId.equals("")) {
				mDialogHelper.stopProgressDialog();
				showToast("请选择区");
				return;
			}
			params.put("provincesId", privenceID);
			params.put("citysId", cityId);
			params.put("areasId", areaId);
		}
		// state is sent only when the flag differs from the one the address had when opened. For
		// example, an address opened with "1" and toggled off gives "0", which is sent.
		if (!changeStatudes.equals(ifMoren)) {
			params.put("state", ifMoren);
		}
		ApiClient.getCustomApiClient(BaseData.class).customPostMethod("xtys/service/address/update", params,
				new Callback<BaseData<T>>() {

					@Override
					public void success(BaseData tBaseData, Response response) {
						mDialogHelper.stopProgressDialog();
						// Status "0" means success and closes the screen. Any other status shows
						// the server's message and keeps the form open for correction, while a
						// network failure only hides the progress dialog.
						if (null != tBaseData && "0".equals(tBaseData.status)) {
							AddAddressActivity.this.finish();
						} else if (null != tBaseData) {
							showToast(tBaseData.msg);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						mDialogHelper.stopProgressDialog();
					}
				});
	}

	private <T> void saveAddress(final String name, final String phone, final String addressDetail,
			final String privenceID, final String cityId, final String areaId, final String ifMoren) {
		// The owner id is read from the "user_info" preferences under "UserId", falling back to an
		// empty string when absent.
		SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
		String userID = sp.getString("UserId", "");
		mDialogHelper.startProgressDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("usersId", userID);
		params.put("consignee", name);
		params.put("mobile", phone);
		params.put("provincesId", privenceID);
		params.put("citysId", cityId);
		params.put("areasId", areaId);
		params.put("address", addressDetail);
		params.put("state", ifMoren);
		ApiClient.getCustomApiClient(BaseData.class).customPostMethod("xtys/service/address/add", params,
				new Callback<BaseData<T>>() {

					@Override
					public void success(BaseData tBaseData, Response response) {
						mDialogHelper.stopProgressDialog();
						if (null != tBaseData && "0".equals(tBaseData.status)) {
							AddAddressActivity.this.finish();
						} else if (null != tBaseData) {
							showToast(tBaseData.msg);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						mDialogHelper.stopProgressDialog();
					}
				});

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Builds the label from the levels picked so far, with the longest form written last.
		// Province "A", city "B" and district "C" give "ABC", while a province alone gives "A".
		// When nothing was picked, the label keeps its previous text, such as the prefilled area
		// in edit mode.
		if (!App.ProvinceName.equals("")) {
			tvAddress.setText(App.ProvinceName);
		}
		if (!App.CityName.equals("")) {
			tvAddress.setText(App.ProvinceName + App.CityName);

		}
		if (!App.DistrictName.equals("")) {
			tvAddress.setText(App.ProvinceName + App.CityName + App.DistrictName);
		}

	}

}
