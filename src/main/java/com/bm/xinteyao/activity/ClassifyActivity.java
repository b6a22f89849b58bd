/*
 * Shows a two-pane category browser: the left list holds top-level categories from findOneType,
 * and the right list holds the entries that findBrand returns for the selected left category. init
 * wires both adapters to lists that are only cleared and refilled in place. It then calls
 * getLeftType, which fills the left pane, flags the first entry as selected and chains into
 * getRightType for that entry's id. Tapping a left item moves the selected flag to that item,
 * empties the right pane and requests its entries. Pull-to-refresh is disabled at init, so the
 * refresh callbacks only toast and close the refresh indicator.
 */
package com.bm.xinteyao.activity;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.xinteyao.R;
import com.bm.xinteyao.adapter.ClassifyLeftAdapter;
import com.bm.xinteyao.adapter.ClassifyRightAdapter;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.ClassifyBean;
import com.bm.xinteyao.bean.Page;
import com.bm.xinteyao.views.MyListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 分类
 */

public class ClassifyActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Paging state touched only by the pull-to-refresh callbacks below; neither request sends it
     * to the server.
     */
    private Page page = new Page(0, 0, 10, 0);
    private PullToRefreshListView pull_lv_alass;// 活动列表
    /**
     * Backing list of the right pane, held by activeAdapter; it is cleared and refilled, never
     * replaced, so the adapter keeps seeing the current data.
     */
    private ArrayList<ClassifyBean> list_active;
    /**
     * Indexed by type(), which calls setTextColor on all four slots, so every slot must hold a
     * view before type() runs.
     */
    private TextView[] textView = new TextView[4];
    private ClassifyRightAdapter activeAdapter;
    private MyListView lv_left_classif;//左边分类
    /**
     * Backing list of the left pane; the isIsok flag on each entry marks which category is
     * selected.
     */
    private List<ClassifyBean> list_type;
    private ClassifyLeftAdapter leftTypeAdapter;
    /**
     * Id of the left category tapped last, passed to getRightType.
     */
    private String rightTypeId = "";

    @Override
    public int inflateContentView() {
        return R.layout.activity_classif;
    }

    @Override
    public void findViews() {
        lv_left_classif = (MyListView) findViewById(R.id.lv_left_classif);//左边分类
        pull_lv_alass = (PullToRefreshListView) findViewById(R.id.pull_lv_alass);//右边
    }

    @Override
    public void init() {
        setTitleText("分类");

        list_active = new ArrayList<>();
        list_type = new ArrayList<>();
        leftTypeAdapter = new ClassifyLeftAdapter(this, list_type);
        lv_left_classif.setAdapter(leftTypeAdapter);

        activeAdapter = new ClassifyRightAdapter(getApplicationContext(), list_active);
        pull_lv_alass.setAdapter(activeAdapter);
        // With the mode DISABLED, pull gestures should not reach onPullDownToRefresh or
        // onPullUpToRefresh.
        pull_lv_alass.setMode(PullToRefreshBase.Mode.DISABLED);

        lv_left_classif.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Leaves only the tapped item flagged: tapping index 2 of 4 sets items 0, 1 and 3
                // to false and item 2 to true.
                for (int j = 0; j < list_type.size(); j++) {
                    if (j == i) {
                        if (!list_type.get(j).isIsok()) {

                            list_type.get(j).setIsok(true);
                        }
                    } else {
                        list_type.get(j).setIsok(false);
                    }
                }
                leftTypeAdapter.notifyDataSetChanged();
                // The right pane is emptied before the request, so old entries never show under
                // the new category. If the response list is empty, getRightType does not refill it
                // and the pane stays empty.
                list_active.clear();
                activeAdapter.notifyDataSetChanged();
                rightTypeId = list_type.get(i).id;
                getRightType(rightTypeId);
            }
        });
        // Starts the load chain: the left categories load first, then the right entries for the
        // first category.
        getLeftType();
    }

    @Override
    public void addListeners() {
        pull_lv_alass.setOnRefreshListener(this);
    }

    /**
     * 修改倒三角以下文字颜色
     */

    public void type(int i) {
        // Gives index i the highlight colour and every other index grey; an i outside 0..3 leaves
        // all four grey.
        for (int j = 0; j < textView.length; j++) {
            if (i == j) {
                textView[j].setTextColor(Color.rgb(0, 72, 121));
            } else {
                textView[j].setTextColor(Color.rgb(100, 100, 100));
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * The runnable is posted rather than called directly, so onRefreshComplete runs after the
     * current refresh callback has returned.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            pull_lv_alass.onRefreshComplete();
        }
    };

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        Toast.makeText(this, "已经是第一页", Toast.LENGTH_LONG).show();
        // Resets to page 1 without sending a request; only the indicator is closed.
        page.currentPage = 1;
        page.isUpToLoad = true;
        handler.post(runnable);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 加载更多
        page.currentPage = page.currentPage + 1;
        page.isUpToLoad = true;
        if (page.currentPage > page.totalPage) {
            Toast.makeText(this, "已经是最后一页", Toast.LENGTH_LONG).show();
            handler.post(runnable);
        }
    }

    /**
     * 获取一级分类
     */
    private <T> void getLeftType() {
        // The dialog is stopped in both success and failure, so it never outlives the request.
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        ApiClient.getCustomApiClient(ClassifyBean.class)
                .customPostMethod("xtys/service/producttype/findOneType", params, new retrofit.Callback<BaseData<T>>() {
                    @Override
                    public void success(BaseData baseData, Response response) {
                        mDialogHelper.stopProgressDialog();
                        // A status of "0" marks success; any other status shows the server
                        // message, if there is one.
                        if (baseData != null && baseData.status.equals("0")) {
                            // An empty result keeps the previous categories, and getRightType is
                            // not called.
                            if (baseData.data.list.size() > 0) {
                                list_type.clear();
                                list_type.addAll(baseData.data.list);
                                if (list_type.size() > 0) {
                                    // Preselects the first category and loads its entries, so the
                                    // right pane fills without a tap.
                                    list_type.get(0).setIsok(true);
                                    getRightType(list_type.get(0).id);
                                }
                            }
                        } else {
                            if (baseData == null) {
                                // A null response returns before notifyDataSetChanged and leaves
                                // the pane unchanged.
                                return;
                            }
                            if (baseData.msg != null) {
                                showToast(baseData.msg);
                            }
                        }
                        // Runs on both the success path and the message path, so a flag set above
                        // is redrawn.
                        leftTypeAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mDialogHelper.stopProgressDialog();
                    }
                });
    }

    /**
     * 获取二级分类
     */
    private <T> void getRightType(String id) {
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        // Id of the left category whose entries are requested.
        params.put("id", id);
        ApiClient.getCustomApiClient(ClassifyBean.class)
                .customPostMethod("xtys/service/ptypebrand/findBrand", params, new retrofit.Callback<BaseData<T>>() {
                    @Override
                    public void success(BaseData baseData, Response response) {
                        mDialogHelper.stopProgressDialog();
                        if (baseData != null && baseData.status.equals("0")) {
                            // An empty result leaves list_active untouched; after a tap it was
                            // already cleared, so the pane stays empty.
                            if (baseData.data.list.size() > 0) {
                                list_active.clear();
                                list_active.addAll(baseData.data.list);
                            }
                        } else {
                            if (baseData == null) {
                                return;
                            }
                            if (baseData.msg != null) {
                                showToast(baseData.msg);
                            }
                        }
                        activeAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mDialogHelper.stopProgressDialog();
                    }
                });
    }
}
