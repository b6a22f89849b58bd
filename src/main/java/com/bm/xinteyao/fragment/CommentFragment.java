/*
 * Lists the reviews of the product whose id GoodsDetailsActivity holds in resultId, ten per page.
 * Pulling down reloads page one and pulling up fetches the next page. listComment is the adapter's
 * own list, so each change is followed by notifyDataSetChanged, and init requests the first page
 * once.
 */
package com.bm.xinteyao.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.activity.GoodsDetailsActivity;
import com.bm.xinteyao.adapter.CommentAdapter;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.CommentBean;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 商品详情页的评价
 */
public class CommentFragment extends BaseFragment {
    private PullToRefreshListView plv_comment;
    private List<CommentBean> listComment;
    private CommentAdapter commentAdapter;
    /**
     * Page to request next; starts at 1 and a pull-down resets it to 1.
     */
    private int pageNum = 1;
    private int pageSize = 10;

    @Override
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_comment, null);
    }

    @Override
    protected void findViews(View view) {
        plv_comment = (PullToRefreshListView) view.findViewById(R.id.plv_comment);
        plv_comment.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    protected void init() {
        listComment = new ArrayList<>();
        commentAdapter = new CommentAdapter(getActivity(), listComment);
        plv_comment.setAdapter(commentAdapter);
        getComments();
    }

    @Override
    protected void addListeners() {
        plv_comment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 1;
                // Clearing before the request empties the list at once instead of showing stale
                // rows until the reply arrives.
                listComment.clear();
                commentAdapter.notifyDataSetChanged();
                getComments();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request, e.g. from 2 to 3 to fetch rows 21 to 30.
                pageNum++;
                getComments();
            }
        });
    }

    private <T> void getComments() {
        HashMap<String, String> params = new HashMap<>();
        params.put("productId", GoodsDetailsActivity.resultId);
        params.put("pageNum", "" + pageNum);
        params.put("pageSize", "" + pageSize);
        ApiClient.getCustomApiClient(CommentBean.class).customPostMethod("xtys/service/comments/findByProductId", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData baseData, Response response) {
                // Both callbacks stop the refresh spinner first, so it ends whether or not the
                // reply succeeds.
                plv_comment.onRefreshComplete();
                if (baseData != null && baseData.status.equals("0")) {
                    // Page one replaces the list; later pages append to it.
                    if (pageNum == 1) listComment.clear();
                    listComment.addAll(baseData.data.list);
                } else if (baseData != null && baseData.msg != null) {
                    showToast(baseData.msg);
                }
                commentAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(RetrofitError error) {
                plv_comment.onRefreshComplete();
                // Stepping back keeps the next pull-up on the same page: a failed page 3 returns
                // to 2, so the retry asks for 3 again.
                pageNum--;
                showToast("当前无网络连接，请检查网络");
            }
        });
    }
}
