/*
 * Shows a paged list of goods matching a typed keyword and, when the screen is started with a
 * "brandId" extra, that brand, and lets the user re-sort it by price, sales or popularity. The
 * search button, the three sort tabs, pull-down and pull-up each adjust the shared page, keyword
 * and sort fields, then call getKeySearchGoods. That method posts those fields to the product list
 * service. Its callback adds the returned goods to the list the adapter shows, replaces page with
 * the server's paging data and toggles the empty-result view, while a posted Runnable ends the
 * pull-to-refresh animation after each pull.
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bm.xinteyao.R;
import com.bm.xinteyao.adapter.KeyWordSearchAdapter;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.GoodsBean;
import com.bm.xinteyao.bean.Page;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 搜索之后的结果
 */
public class KeyWordSearchActivity extends BaseActivity implements OnClickListener, OnRefreshListener2<ListView> {

    private PullToRefreshListView pull_lv_keyword_search;
    private ArrayList<GoodsBean> list_keyword_search_goods;
    private KeyWordSearchAdapter keyWordSearchAdapter;
    private EditText et_key_search;
    private ImageView iv_search;//查询商品的按钮
    /**
     * Paging state sent with each request; after a successful non-empty response it is replaced by
     * the page the server returns, so the totalPage checked on pull-up comes from the server.
     */
    private Page page = new Page(0, 0, 10, 0);
    private LinearLayout ll_price, llayout_sales, llayout_popular;
    private ImageView iv_price, iv_sales, iv_popular;
    private View view_price, view_sales, view_popular;
    /**
     * Each tab toggles on its own counter; switching tabs leaves the other two counters untouched,
     * so returning to a tab reverses the direction it last had.
     */
    private int iPrice = 0, iSales = 0, iPopular = 0;//0、非降非增 1、降序 2、升序
    private String brandId = "";//品牌ID
    private String keyword = "";//已搜索的关键字
    /**
     * Compared in the response callback against the value that was sent, so responses requested
     * under an older sort are dropped.
     */
    private String sort = "0";//商品排序规则 （0、根据商品金额从低到高排序1、根据商品金额从高到低排序2、根据销量从低到高排序3、根据销量从高到低排序4、根据人气从低到高排序5、根据人气从高到低排序）

    private RelativeLayout li_not_product;//没有商品的显示图片


    @Override
    public int inflateContentView() {
        return R.layout.activity_keyword_search;
    }

    @Override
    public void findViews() {
        pull_lv_keyword_search = (PullToRefreshListView) findViewById(R.id.pull_lv_keyword_search);
        et_key_search = (EditText) findViewById(R.id.et_key_search);
        iv_search = (ImageView) findViewById(R.id.iv_right_operate);
        ll_price = (LinearLayout) findViewById(R.id.ll_price);
        llayout_sales = (LinearLayout) findViewById(R.id.llayout_sales);
        llayout_popular = (LinearLayout) findViewById(R.id.llayout_popular);
        iv_price = (ImageView) findViewById(R.id.iv_price);
        iv_sales = (ImageView) findViewById(R.id.iv_sales);
        iv_popular = (ImageView) findViewById(R.id.iv_popular);
        view_price = findViewById(R.id.view_price);
        view_sales = findViewById(R.id.view_sales);
        view_popular = findViewById(R.id.view_popular);

        li_not_product = (RelativeLayout) findViewById(R.id.li_not_product);//没有找到商品或者没有任何商品信息的提示图片和文字
    }

    @Override
    public void init() {
        setTitleColor();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setCenterSearch(R.mipmap.searchs);
        list_keyword_search_goods = new ArrayList<GoodsBean>();
        keyWordSearchAdapter = new KeyWordSearchAdapter(getApplicationContext(), list_keyword_search_goods);
        pull_lv_keyword_search.setAdapter(keyWordSearchAdapter);
        pull_lv_keyword_search.setMode(Mode.BOTH);
        // Without a brandId extra nothing loads until the search button is tapped; with one, that
        // brand's goods load at once with an empty keyword.
        brandId = getIntent().getStringExtra("brandId");
        if (brandId == null)
            brandId = "";
        else
            getKeySearchGoods();

    }


