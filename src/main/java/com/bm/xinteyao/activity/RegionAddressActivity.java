/*
 * Lets the user pick the district of a delivery address within a city. init reads "cityId" from
 * the intent, and getMessage posts it as "id" to the findByCitysId endpoint, fills list1 with the
 * returned RegionBean entries and attaches adapterProvince. Tapping a row stores the district's
 * name and id in App's static DistrictName and DistrictId. It then asks AppManager to finish
 * CityAddressActivity and AreaProvinceAddressActivity before finishing itself.
 */
package com.bm.xinteyao.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.xinteyao.App;
import com.bm.xinteyao.AppManager;
import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.RegionBean;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
 * Desc: 收货区域
 */
public class RegionAddressActivity extends BaseActivity {

    private ListView lvPrivate;                                    // 位置列表
    private ArrayList<RegionBean> list1 = new ArrayList<>();            // 区域列表
    /**
     * Empty until init replaces it with the intent extra, which is null if the caller did not
     * supply "cityId".
     */
    private String cityId = "";                                    // 城市id

    @Override
    public int inflateContentView() {
        return R.layout.activity_area_province_address;
    }

    @Override
    public void findViews() {
        lvPrivate = (ListView) findViewById(R.id.area_address_province);
    }

    @Override
    public void init() {
        setTitleText("收货区域");
        cityId = this.getIntent().getStringExtra("cityId");
        getMessage();
    }

    @Override
    public void addListeners() {

    }

    /*
     * Desc: 收货区域
     */
    private <T> void getMessage() {
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("id", cityId);
        ApiClient.getCustomApiClient(RegionBean.class)
                .customPostMethod("xtys/service/areas/findByCitysId", params, new Callback<BaseData<T>>() {
                    @Override
                    public void success(BaseData<T> tBaseData, Response response) {
                        mDialogHelper.stopProgressDialog();
                        // Only a "0" status appends to list1 and attaches the adapter. On any
                        // other status or a failure, the list stays unset and empty, and only the
                        // toast or the closed dialog shows the outcome.
                        if (tBaseData != null && "0".equals(tBaseData.status)) {
                            list1.addAll(((BaseData<RegionBean>) tBaseData).data.list);
                            lvPrivate.setAdapter(adapterProvince);
                        } else if (tBaseData != null) {
                            showToast(tBaseData.msg);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mDialogHelper.stopProgressDialog();
                    }

                }
        );
    }

    /*
     * Desc: 收货区域适配器
     */
    BaseAdapter adapterProvince = new BaseAdapter() {
        @Override
        public int getCount() {
            return list1.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders, because the row reads list1 directly by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_address_province, null);
            }
            TextView tvProvince = (TextView) convertView.findViewById(R.id.item_address_province_text);
            tvProvince.setText(list1.get(position).area);

            // The click listener sits on the TextView, not on the row, so only taps on the text
            // select a district. It is set again on every bind, so it uses the position the
            // recycled view now shows.
            tvProvince.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RegionBean bean = list1.get(position);
                    // The choice is handed back through App's static fields rather than a result
                    // intent, so any screen that later reads DistrictName and DistrictId sees the
                    // last pick.
                    App.DistrictName = bean.area;
                    App.DistrictId = bean.id;

                    // The two earlier selection screens are named by class and closed through
                    // AppManager, and then this screen finishes, so the user does not step back
                    // through them.
                    AppManager.getAppManager().finishActivity(CityAddressActivity.class);
                    AppManager.getAppManager().finishActivity(AreaProvinceAddressActivity.class);
                    finish();
                }
            });
            return convertView;
        }
    };
}
