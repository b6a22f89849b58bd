/*
 * Lists the provinces returned by the server. When one is tapped, it stores the name and id in the
 * same shared region fields on App and opens CityAddressActivity for a result, passing the
 * province id. When that screen returns RESULT_OK, this one finishes with RESULT_OK as well, so
 * the pick unwinds back to the caller.
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.xinteyao.App;
import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.ProvinceBean;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AreaProvinceAddressActivity extends BaseActivity {
	private ListView lvPrivate;
	/**
	 * Filled once from the server response; each list position maps straight to the adapter row at
	 * that position.
	 */
	private ArrayList<ProvinceBean> list1 = new ArrayList<ProvinceBean>();

	@Override
	public int inflateContentView() {
		return R.layout.activity_area_province_address;
	}

	@Override
	public void findViews() {
		lvPrivate = (ListView) findViewById(R.id.area_address_province);
		lvPrivate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes list1 directly, which holds because the adapter
				// shows list1 in order.
				ProvinceBean provinceBean = list1.get(position);
				App.getInstance().ProvinceName = provinceBean.province;
				App.getInstance().ProvinceId = provinceBean.id;
				startActivityForResult(new Intent(AreaProvinceAddressActivity.this, CityAddressActivity.class).putExtra("provinceId",
						provinceBean.id), 1);
			}
		});
	}

	@Override
	public void init() {
		setTitleText("收货区域");
		getMessage();
	}

	@Override
	public void addListeners() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the city screen started above. A cancel leaves this screen open
		// so another province can be chosen.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private <T> void getMessage() {
		mDialogHelper.startProgressDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		ApiClient.getCustomApiClient(ProvinceBean.class).customPostMethod("xtys/service/provinces/findAll", params,
				new Callback<BaseData<T>>() {

					@Override
					public void success(BaseData tBaseData, Response response) {
						mDialogHelper.stopProgressDialog();
						if (null != tBaseData && "0".equals(tBaseData.status)) {
							// The adapter is attached only after data arrives, so the list stays
							// empty when the request fails or the status is not "0".
							list1.addAll(tBaseData.data.list);
							lvPrivate.setAdapter(adapterProvince);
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

	BaseAdapter adapterProvince = new BaseAdapter() {

		@Override
		public int getCount() {
			return list1.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and only their text is replaced for the new position.
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.item_address_province, null);
			}
			TextView tvProvince = (TextView) convertView.findViewById(R.id.item_address_province_text);
			tvProvince.setText(list1.get(position).province);
			return convertView;
		}

	};

}
