/*
 * Shows a paged list of new contacts that refreshes from both ends. pageNum is the last requested
 * page: a pull-down resets it to 1 and a pull-up increments it. Then getContacts posts usersId,
 * type "0", pageNum and pageSize to newFriends. The results are appended to listHero, which the
 * adapter reads directly. A page-1 reply clears the list first, and a failed request steps pageNum
 * back.
 */
package com.bm.xinteyao.activity;

import android.widget.ListView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.adapter.NewContactAdapter;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.Hero;
import com.bm.xinteyao.utils.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 新联系人
 */

public class NewContactActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    @Override
    public int inflateContentView() {
        return R.layout.activity_newcontact;
    }

    private PullToRefreshListView pull_new_contact;
    private NewContactAdapter newContactAdapter;
    private List<Hero> listHero;

    @Override
    public void findViews() {

        pull_new_contact= (PullToRefreshListView) findViewById(R.id.pull_new_contact);
        // BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh.
        pull_new_contact.setMode(PullToRefreshBase.Mode.BOTH);

    }

    /**
     * The page number starts at 1 and there are 10 items per page. After two pull-ups, pageNum is
     * 3 and the third page of 10 is requested.
     */
    private int pageNum=1,pageSize=10;

    @Override
    public void init() {
        setTitleText("新联系人");
        listHero = new ArrayList<>();
        // The adapter shares listHero, so changing the list and calling notifyDataSetChanged is
        // enough to redraw.
        newContactAdapter = new NewContactAdapter(NewContactActivity.this, listHero);
        pull_new_contact.setAdapter(newContactAdapter);

        getContacts();
    }

    /**
     *  获取新联系人
     */
    private <T> void getContacts() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("usersId", Tools.getUserBean(getApplicationContext()).id);
        params.put("type","0");
        params.put("pageNum",""+pageNum);
        params.put("pageSize",""+pageSize);
        ApiClient.getCustomApiClient(Hero.class).customPostMethod("xtys/service/friendsmessage/newFriends", params, new retrofit.Callback<BaseData<T>>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                pull_new_contact.onRefreshComplete();
                // Undoes the pull-up increment so the next pull-up asks for the same page again.
                // For example, if the load from 2 to 3 fails, pageNum goes back to 2 and the next
                // pull asks for 3. Page 1 never goes below 1.
                if (pageNum > 1) {
                    pageNum--;
                }
            }

            @Override
            public void success(BaseData baseData, Response response) {
                pull_new_contact.onRefreshComplete();
                // On a refresh, the reply replaces the old list instead of adding to it.
                if (pageNum == 1) {
                    listHero.clear();
                    newContactAdapter.notifyDataSetChanged();
                }

                // Items are added only for status "0" with a non-empty list. Otherwise the list
                // stays as it was, which is empty after a page-1 clear.
                if (baseData != null && baseData.status.equals("0") && baseData.data.list.size() > 0) {
                    listHero.addAll(baseData.data.list);
                } else {
                    if (baseData == null) {
                        // A null reply skips the final notify. Any page-1 clear has already been
                        // shown by the notify above.
                        return;
                    }
                    if (baseData.msg != null) {
                    }
                }

                newContactAdapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    public void addListeners() {
        pull_new_contact.setOnRefreshListener(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        pageNum = 1;
        getContacts();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        pageNum++;
        getContacts();
    }
}
