/*
 * Shows the user's favorite goods in a pull-to-refresh grid and pages through the favorites list
 * endpoint with objectType "0". init loads the first page, pull-down resets list1 and pageNumber
 * and reloads, and pull-up loads the next page. Each reply is appended to list1, which the adapter
 * reads by field. From each cell the user can open the goods details, add the item to the cart, or
 * confirm a dialog to remove the favorite; a successful removal reloads from page 1. The type flag
 * makes the first successful load attach the adapter, and later loads only notify it.
 */
package com.bm.xinteyao.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.activity.GoodsDetailsActivity;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.MyFavoriteGoodsBean;
import com.bm.xinteyao.picasso.PicassoFactory;
import com.bm.xinteyao.utils.FastDialogUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyFavoriteGoodsFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<GridView> {
    private PullToRefreshGridView gvMyFavoriteGoods;

    /**
     * Rows shown by the grid: each successful load appends to it, and pull-down and a removal
     * replace it with a new list.
     */
    private ArrayList<MyFavoriteGoodsBean> list1 = new ArrayList<>();
    /**
     * Page sent as pageNum: pull-up raises it before the request, and pull-down and a removal put
     * it back to 1.
     */
    private int pageNumber = 1;
    /**
     * Stays 0 until the first successful load attaches the adapter, then stays 1, since nothing
     * here sets it back.
     */
    private int type = 0;
    BaseAdapter adapterMyFavorityGoods = new BaseAdapter() {
        @Override
        public int getCount() {
            return list1.size();
        }

        @Override
        public Object getItem(int i) {
            // Cells are read straight from list1 by position, so no item object or stable id is
            // exposed.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // Reuses a recycled cell when one is given; every listener is set again below, so a
            // reused cell acts on the position it now shows.
            if (convertView == null) {
                convertView = View.inflate(viewGroup.getContext(), R.layout.item_my_favorite_goods, null);
            }
            final ImageView ivGoodsImg = (ImageView) convertView.findViewById(R.id.my_favorite_goods_img);
            final TextView tvTitle = (TextView) convertView.findViewById(R.id.my_favorite_goods_title);
            TextView tvPrice = (TextView) convertView.findViewById(R.id.my_favorite_goods_price);
            TextView tvSeeNumber = (TextView) convertView.findViewById(R.id.my_favorite_goods_see_number);
            TextView tvByNumber = (TextView) convertView.findViewById(R.id.my_favorite_goods_by_number);
            Button btAddCar = (Button) convertView.findViewById(R.id.my_favorite_goods_add_car);
            Button btCancelFavoriteGoods = (Button) convertView.findViewById(R.id.my_favorite_goods_cancel);
            tvTitle.setText(list1.get(position).name);
            tvPrice.setText("￥" + list1.get(position).price);
            tvSeeNumber.setText("浏览：" + list1.get(position).popularity);
            tvByNumber.setText("销量：" + list1.get(position).saleNum);
            // The image address is a fixed base address with the item's path appended; the default
            // icon shows while loading and when loading fails.
            PicassoFactory.createPicasso(getActivity()).load("http://www.pharmacy-shop.example/" + list1.get(position).path)
                    .placeholder(R.mipmap.icon_default)
                    .error(R.mipmap.icon_default).into(ivGoodsImg);
            // recipelType decides the button: "0" labels it for viewing details and "1" for adding
            // to the medicine box; other values leave the label as it was.
            if (list1.get(position).recipelType.equals("0")) {
                btAddCar.setText("查看详情");
            } else if (list1.get(position).recipelType.equals("1")) {
                btAddCar.setText("加入我的药箱");
            }
            btAddCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // recipelType is read again at click time: "0" opens GoodsDetailsActivity with
                    // the item id, "1" adds one unit to the cart, and any other value does
                    // nothing.
                    if (list1.get(position).recipelType.equals("0")) {
                        startActivity(new Intent().setClass(getActivity(), GoodsDetailsActivity.class).putExtra("id", list1.get(position).id));
                    } else if (list1.get(position).recipelType.equals("1")) {
                        addGouwuche(list1.get(position).id, list1.get(position).cityId);
                    }
                }
            });
            btCancelFavoriteGoods.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Removal runs only from the dialog's confirm listener, which passes the item
                    // id as objectId.
                    FastDialogUtils.getInstance().createCustomDialog(getActivity(), "是否取消收藏该件商品？",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteFavorite(list1.get(position).id);
                                }
                            });
                }
            });
            // Tapping anywhere else in the cell opens the details for the item, whatever its
            // recipelType.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent().setClass(getActivity(), GoodsDetailsActivity.class).putExtra("id", list1.get(position).id));
                }
            });
            return convertView;
        }
    };

    private Handler handler = new Handler();

    @Override
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_my_favoritr_goods, null);
    }

    @Override
    protected void findViews(View view) {
        gvMyFavoriteGoods = (PullToRefreshGridView) view.findViewById(R.id.my_favorite_goods_grid);
    }

    @Override
    protected void init() {
        gvMyFavoriteGoods.setMode(PullToRefreshBase.Mode.BOTH);
        // Unlike the coupon tab, the first page is loaded here rather than on each resume.
        getMessage();
    }

    @Override
    protected void addListeners() {
        gvMyFavoriteGoods.setOnRefreshListener(this);
    }

    /**
     * Posts usersId from the user_info preferences ("" when absent), pageNum and objectType "0" to
     * the favorites list endpoint; T only types the callback, and the reply's data.list is
     * appended to list1.
     */
    private <T> void getMessage() {
        SharedPreferences sp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        final String userID = sp.getString("UserId", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("usersId", userID);
        params.put("pageNum", pageNumber + "");
        params.put("objectType", "0");
        ApiClient.getCustomApiClient(MyFavoriteGoodsBean.class).customPostMethod("xtys/service/collects/list", params, new Callback<BaseData<T>>() {

            @Override
            public void success(BaseData tBaseData, Response response) {
                if (tBaseData != null && "0".equals(tBaseData.status)) {
                    // There is no empty-state view here, so an empty first page still attaches the
                    // adapter and leaves an empty grid.
                    list1.addAll(tBaseData.data.list);
                    if (type == 0) {
                        gvMyFavoriteGoods.setAdapter(adapterMyFavorityGoods);
                        type = 1;
                    } else if (type == 1) {
                        adapterMyFavorityGoods.notifyDataSetChanged();
                    }
                } else if (tBaseData != null) {
                    showToast(tBaseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Starts over from page 1 with a new list, so the reply replaces rather than extends what
        // was shown.
        list1 = new ArrayList<>();
        pageNumber = 1;
        getMessage();
        // Ends the refresh indicator on the next main-loop pass; the request still completes later
        // through its callback.
        handler.post(runnable);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        // Requests the next page, whose rows are appended after those already in list1.
        pageNumber++;
        getMessage();
        handler.post(runnable);
    }

    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            gvMyFavoriteGoods.onRefreshComplete();
        }
    };

    //删除收藏
    private <T> void deleteFavorite(String favoriteId) {
        // Posts usersId, objectType "0" and the item id as objectId to the favorites remove
        // endpoint. On success the list is fetched again from page 1 rather than the row being
        // dropped locally, so the grid is rebuilt from the server's list.
        SharedPreferences sp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        final String userID = sp.getString("UserId", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("usersId", userID);
        params.put("objectType", "0");
        params.put("objectId", favoriteId);
        ApiClient.getCustomApiClient(BaseData.class).customPostMethod("xtys/service/collects/remove", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> tBaseData, Response response) {
                if (tBaseData != null && "0".equals(tBaseData.status)) {
                    list1 = new ArrayList<>();
                    pageNumber = 1;
                    getMessage();
                } else if (tBaseData != null) {
                    showToast(tBaseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });
    }

    /**
     * Adds one unit (count "1") of the goods to the cart with its cityId and reports the server's
     * result in a toast.
     */
    private <T> void addGouwuche(String goodsId, String citiId) {
        SharedPreferences sp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        final String userID = sp.getString("UserId", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("objectId", goodsId);
        params.put("objectType", "0");
        params.put("cityId", citiId);
        params.put("count", "1");
        params.put("usersId", userID);
        ApiClient.getCustomApiClient(BaseData.class).customPostMethod("xtys/service/shopcar/add", params, new Callback<BaseData<T>>() {

            @Override
            public void success(BaseData<T> tBaseData, Response response) {
                if (tBaseData != null && "0".equals(tBaseData.status)) {
                    showToast("已经成功加入购物车，请查看购物车。");
                } else if (tBaseData != null) {
                    showToast(tBaseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

            }
        });
    }

}