    @Override
    public void addListeners() {
        ll_price.setOnClickListener(KeyWordSearchActivity.this);
        llayout_sales.setOnClickListener(KeyWordSearchActivity.this);
        llayout_popular.setOnClickListener(KeyWordSearchActivity.this);
        iv_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialogHelper.startProgressDialog();
                // Starts a new search from the first page; clearing the list first keeps old
                // results from showing while the request runs.
                page.currentPage = 1;
                keyword = et_key_search.getText().toString();
                list_keyword_search_goods.clear();
                keyWordSearchAdapter.notifyDataSetChanged();
                getKeySearchGoods();
            }
        });
        //条目点击跳转到商品详情页
        pull_lv_keyword_search.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list counts its refresh header as row 0, so the click
                // position is one above the index into list_keyword_search_goods.
                String id_goods = list_keyword_search_goods.get(position - 1).id;
                startActivity(new Intent().setClass(getApplicationContext(), GoodsDetailsActivity.class).putExtra("id", id_goods));
            }
        });

        pull_lv_keyword_search.setOnRefreshListener(this);

    }


    // 下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
        // The toast shows on every pull-down, yet the list is still reloaded from page 1 with the
        // current keyword, brand and sort.
        Toast.makeText(KeyWordSearchActivity.this, "已经是第一页", Toast.LENGTH_LONG).show();
        page.currentPage = 1;
        page.isUpToLoad = true;
        list_keyword_search_goods.clear();
        keyWordSearchAdapter.notifyDataSetChanged();
        getKeySearchGoods();
        // onRefreshComplete is posted rather than called, so it runs after this listener returns;
        // the pull animation ends without waiting for the request.
        handler.post(runnable);

    }

    // 上拉加载
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
        page.currentPage++;
        page.isUpToLoad = true;
        // Example: with totalPage 3 and currentPage 3, the pull makes it 4, so only the toast
        // shows and no request is sent.
        if (page.currentPage > page.totalPage) {
            Toast.makeText(KeyWordSearchActivity.this, "已经是最后一页", Toast.LENGTH_LONG).show();
        } else
            getKeySearchGoods();
        handler.post(runnable);
    }

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            pull_lv_keyword_search.onRefreshComplete();

        }
    };

    // 结果排序
    @Override
    public void onClick(View v) {
        // Any sort tap restarts from page 1 with an empty list, so rows fetched under the old
        // order are not mixed with the new one.
        page.currentPage = 1;
        list_keyword_search_goods.clear();
        keyWordSearchAdapter.notifyDataSetChanged();
        switch (v.getId()) {
            case R.id.ll_price:
                // An unsorted (0) or descending (1) tab becomes ascending (2), and an ascending
                // one becomes descending; two taps on price therefore send sort "0" and then "1".
                if (iPrice == 0 || iPrice == 1) {
                    iv_price.setBackgroundResource(R.mipmap.search_esc_);
                    iPrice = 2;
                } else if (iPrice == 2) {
                    iv_price.setBackgroundResource(R.mipmap.search_desc);
                    iPrice = 1;
                }

                // Only the tapped tab keeps a direction icon, the highlighted underline and the
                // search_bg background; the other two tabs are reset to the plain look.
                iv_sales.setBackgroundResource(R.mipmap.search_none);
                iv_popular.setBackgroundResource(R.mipmap.search_none);
                view_price.setBackgroundResource(R.color.search_bottom);
                view_sales.setBackgroundResource(R.color.search_bottom2);
                view_popular.setBackgroundResource(R.color.search_bottom2);

                ll_price.setBackgroundResource(R.color.search_bg);
                llayout_sales.setBackgroundResource(R.color.white);
                llayout_popular.setBackgroundResource(R.color.white);
                if (iPrice == 1) sort = "1";
                else sort = "0";
                getKeySearchGoods();
                break;
            case R.id.llayout_sales:
                if (iSales == 0 || iSales == 1) {
                    iv_sales.setBackgroundResource(R.mipmap.search_esc_);
                    iSales = 2;
                } else if (iSales == 2) {
                    iv_sales.setBackgroundResource(R.mipmap.search_desc);
                    iSales = 1;
                }
                iv_price.setBackgroundResource(R.mipmap.search_none);
                iv_popular.setBackgroundResource(R.mipmap.search_none);
                view_price.setBackgroundResource(R.color.search_bottom2);
                view_sales.setBackgroundResource(R.color.search_bottom);
                view_popular.setBackgroundResource(R.color.search_bottom2);
                ll_price.setBackgroundResource(R.color.white);
                llayout_sales.setBackgroundResource(R.color.search_bg);
                llayout_popular.setBackgroundResource(R.color.white);
                // Descending (1) maps to "3", sales high to low, and ascending to "2", following
                // the codes listed on the sort field.
                if (iSales == 1) sort = "3";
                else sort = "2";
                getKeySearchGoods();
                break;
            case R.id.llayout_popular:
                if (iPopular == 0 || iPopular == 1) {
                    iv_popular.setBackgroundResource(R.mipmap.search_esc_);
                    iPopular = 2;
                } else if (iPopular == 2) {
                    iv_popular.setBackgroundResource(R.mipmap.search_desc);
                    iPopular = 1;
                }
                iv_price.setBackgroundResource(R.mipmap.search_none);
                iv_sales.setBackgroundResource(R.mipmap.search_none);
                view_price.setBackgroundResource(R.color.search_bottom2);
                view_sales.setBackgroundResource(R.color.search_bottom2);
                view_popular.setBackgroundResource(R.color.search_bottom);
                ll_price.setBackgroundResource(R.color.white);
                llayout_sales.setBackgroundResource(R.color.white);
                llayout_popular.setBackgroundResource(R.color.search_bg);
                // Descending (1) maps to "5", popularity high to low, and ascending to "4".
                if (iPopular == 1) sort = "5";
                else sort = "4";
                getKeySearchGoods();
                break;
            default:
                break;
        }
    }


    //搜索商品
    private <T> void getKeySearchGoods() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("name", keyword);
        map.put("typeId", "");
        map.put("brandId", brandId);
        map.put("sort", sort);
        map.put("pageNum", page.currentPage + "");
        map.put("pageSize", page.pageSize + "");
        // The anonymous callback captures map, so success can compare the sort and pageNum that
        // were actually sent with the fields as they are now.
        ApiClient.getCustomApiClient(GoodsBean.class).customPostMethod("xtys/service/product/list", map, new Callback<BaseData<T>>() {

            @Override
            public void success(BaseData<T> baseData, Response response) {
                // Stopped before any check, so the dialog opened by the search button closes even
                // when the response is discarded.
                mDialogHelper.stopProgressDialog();
                // If a sort tab was tapped after this request went out, these rows belong to the
                // old order and are ignored.
                if (!sort.equals(map.get("sort"))) return;
                if (null != baseData && baseData.status.equals("0")) {
                    // A first-page response replaces whatever the list holds, so page 1 never
                    // lands on top of rows that are still present.
                    if ("1".equals(map.get("pageNum"))) list_keyword_search_goods.clear();
                    if (baseData.data.list != null && baseData.data.list.size() > 0) {
                        list_keyword_search_goods.addAll((Collection<? extends GoodsBean>) baseData.data.list);
                        // page is replaced only when rows arrive; pageSize is set back to 10 so
                        // later requests keep asking for ten rows.
                        page = baseData.data.page;
                        page.pageSize = 10;
                        li_not_product.setVisibility(View.GONE);
                    } else {
                        // An empty result shows the no-goods view but does not clear the list, so
                        // rows from earlier pages stay in it.
                        li_not_product.setVisibility(View.VISIBLE);
                    }
                } else
                    if (null == baseData) {
                        return;
                    } else if (null != baseData.msg) {
                        showToast(baseData.msg);
                    }
                keyWordSearchAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure only the dialog closes; the list is left as it was.
                mDialogHelper.stopProgressDialog();
            }
        });
    }
}
