/*
 * Lists health articles for one second-level category in a pull-to-refresh list, loaded page by
 * page from the information service. Each time the fragment becomes visible, it resets the list
 * and paging and requests page 1 for the category pair: rankOneId comes from HealthFragment and
 * rankTwoId from the fragment's arguments. Pulling down reloads page 1, and pulling up requests
 * the next page with the type flag set so the callback appends rows instead of installing the
 * adapter again. Tapping a row opens HealthArticleDetailActivity with that article's id.
 */
package com.bm.xinteyao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.activity.HealthArticleDetailActivity;
import com.bm.xinteyao.adapter.HealthListAdapter;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.HealthSecondaryMessageBean;
import com.bm.xinteyao.bean.Page;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HealthInformationFragment extends BaseFragment implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView mPListView;
    private View view;
    /**
     * currentPage is sent as pageNum, and totalPage, updated from each successful response, stops
     * pull-up once currentPage goes past it.
     */
    private Page page = new Page(0, 1, 10, 0);
    private HealthListAdapter healthListAdapter;
    private ArrayList<HealthSecondaryMessageBean> healthMessageList;

    private String rankOneId;
    private String rankTwoId;
    /**
     * Read by the article callback: 0 sets the adapter on the list, while 1 only notifies the
     * adapter of appended rows and then resets the flag to 0.
     */
    private int type = 0;//1为上拉加载更多
    private String doctorId;

    @Override
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fragment_health_information, null);
        return view;
    }

    /*
    **寻找顶部布局的id
     */
    @Override
    protected void findViews(View view) {
        mPListView = (PullToRefreshListView) view.findViewById(R.id.mPListView);

        mPListView.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    protected void init() {
    }

    @Override
    protected void addListeners() {
        mPListView.setOnRefreshListener(this);
    }

    /*
    * 获取首页知识类信息
     */
    private <T> void scienceSecondaryMessage() {
        // The same request as the all-articles list, plus rankTwoId, which narrows the results to
        // one second-level category.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "0");
        params.put("pageNum", page.currentPage + "");
        params.put("pageSize", "10");
        params.put("rankOneId", rankOneId);
        params.put("rankTwoId", rankTwoId);

        ApiClient.getCustomApiClient(HealthSecondaryMessageBean.class).
                customPostMethod("xtys/service/information/list", params, new Callback<BaseData<T>>() {
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        showToast("当前无网络连接，请检查网络");
                        // Rolls back the increment made by a failed load-more, so the next pull-up
                        // asks for the same page again.
                        if (type == 1) {
                            page.currentPage--;
                        }
                    }

                    @Override
                    public void success(BaseData baseData, Response response) {
                        if (baseData != null && baseData.status.equals("0")) {
                            // Appends to the current list; only onPullDownToRefresh and
                            // setUserVisibleHint replace it with an empty one.
                            healthMessageList.addAll(baseData.data.list);
                            Log.e("=====", rankOneId + ":" + rankTwoId + "===5.6查询资讯baseData===" + baseData.data.list+"totalPage=="+baseData.data.page.totalPage);
                            page.totalPage = baseData.data.page.totalPage;//总共有多少页
                            healthListAdapter.setData(healthMessageList);

                            //判断是什么方式
                            if (type == 0) {
                                mPListView.setAdapter(healthListAdapter);
                            } else if (type == 1) {
                                healthListAdapter.notifyDataSetChanged();
                                type = 0;//类型设回默认
                            }
                            mPListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Bundle bundle = new Bundle();
                                    Intent intent = new Intent(new Intent(getActivity(), HealthArticleDetailActivity.class));
                                    // position includes one header row before the articles, so
                                    // position 1 maps to index 0 of healthMessageList.
                                    bundle.putString("id", healthMessageList.get(position - 1).id + "");
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });
                        } else if (baseData != null) {
                            if (baseData.msg != null) {
                                showToast(baseData.msg);
                            }
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 刷新
     */
    private Handler handler = new Handler();

    //下拉刷新数据
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A new list plus page 1 makes the callback show only the first page. The posted runnable
        // ends the indicator, not the response.
        healthMessageList = new ArrayList<>();
        page.currentPage = 1;
        page.isUpToLoad = true;
        scienceSecondaryMessage();
        handler.post(runnable);
    }

    //上拉加载更多数据
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        page.currentPage++;
        page.isUpToLoad = true;
        // With totalPage 2 and currentPage 2, the increment gives 3, which is greater than 2, so
        // no request is sent and only the toast shows.
        if (page.currentPage > page.totalPage) {
            showToast("已到最后一页");
            handler.post(runnable);
        } else {
            // Load-more is flagged before the request so its callback appends rows rather than
            // installing the adapter again.
            type = 1;
            scienceSecondaryMessage();
            handler.post(runnable);
        }
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mPListView.onRefreshComplete();//处理截止
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The fragment must be created with arguments that hold "rankTwoId", because
        // getArguments() is dereferenced here.
        if (isVisibleToUser) {
            healthMessageList = new ArrayList<>();
            healthListAdapter = new HealthListAdapter(getActivity(), null);
            getArguments();
            page.currentPage = 1;
            type = 0;

            // Both category ids are read fresh on every show, so a change in HealthFragment's
            // static rankOneId takes effect the next time the fragment becomes visible.
            rankOneId = HealthFragment.rankOneId;
            rankTwoId = getArguments().getString("rankTwoId");
            Log.e("=====","==rankOneId=="+rankOneId+"==rankTwoId=="+rankTwoId);
            scienceSecondaryMessage();
        }
    }
}
