/*
 * Loads and shows the tracking details of one order. init reads the order id and attaches the
 * adapter, then getLogistics posts the id to the findPost endpoint. On success it fills the header
 * views (status label, carrier, waybill number, item count, image) and refills mAdvertList from
 * the response's info, which the adapter renders one row per entry. When the server returns an
 * error message, the scroll view is hidden and tv_wuliu is shown instead.
 */
package com.bm.xinteyao.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.LogisticsBean;
import com.bm.xinteyao.bean.WuLiuBean;
import com.bm.xinteyao.picasso.PicassoFactory;
import com.bm.xinteyao.views.MyListView;
import com.bm.xinteyao.views.MyScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class LogisticsMessageActivity extends BaseActivity {
	private MyListView ListViewLogisticsMessage;
	/**
	 * Backing list of adapterLogisticsMessage; getLogistics replaces its contents on each
	 * successful response.
	 */
	private List<LogisticsBean> mAdvertList = new ArrayList<LogisticsBean>();
	private ArrayList<LogisticsBean> list_active;
	private String orderId;
	private WuLiuBean wuL;
	private TextView tv_state, tv_gs, tv_code, tv_num, tv_wuliu;
	private ImageView im_path;
	private String state;
	private MyScrollView my_scroll;

	@Override
	public int inflateContentView() {
		return R.layout.activity_logistics_message;
	}

	@Override
	public void findViews() {
		ListViewLogisticsMessage = (MyListView) findViewById(R.id.logistics_message_list);
		tv_state = (TextView) findViewById(R.id.tv_state);
		im_path = (ImageView) findViewById(R.id.im_path);
		tv_gs = (TextView) findViewById(R.id.tv_gs);
		tv_code = (TextView) findViewById(R.id.tv_code);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_wuliu = (TextView) findViewById(R.id.tv_wuliu);
		my_scroll = (MyScrollView) findViewById(R.id.my_scroll);
	}

	@Override
	public void init() {
		setTitleText("物流信息");
		list_active = new ArrayList<LogisticsBean>();
		orderId=getIntent().getStringExtra("id");
		// A missing "id" extra becomes an empty string, so the request still runs, with an empty
		// id.
		if(orderId==null){
			orderId="";
		}
		// The adapter is attached while the list is empty and shows rows only after the response
		// arrives.
		ListViewLogisticsMessage.setAdapter(adapterLogisticsMessage);
		getLogistics();
	}

	@Override
	public void addListeners() {

	}

	/** 获取订单物流信息 **/
	private <T> void getLogistics() {
		mDialogHelper.startProgressDialog();
		HashMap<String, String> params = new HashMap<>();
		params.put("id", orderId);
		ApiClient.getCustomApiClient(WuLiuBean.class).customPostMethod(
				"/xtys/service/orders/findPost", params, new retrofit.Callback<BaseData<T>>() {

					@Override
					public void failure(RetrofitError retrofitError) {
						mDialogHelper.stopProgressDialog();
						showToast("当前无网络连接，请检查网络");
					}

					@Override
					public void success(BaseData baseData, Response response) {
						mDialogHelper.stopProgressDialog();
						if (baseData != null
								&& baseData.status.equals("0")) {
							// Clearing before addAll keeps a repeated load from listing entries
							// twice.
							mAdvertList.clear();
							wuL = baseData.data.posts;
							state = wuL.state;
							// Maps the numeric state code to a label, e.g. "3" shows "已签收"; a code
							// outside "0" to "7" leaves tv_state unchanged.
							if ("1".equals(state)) {
								tv_state.setText("已揽收");
							} else if ("2".equals(state)) {
								tv_state.setText("疑难");
							} else if ("3".equals(state)) {
								tv_state.setText("已签收");
							} else if ("4".equals(state)) {
								tv_state.setText("退签");
							} else if ("5".equals(state)) {
								tv_state.setText("同城派送中");
							} else if ("6".equals(state)) {
								tv_state.setText("退回");
							} else if ("7".equals(state)) {
								tv_state.setText("转单");
							} else if ("0".equals(state)) {
								tv_state.setText("在途中");
							}
							tv_gs.setText("承运公司：" + wuL.company);
							tv_code.setText("承运代号：" + wuL.waybillnum);
							tv_num.setText("共" + wuL.count + "件商品");
							// The image URL is the fixed host prefix plus wuL.img; icon_default is
							// shown while it loads and if it fails.
							PicassoFactory.createPicasso(LogisticsMessageActivity.this)
									.load("http://www.images.example/" + wuL.img)
									.placeholder(R.mipmap.icon_default)
									.error(R.mipmap.icon_default).into(im_path);
							mAdvertList.addAll(wuL.info);
							adapterLogisticsMessage.notifyDataSetChanged();
						} else if (baseData != null && baseData.msg != null) {
							showToast(baseData.msg);
							my_scroll.setVisibility(View.GONE);
							tv_wuliu.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	/*
	 * 物流信息适配器
	 */
	BaseAdapter adapterLogisticsMessage = new BaseAdapter() {

		@Override
		public int getCount() {
			return mAdvertList.size();
		}

		// Rows read mAdvertList by position directly, so getItem and getItemId are not used for
		// data here.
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

			// Recycled row views are reused, and their child views are looked up again on each
			// call.
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(),
						R.layout.item_logistics_message_list, null);
			}
			ImageView ImageViewWl = (ImageView) convertView
					.findViewById(R.id.logistics_message_list_img);
			TextView TvTitle = (TextView) convertView
					.findViewById(R.id.logistics_message_list_title);
			TextView TvTime = (TextView) convertView
					.findViewById(R.id.logistics_message_list_time);
			TvTime.setText(mAdvertList.get(position).ftime);
			TvTitle.setText(mAdvertList.get(position).context);
			ImageViewWl.setImageDrawable(getResources().getDrawable(
					R.mipmap.cheak_logistics_to));
			// The first row gets the "to" icon and home_colors, and every other row gets the
			// "over" icon and wl_gray. Both branches set all three views, so a recycled row never
			// keeps the style of the row it last showed.
			if (position == 0) {
				ImageViewWl.setImageDrawable(getResources().getDrawable(
						R.mipmap.cheak_logistics_to));
				TvTitle.setTextColor(getResources()
						.getColor(R.color.home_colors));
				TvTime.setTextColor(getResources()
						.getColor(R.color.home_colors));
			} else {
				ImageViewWl.setImageDrawable(getResources().getDrawable(
						R.mipmap.cheak_logistics_over));
				TvTitle.setTextColor(getResources().getColor(
						R.color.wl_gray));
				TvTime.setTextColor(getResources().getColor(
						R.color.wl_gray));
			}

			return convertView;
		}
	};
}
