/*
 * Lists the comments of one product page by page in a pull-to-refresh list. init reads the product
 * id from GoodsDetailsActivity, binds the adapter to listComment and loads page 1. Pulling down
 * clears the list and reloads page 1, while pulling up requests the next page. getComments posts
 * productId, pageNum and pageSize; a successful reply appends its items to the shared list and a
 * failed one steps pageNum back.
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

public class ImageCommentFragment extends BaseFragment {
    private PullToRefreshListView plv_comment;
    private List<CommentBean> listComment;
    private CommentAdapter commentAdapter;
    private String resultId;
    /**
     * One-based page sent to the server; pull-up increments it before the request and a failure
     * decrements it.
     */
    private int pageNum = 1;
    private int pageSize = 10;

    @Override
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_comment, null);
        return view;
    }

    @Override
    protected void findViews(View view) {
        plv_comment = (PullToRefreshListView) view.findViewById(R.id.plv_comment);
        plv_comment.setMode(PullToRefreshBase.Mode.BOTH);
        // The same listener is set again in addListeners, so that second call has no further
        // effect.
        plv_comment.setOnRefreshListener(onRefresh);

    }

    @Override
    protected void init() {
        // Read from a static field, so GoodsDetailsActivity must have set it before this fragment
        // initializes.
        resultId = GoodsDetailsActivity.resultId;
        listComment = new ArrayList<>();
        commentAdapter = new CommentAdapter(getActivity(), listComment);
        plv_comment.setAdapter(commentAdapter);
        getComments(resultId);
    }

    @Override
    protected void addListeners() {
        plv_comment.setOnRefreshListener(onRefresh);

    }


    private PullToRefreshBase.OnRefreshListener2<ListView> onRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            pageNum = 1;

            // The list is cleared before the request so that page 1 does not get appended after
            // the old rows.
            listComment.clear();
            commentAdapter.notifyDataSetChanged();
            getComments(resultId);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // E.g. after pages 1 and 2 have loaded, this asks for page 3; if that fails, pageNum
            // returns to 2 so the next pull retries it.
            pageNum++;
            getComments(resultId);

        }
    };

    private <T> void getComments(String resultId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("productId", resultId);
        params.put("pageNum", "" + pageNum);
        params.put("pageSize", "" + pageSize);
        // The response is parsed through a client built for CommentBean, and its data.list is
        // appended as received.
        ApiClient.getCustomApiClient(CommentBean.class).customPostMethod("xtys/service/comments/findByProductId", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData baseData, Response response) {
                // Ends the indicator before branching, so it stops whatever the reply holds.
                plv_comment.onRefreshComplete();
                // Status "0" appends the page. A null body returns without notifying the adapter.
                // Any other status shows the server message when present.
                if (baseData != null && baseData.status.equals("0")) {
                    listComment.addAll(baseData.data.list);
                } else if (baseData == null) {
                    return;
                } else if (baseData.msg != null) {
                    showToast(baseData.msg);
                }
                commentAdapter.notifyDataSetChanged();

            }

            @Override
            public void failure(RetrofitError error) {
                plv_comment.onRefreshComplete();
                pageNum--;
                showToast("当前无网络连接，请检查网络");
            }
        });
    }

}
