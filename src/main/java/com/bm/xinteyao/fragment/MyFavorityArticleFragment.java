/*
 * Shows the signed-in user's favourite articles as a paged pull-to-refresh list. init turns on
 * both pull directions and loads page 1 through getMessage, which posts the user id, page number
 * and objectType "1" and appends the returned rows to list1 for the anonymous adapter to draw.
 * Pulling down clears the list and reloads page 1, and pulling up asks for the next page. A tap
 * opens the article detail screen, and a confirmed long-press calls deleteFavorite, which removes
 * the favourite on the server and reloads from page 1.
 */
package com.bm.xinteyao.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.activity.HealthArticleDetailActivity;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.MyFavoriteArticleBean;
import com.bm.xinteyao.picasso.PicassoFactory;
import com.bm.xinteyao.utils.FastDialogUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 我的收藏-文章Fragment
 */
public class MyFavorityArticleFragment extends BaseFragment  implements PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Assigned in findViews, so init and addListeners rely on findViews having run first.
     */
    private PullToRefreshListView ListViewFavoriteArticle;
    /**
     * Rows from every page loaded so far, read by position in the adapter. Resets swap in a new
     * list rather than clearing this one, and the adapter reads the field on each call, so it sees
     * the new list.
     */
    private ArrayList<MyFavoriteArticleBean> list1 = new ArrayList<>();
    /**
     * One-based page to request next. Pull-up adds one before fetching and a failed request
     * subtracts one, so a failed request for page 3 leaves 2 and the next pull-up asks for page 3
     * again.
     */
    private int pageNumber = 1;
    /**
     * Stays 0 until the first successful load attaches the adapter, then becomes 1 so later loads
     * only notify it.
     */
    private int type = 0;

    @Override
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_my_favorite_article, null);
    }

    @Override
    protected void findViews(View view) {
        ListViewFavoriteArticle = (PullToRefreshListView) view.findViewById(R.id.my_favorite_article_list);
    }

    @Override
    protected void init() {
        // BOTH enables pull-down refresh and pull-up paging, which reach onPullDownToRefresh and
        // onPullUpToRefresh.
        ListViewFavoriteArticle.setMode(PullToRefreshBase.Mode.BOTH);
        getMessage();
    }

    @Override
    protected void addListeners() {
        ListViewFavoriteArticle.setOnRefreshListener(this);
    }

   private <T> void getMessage() {
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        // Falls back to an empty string when no id is stored, and that value is still sent.
        String userID = preferences.getString("UserId", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("usersId", userID);
        params.put("pageNum", "" + pageNumber);
        params.put("objectType", "1");
        ApiClient.getCustomApiClient(MyFavoriteArticleBean.class).customPostMethod("xtys/service/collects/list", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData tBaseData, Response response) {
                // Status "0" means success. Any other status with a body shows the server message,
                // and a null body does nothing.
                if (tBaseData != null && "0".equals(tBaseData.status)) {
                    // Appends rather than replaces, so page 2 rows follow page 1 rows.
                    list1.addAll(tBaseData.data.list);
                    if (type == 0) {
                        ListViewFavoriteArticle.setAdapter(adapterFavoriteArticle);
                        type = 1;
                    } else if (type == 1) {
                        adapterFavoriteArticle.notifyDataSetChanged();
                    }
                } else if (tBaseData != null) {
                    showToast(tBaseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showToast("当前无网络连接，请检查网络");
                // Undoes the page increment so the same page is requested on the next pull-up.
                pageNumber--;
            }
        });
    }

    BaseAdapter adapterFavoriteArticle = new BaseAdapter() {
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
            // Reuses a recycled row when one is given, but the child views are still looked up on
            // every call.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_my_favorite_article, null);
            }
            TextView tvTitle = (TextView) convertView.findViewById(R.id.my_favorite_article_title);
            TextView tvContent = (TextView) convertView.findViewById(R.id.my_favorite_article_content);
            TextView tvtype = (TextView) convertView.findViewById(R.id.my_favorite_article_type);
            TextView tvTime = (TextView) convertView.findViewById(R.id.my_favorite_article_time);
            ImageView img = (ImageView) convertView.findViewById(R.id.my_favorite_article_img);

            tvTitle.setText(list1.get(position).title);
            tvContent.setText(list1.get(position).abstrac);
            tvtype.setText(list1.get(position).rname);
            tvTime.setText(list1.get(position).createTime);
            // The image URL is a fixed prefix plus the row's path, and the default icon shows
            // while loading and on error.
            PicassoFactory.createPicasso(getActivity()).load("http://www.server.example/" + list1.get(position).path).placeholder(R.mipmap.icon_default).error(R.mipmap.icon_default).into(img);

            // The listeners are set again on every bind so the captured position matches the row
            // currently shown.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows with an empty id do not navigate. Otherwise the id is passed to the
                    // detail screen under the key "id".
                    if (!list1.get(position).id.equals("")) {
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent(new Intent(getActivity(),
                                HealthArticleDetailActivity.class));
                        bundle.putString("id", "" + list1.get(position).id);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The dialog's confirm listener removes the favourite whose id belongs to the
                    // long-pressed row.
                    FastDialogUtils.getInstance().createCustomDialog(getActivity(),"确认取消收藏吗？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteFavorite(list1.get(position).id);
                        }
                    });
                    // Returning true consumes the long-press so the click listener does not also
                    // fire.
                    return true;
                }
            });
            return convertView;
        }
    };

    private <T> void deleteFavorite(final String favoriteId) {
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        String userID = preferences.getString("UserId", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("usersId", userID);
        params.put("objectType", "1");
        // objectId carries the article id of the row, not a separate favourite record id.
        params.put("objectId", favoriteId);
        ApiClient.getCustomApiClient(BaseData.class).customPostMethod("xtys/service/collects/remove", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> tBaseData, Response response) {
                if (tBaseData != null && "0".equals(tBaseData.status)) {
                    // On success the list is emptied and page 1 is reloaded, so the shown rows
                    // match the server after the removal.
                    list1 = new ArrayList<>();
                    adapterFavoriteArticle.notifyDataSetChanged();
                    pageNumber = 1;
                    getMessage();
                } else if (tBaseData != null) {
                    showToast(tBaseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Starts from a fresh list so the reload does not append duplicates to the old rows.
        list1 = new ArrayList<>();
        adapterFavoriteArticle.notifyDataSetChanged();
        pageNumber = 1;
        getMessage();
        // The refresh indicator is dismissed on the handler's next pass, without waiting for the
        // network response.
        handler.post(runnable);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Advances the page before fetching, and getMessage appends the new page to the end of the
        // list.
        pageNumber++;
        getMessage();
        handler.post(runnable);
    }

    /**
     * Posts to the looper of the thread that creates the fragment, which the runnable needs
     * because it touches the list view.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ListViewFavoriteArticle.onRefreshComplete();
        }
    };
}
