/*
 * Lists the cities of one province, loaded from the server by the "provinceId" extra, and stores
 * the picked city in the app-wide App fields. If the city list is empty, the stored province and
 * city are cleared. A tap on a city either returns RESULT_OK to a goods-details flow or goes on to
 * pick a region, depending on App's GoodsDetailsAddress flag.
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.xinteyao.App;
import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.CityBean;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 省内城市列表
 */
public class CityAddressActivity extends BaseActivity {
    private ListView lvPrivate;
    /**
     * Backs the adapter and is filled only by getMessage.
     */
    private ArrayList<CityBean> list1 = new ArrayList<>();
    private String provinceId = "";
    @Override
    public int inflateContentView() {
        return R.layout.activity_area_province_address;
    }

    @Override
    public void findViews() {
        lvPrivate = (ListView)findViewById(R.id.area_address_province);
    }

    @Override
    public void init() {
        setTitleText("收货区域");
        provinceId = getIntent().getStringExtra("provinceId");
        getMessage();

    }

    @Override
    public void addListeners() {

    }

    /**
     * Posts the province id and, on status "0", appends the returned cities before attaching the
     * adapter, so the list shows only after the data arrives.
     */
    private <T> void getMessage() {
        mDialogHelper.startProgressDialog();
        HashMap<String,String> params = new HashMap<>();
        params.put("id",provinceId);
        ApiClient.getCustomApiClient(CityBean.class).customPostMethod("xtys/service/citys/findByProvincesId", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData baseData, Response response) {
                mDialogHelper.stopProgressDialog();
                if (baseData != null && "0".equals(baseData.status)) {
                    list1.addAll(baseData.data.list);
                    lvPrivate.setAdapter(adapterProvince);
                    Log.e("list1",""+list1.size());
                    // With no cities, the province, city name and city id in App are cleared, so
                    // no stale selection survives.
                    if(list1.size() == 0) {
                        App.getInstance().ProvinceName = "";
                        App.getInstance().CityName = "";
                        App.getInstance().CityId = "";
                    }
                } else if (baseData != null) {
                    showToast(baseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the click listener is set again on each bind to capture the
            // current position.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_address_province, null);
            }
            TextView tvProvince = (TextView)convertView.findViewById(R.id.item_address_province_text);
            tvProvince.setText(list1.get(position).city);
            tvProvince.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CityBean city = list1.get(position);
                    App.getInstance().CityName = city.city;
                    App.getInstance().CityId = city.id;
                    Log.e("list1",city.id);
                    // GoodsDetailsAddress marks a pick started from goods details. The pick ends
                    // here with RESULT_OK and the flag is reset, while other callers continue to
                    // the region list with the city id.
                    if (App.getInstance().GoodsDetailsAddress) {
                        setResult(RESULT_OK);
                        finish();
                        App.getInstance().GoodsDetailsAddress = false;
                    } else {
                        startActivity(new Intent(CityAddressActivity.this, RegionAddressActivity.class).putExtra("cityId", city.id));
                    }
                }
            });
            return convertView;
        }
    };
}
