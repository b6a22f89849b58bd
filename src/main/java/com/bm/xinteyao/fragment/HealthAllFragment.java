/*
 * Shows a pull-to-refresh list of health articles with an image carousel at the top, both loaded
 * by POST requests to an information service. When the fragment becomes visible,
 * setUserVisibleHint resets the shared lists and paging and sends two requests.
 * scienceSecondaryMessage appends a page of articles, and inforRoll fills rollBeanList, whose
 * success then builds the carousel through initTopViewPager. Pulling down repeats this from page
 * 1, and pulling up requests the next page with the type flag set so the callback appends rows.
 * Tapping an article row or a carousel image opens HealthArticleDetailActivity with that item's
 * id.
 */
package com.bm.xinteyao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.activity.HealthArticleDetailActivity;
import com.bm.xinteyao.adapter.HealthListAdapter;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.HealthRollBean;
import com.bm.xinteyao.bean.HealthSecondaryMessageBean;
import com.bm.xinteyao.bean.Page;
import com.bm.xinteyao.picasso.PicassoFactory;
import com.bm.xinteyao.views.ImageCycleView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class HealthAllFragment extends BaseFragment implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private View view;
    private ViewPager vpEventPager;
    private int currentItem = 0;
    private ArrayList<ImageView> imageViews;
    private LinearLayout ll_point;
    private ImageCycleView arl;
    private PullToRefreshListView pull_lv_details;
    /**
     * Paging state shared by both pull handlers and the article callback: currentPage is sent as
     * pageNum, and totalPage, taken from each successful response, bounds pull-up loading.
     */
    private Page page = new Page(0, 1, 10, 0);
    private HealthListAdapter healthListAdapter;
    private ArrayList<HealthSecondaryMessageBean> healthMessageList;
    private ArrayList<HealthRollBean> rollBeanList;
    private String rankOneId;
    /**
     * Read by the article callback: 0 installs the adapter on the list, while 1 only notifies the
     * adapter of appended rows and then sets the flag back to 0.
     */
    private int type = 0;//1为上拉加载更多
    /**
     * Kept in step with rollBeanList: initTopViewPager rebuilds it with one full image address per
     * roll item, in the same order, so a carousel position indexes both lists.
     */
    private ArrayList<String> mImageUrl = new ArrayList<>();//轮播图片的网络图片地址链接
    private ListView lv;

    @Override
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fragment_health_all, null);
        return view;
    }
    /*
    **寻找顶部布局的id
     */
    @Override
    protected void findViews(View view) {
        pull_lv_details = (PullToRefreshListView) view.findViewById(R.id.pull_lv_details);

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);

        // Inflated against the list so its layout params resolve, but not attached to it; it is
        // added as a list header instead, so it scrolls with the articles and shifts the article
        // row positions.
        View viewHeader = getActivity().getLayoutInflater().inflate(R.layout.fragment_health_all_detail, pull_lv_details, false);
        viewHeader.setLayoutParams(params);

        lv = pull_lv_details.getRefreshableView();
        lv.addHeaderView(viewHeader);
        arl = (ImageCycleView) viewHeader.findViewById(R.id.home_arl);
        System.out.println("healthAllFragment");
    }

    @Override
    protected void init() {
        pull_lv_details.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    protected void addListeners() {
        pull_lv_details.setOnRefreshListener(this);
    }

    private Handler imgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    break;
            }
        }
    };
    /*
    * 获取首页轮播图的内容
     */
    private <T> void inforRoll() {
        // Requests carousel items with type 0. rollBeanList must already be a list, which
        // setUserVisibleHint or onPullDownToRefresh provides.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "0");
        ApiClient.getCustomApiClient(HealthRollBean.class).customPostMethod(
                "xtys/service/information/findRollimg", params,
                new retrofit.Callback<BaseData<T>>() {
                    @Override
                    public void failure(RetrofitError retrofitError) {
                    }

                    @Override
                    public void success(BaseData baseData, Response response) {
                        // A null response returns before any view work. Any other response
                        // rebuilds the carousel, and a non-zero status first shows its message if
                        // one is given.
                        if (baseData != null && baseData.status.equals("0")) {
                            if (baseData.data.list.size()!=0) {
                                rollBeanList.addAll(baseData.data.list);
                            }
                        } else {
                            if (baseData == null) {
                                return;
                            }
                            if (baseData.msg != null) {
                                showToast(baseData.msg);
                            }
                        }
                        initTopViewPager();
                    }
                });
    }

    /*
    * 获取首页知识类信息
     */
    private <T> void scienceSecondaryMessage() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "0");
        // pageNum follows page.currentPage, so the same method serves both the first load and
        // load-more.
        params.put("pageNum", page.currentPage + "");
        params.put("pageSize", "10");
        params.put("rankOneId", rankOneId);
        ApiClient.getCustomApiClient(HealthSecondaryMessageBean.class).
                customPostMethod("xtys/service/information/list", params, new retrofit.Callback<BaseData<T>>() {
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        showToast("当前无网络连接，请检查网络");
                        // A failed load-more undoes the increment from onPullUpToRefresh: from
                        // page 2, pulling up sends 3, and a failure sets it back to 2 so the next
                        // pull retries page 3.
                        if (type == 1) {
                            page.currentPage--;
                        }
                    }
                    @Override
                    public void success(BaseData baseData, Response response) {
                        if (baseData != null && baseData.status.equals("0")) {
                            page.totalPage = baseData.data.page.totalPage;//总页数

                            // Appends; the list is emptied only by being replaced in
                            // setUserVisibleHint or onPullDownToRefresh.
                            healthMessageList.addAll(baseData.data.list);
                            Log.e("======","5.6ALLFragment查询资讯baseData==="+baseData.data.list);
                            healthListAdapter.setData(healthMessageList);
                            //判断是什么方式
                            if (type == 0) {
                                lv.setAdapter(healthListAdapter);
                            } else if (type == 1) {
                                healthListAdapter.notifyDataSetChanged();
                                type = 0;//类型设回默认
                            }
                            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Bundle bundle = new Bundle();
                                    Intent intent = new Intent(new Intent(getActivity(), HealthArticleDetailActivity.class));
                                    // position also counts the header rows placed before the
                                    // articles, so subtracting 2 maps the first article row to
                                    // index 0 of healthMessageList.
                                    bundle.putString("id", healthMessageList.get(position - 2).id + "");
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

    /**
     * 填充顶部的轮播视图
     */
    private void initTopViewPager() {
        // Both lists are cleared first so a rebuild does not duplicate entries from an earlier
        // response.
        imageViews.clear();
        mImageUrl.clear();
        for(int i=0;i< rollBeanList.size();i++){
            ImageView image = new ImageView(getActivity());
            // Picasso loads each image asynchronously from the base address plus rollimg and shows
            // default_icon until the image arrives.
            PicassoFactory.createPicasso(getActivity()).load("http://www.images.example/"+ rollBeanList.get(i).rollimg).placeholder(R.mipmap.default_icon).into(image);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            imageViews.add(image);
            String id = rollBeanList.get(i).id;
            mImageUrl.add("http://www.images.example/"+ rollBeanList.get(i).rollimg);
            arl.setImageResources(mImageUrl, mAdCycleViewListener, 1);
        }
        if(rollBeanList.size()==0){
        }
    }

    // 当图片被点击时的图片监听器
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
        @Override
        public void onImageClick(int position, View imageView) {
            // The position reported by the carousel indexes rollBeanList, and the item's id is
            // passed as the "id" extra.
            startActivity(new Intent().setClass(getActivity(), HealthArticleDetailActivity.class).putExtra("id", rollBeanList.get(position).id));
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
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
        showToast("已经是第一页");
        // Resets to page 1 with fresh lists and requests both articles and carousel again. The
        // existing adapter is kept and is set on the list again when the callback sees type 0.
        page.currentPage = 1;
        page.isUpToLoad = true;
        imageViews = new ArrayList<>();
        rollBeanList = new ArrayList<>();
        healthMessageList = new ArrayList<>();
        scienceSecondaryMessage();
        inforRoll();
        // Posting the runnable ends the refresh indicator on a later pass of the message loop,
        // without waiting for either request's callback.
        handler.post(runnable);
    }
    //上拉加载更多数据
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The increment comes before the check: with totalPage 3, pulling up at page 3 makes it 4,
        // which exceeds 3, so only the last-page toast is shown and no request is sent.
        page.currentPage++;
        page.isUpToLoad = true;
        if (page.currentPage > page.totalPage) {
            showToast("已到最后一页");
            handler.post(runnable);
        } else {
            type = 1;

            handler.post(runnable);

            scienceSecondaryMessage();
        }
    }
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            pull_lv_details.onRefreshComplete();//处理截止
        }
    };
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible, lists, adapter and paging are rebuilt, so pages
        // loaded earlier are dropped. rankOneId is read from HealthFragment's static field at that
        // moment.
        if (isVisibleToUser) {
            imageViews = new ArrayList<>();
            rollBeanList = new ArrayList<>();
            healthMessageList = new ArrayList<>();
            // Created with no data; the article callback fills it through setData.
            healthListAdapter = new HealthListAdapter(getActivity(), null);
            page.currentPage = 1;
            type = 0;
            rankOneId = HealthFragment.rankOneId;
            scienceSecondaryMessage();

            inforRoll();
        }
    }
}
