/*
 * Shows the signed-in user's shipping addresses in a list loaded from the server, and lets the
 * user add, edit or delete an address, mark one as the default, or pick one to hand back to the
 * caller. init reads the intent extras and makes the first getMessage call. getMessage posts the
 * user id stored in the user_info preferences with pageNumber, appends the returned rows to list1,
 * and then attaches or refreshes adapterAddress. A successful default change, a successful delete,
 * a pull-down and onRestart each replace list1, reset pageNumber to 1 and reload. The adapter
 * reads the list1 field directly, so replacing it changes what the list shows.
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.MyAddressListBean;
import com.bm.xinteyao.utils.FastDialogUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyAddressActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private LinearLayout nullLinearLayout;
	private ImageView ivAddAddress;
	private PullToRefreshListView lvAddress;

	/**
	 * Only checked to be above zero before a delete is sent; nothing in this class changes it from
	 * 3.
	 */
	private int listNumber = 3;
	private ArrayList<MyAddressListBean> list1 = new ArrayList<>();
	/**
	 * Is 0 until the adapter has been attached to lvAddress and 1 afterwards; a delete and
	 * onRestart set it back to 0 so the next load calls setAdapter again.
	 */
	private int type = 0;
	/**
	 * Sent as pageNum; every reload in this class sets it back to 1 and nothing moves it forward.
	 */
	private int pageNumber = 1;
	/**
	 * Holds the "order" extra; when it equals "order", tapping a row returns that address to the
	 * caller as JSON.
	 */
	private String order = "";
	/**
	 * Id of the address the caller already chose; the row with this id labels its button 已选择.
	 */
	private String addressId = "";
	/**
	 * Holds the "type" extra; when it is "2", every row hides its select button.
	 */
	private String type1 ="";

	private Handler handler = new Handler();
	/**
	 * Ends the pull-to-refresh indicator; it is posted through handler rather than called inline
	 * from the refresh callbacks.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			lvAddress.onRefreshComplete();
		}
	};

	@Override
	public int inflateContentView() {
		return R.layout.activity_my_address;
	}

	@Override
	public void findViews() {
		nullLinearLayout = (LinearLayout) findViewById(R.id.my_address_list_null);
		ivAddAddress = (ImageView) findViewById(R.id.iv_right_operate);
		lvAddress = (PullToRefreshListView) findViewById(R.id.my_address_list);
	}

	@Override
	public void init() {
		setTitleText("收货地址");
		order = getIntent().getStringExtra("order");
		addressId = getIntent().getStringExtra("addressId");
		type1 = getIntent().getStringExtra("type");
		setRightOperateIcon(R.mipmap.add_address);

		// With the mode DISABLED the list offers no pull gesture, although the OnRefreshListener2
		// callbacks are still registered in addListeners.
		lvAddress.setMode(PullToRefreshBase.Mode.DISABLED);

		getMessage();
	}

	@Override
	public void addListeners() {
		lvAddress.setOnRefreshListener(this);

		ivAddAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAddressActivity.this,
						AddAddressActivity.class);
				Bundle bundle = new Bundle();
				// ChangeAddress is "0" here and "1" in changeAddress, which also passes the fields
				// of the row being edited.
				bundle.putString("ChangeAddress", "0");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// Row taps are handled by the click listener that getView sets on each row view, so this
		// listener has an empty body.
		lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	};

	/**
	 * Loads one page of addresses and appends it to list1 without clearing it, so a caller that
	 * wants a fresh list must replace list1 first. A progress dialog stays up until success or
	 * failure. On status "0" an empty list shows nullLinearLayout; otherwise that view is hidden
	 * and the adapter is attached (type 0) or notified (type 1). Any other status shows the
	 * server's msg, and a failure only closes the dialog.
	 */
	private <T> void getMessage() {
		SharedPreferences sharedPrefs = getSharedPreferences("user_info",
				MODE_PRIVATE);
		String userID = sharedPrefs.getString("UserId", "");
		mDialogHelper.startProgressDialog();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("usersId", userID);
		params.put("pageNum", pageNumber + "");
		ApiClient.getCustomApiClient(MyAddressListBean.class)
				.customPostMethod("xtys/service/address/findByUserId", params,
						new Callback<BaseData<T>>() {
							@Override
							public void success(BaseData tBaseData,
									Response response) {
								mDialogHelper.stopProgressDialog();
								if (null != tBaseData
										&& "0".equals(tBaseData.status)) {
									list1.addAll(tBaseData.data.list);
									if (list1.size() == 0) {
										adapterAddress.notifyDataSetChanged();
										nullLinearLayout
												.setVisibility(View.VISIBLE);
									} else {
										nullLinearLayout
												.setVisibility(View.GONE);

										// first load sets the adapter, later loads only refresh it
										if (type == 0) {
											lvAddress
													.setAdapter(adapterAddress);
											type = 1;
										} else if (type == 1) {
											adapterAddress
													.notifyDataSetChanged();
										}
									}
								} else if (tBaseData != null) {
									showToast(tBaseData.msg);
								}
							}

							@Override
							public void failure(RetrofitError error) {
								mDialogHelper.stopProgressDialog();
							}
						});
	}

	/**
	 * Builds rows from list1 by position, and getCount follows list1.size(). Each bind looks up
	 * the child views again and sets new listeners that capture that row's position.
	 */
	BaseAdapter adapterAddress = new BaseAdapter() {

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (null == convertView) {
				convertView = View.inflate(parent.getContext(),
						R.layout.item_my_address_list, null);
			}

			Button tv_select = (Button) convertView
					.findViewById(R.id.tv_select);
			TextView tvName = (TextView) convertView
					.findViewById(R.id.my_address_list_name);
			TextView tvPhone = (TextView) convertView
					.findViewById(R.id.my_address_list_phone);
			TextView tvAddress = (TextView) convertView
					.findViewById(R.id.my_address_list_address);
			final TextView tvMorenAddress = (TextView) convertView
					.findViewById(R.id.my_address_list_moren_address);
			ImageButton ivChangeAddress = (ImageButton) convertView
					.findViewById(R.id.my_address_list_change);
			ImageButton ivDeleteAddress = (ImageButton) convertView
					.findViewById(R.id.my_address_list_delete);
			
			// When type1 is "2", every row hides its select button.
			if("2".equals(type1)){
				tv_select.setVisibility(View.GONE);
			}

			final String moRenAddress = list1.get(position).state;
			// Marks the row whose id matches the addressId extra as already chosen.
			if (list1.get(position).id.equals(addressId)) {
				tv_select.setText("已选择");
			}
			
			// The phone line below keeps the first three characters and everything from index 7,
			// so 13800001234 is shown as 138****1234.
			tvName.setText(list1.get(position).consignee);
			// mask the middle digits of the phone number
			tvPhone.setText(list1.get(position).mobile
					.substring(0, 3)
					+ "****"
					+ list1.get(position).mobile.substring(7,
							list1.get(position).mobile.length()));
			// The full address is province, city, area and street joined with no separator.
			tvAddress.setText(list1.get(position).province
					+ list1.get(position).city + list1.get(position).area
					+ list1.get(position).address);
			// A state of "0" shows the not-default icon and "1" shows the default icon; any other
			// value leaves the drawable as it is.
			if (moRenAddress.equals("0")) {
				tvMorenAddress.setCompoundDrawablesWithIntrinsicBounds(
						R.mipmap.my_address_moren_no, 0, 0, 0);
			} else if (moRenAddress.equals("1")) {
				tvMorenAddress.setCompoundDrawablesWithIntrinsicBounds(
						R.mipmap.my_address_moren_ok, 0, 0, 0);
			}

			tvMorenAddress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a non-default row sends an update, and it sets that row's state to "1";
					// tapping the current default does nothing.
					if (moRenAddress.equals("0")) {
						changeMorenAddress("1", list1.get(position).id);
					} else if (moRenAddress.equals("1")) {
					}
				}
			});

			// Selecting returns the whole bean serialised with Gson under "json" with RESULT_OK,
			// but only when the activity was opened with order set to "order"; otherwise the tap
			// has no effect.
			tv_select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (order != null && order.equals("order")) {
						MyAddressListBean aData = list1.get(position);
						Gson gson = new Gson();
						String GsonUser = gson.toJson(aData);
						Intent intent = new Intent();
						intent.putExtra("json", GsonUser);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});

			ivChangeAddress.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The area argument is province, city and area joined together, the same text
					// shown in the row without the street.
					changeAddress(
							list1.get(position).id,
							(list1.get(position).address),
							(list1.get(position).consignee),
							(list1.get(position).mobile),
							(list1.get(position).province
									+ list1.get(position).city + list1
									.get(position).area),
							(list1.get(position).state));
				}
			});

			ivDeleteAddress.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens a confirmation dialog first; the delete request is sent from that
					// dialog's click listener.
					deleteAddress(list1.get(position).id);
				}
			});

			// Tapping anywhere on the row does the same as the select button.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (order != null && order.equals("order")) {
						MyAddressListBean aData = list1.get(position);
						Gson gson = new Gson();
						String GsonUser = gson.toJson(aData);
						Intent intent = new Intent();
						intent.putExtra("json", GsonUser);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});

			return convertView;
		}

		@Override
		public int getCount() {
			return list1.size();
		}

	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		list1 = new ArrayList<>();
		pageNumber = 1;
		getMessage();
		handler.post(runnable);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		handler.post(runnable);
	}

	/**
	 * Sends the new state for one address. On status "0" it replaces list1, resets pageNumber and
	 * calls getMessage so every row's default icon is redrawn from the server. No progress dialog
	 * is shown, and a failure does nothing.
	 */
	private <T> void changeMorenAddress(String statuds, String addressId) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Here addressId is the parameter, which hides the field of the same name.
		params.put("id", addressId);
		params.put("state", statuds);
		ApiClient.getCustomApiClient(BaseData.class).customPostMethod(
				"xtys/service/address/update", params,
				new Callback<BaseData<T>>() {
					@Override
					public void success(BaseData<T> tBasedData, Response response) {
						if (null != tBasedData
								&& "0".equals(tBasedData.status)) {
							list1 = new ArrayList<>();
							MyAddressActivity.this.pageNumber = 1;
							getMessage();
						} else if (tBasedData != null) {
							showToast(tBasedData.msg);
						}
					}

					@Override
					public void failure(RetrofitError error) {
					}
				});
	}

	/**
	 * Opens AddAddressActivity to edit an address, passing the row's id, street, consignee, full
	 * phone, combined area and state as string extras.
	 */
	private void changeAddress(String AddressId, String addressDetail,
			String name, String phone, String area, String ifMoren) {
		Intent intent = new Intent(this, AddAddressActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("ChangeAddress", "1");
		bundle.putString("AddressId", AddressId);
		bundle.putString("AddressDetail", addressDetail);
		bundle.putString("AddressName", name);
		bundle.putString("AddressPhone", phone);
		bundle.putString("AddressArea", area);
		bundle.putString("AddressStatuds", ifMoren);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void deleteAddress(final String addressId) {
		FastDialogUtils.getInstance().createCustomDialog(this, "是否删除该条收货地址？",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// listNumber starts at 3 and is not changed in this class, so this check
						// passes.
						if (listNumber > 0) {
							deleteAddressUrl(addressId);
						}
					}
				});
	}

	/**
	 * On status "0" this also sets type to 0, so the reload attaches the adapter again with
	 * setAdapter, and a toast confirms the delete.
	 */
	private <T> void deleteAddressUrl(String addressIId) {
		mDialogHelper.startProgressDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", addressIId);
		ApiClient.getCustomApiClient(BaseData.class).customPostMethod(
				"xtys/service/address/del", params,
				new Callback<BaseData<T>>() {

					@Override
					public void success(BaseData<T> tBasedData, Response response) {
						mDialogHelper.stopProgressDialog();
						if (null != tBasedData
								&& "0".equals(tBasedData.status)) {
							list1 = new ArrayList<>();
							pageNumber = 1;
							type = 0;
							getMessage();
							showToast("成功删除地址");
						} else if (tBasedData != null) {
							showToast(tBasedData.msg);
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
		type = 0;
		list1 = new ArrayList<>();
		pageNumber = 1;
		getMessage();
	}

	@Override
	public void onBackPressed() {
		if (order != null && order.equals("order")) {
			finish();
		}
		super.onBackPressed();
	}
}
