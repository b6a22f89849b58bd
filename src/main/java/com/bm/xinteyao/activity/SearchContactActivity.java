/*
 * Searches the signed-in user's contact directory by nickname and opens a private chat with a
 * tapped result. The search icon in the title bar triggers getContacts, which posts the user id
 * and the typed keyword, refills listHero in place and switches between the result list and the
 * empty-state layout. Because the adapter holds the same listHero instance, notifyDataSetChanged
 * is enough to redraw it. A tap copies the contact's token and usersId into App's static fields
 * before handing the token to RongIM as the chat target.
 */
package com.bm.xinteyao.activity;

import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bm.xinteyao.App;
import com.bm.xinteyao.R;
import com.bm.xinteyao.adapter.SearchContactAdapter;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.Hero;
import com.bm.xinteyao.bean.UserBean;
import com.bm.xinteyao.utils.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
 *搜索联系人
 */
public class SearchContactActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView pull_contact_search;
    private SearchContactAdapter searchContactAdapter;
    /**
     * Shared with searchContactAdapter; it is cleared and refilled rather than replaced, so the
     * adapter always shows the current results.
     */
    private ArrayList<Hero> listHero;
    private EditText et_key_search;
    private RelativeLayout li_not_contact;

    private ImageView iv_search;

    /**
     * Read once in init; getContacts sends its id as usersId.
     */
    private UserBean userBean = null;

    @Override
    public int inflateContentView() {
        return R.layout.activity_search_contact;
    }

    @Override
    public void findViews() {
        iv_search = (ImageView) findViewById(R.id.iv_right_operate);
        pull_contact_search = (PullToRefreshListView) findViewById(R.id.pull_contact_search);
        et_key_search = (EditText) findViewById(R.id.et_key_search);
        li_not_contact = (RelativeLayout) findViewById(R.id.li_not_contact);
    }

    @Override
    public void init() {
        setTitleColor();// 设置标题颜色
        setCenterSearch(R.mipmap.search);
        listHero = new ArrayList<Hero>();
        userBean = Tools.getUserBean(getApplicationContext());
        searchContactAdapter = new SearchContactAdapter(this, listHero);
        pull_contact_search.setAdapter(searchContactAdapter);

        // Pull-to-refresh is turned off, so a new search only starts from the search icon.
        pull_contact_search.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void addListeners() {
        iv_search.setOnClickListener(this);
        pull_contact_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list reports positions one higher than listHero indices, so a tap at
                // position 1 maps to listHero.get(0).
                App.DoctorToken = listHero.get(position - 1).token;
                App.DoctorId = listHero.get(position - 1).usersId;
                // 打开与所选联系人的私聊
                if (RongIM.getInstance() != null) {
                    UserBean userBean = Tools.getUserBean(SearchContactActivity.this);
                    // Sets the current user's RongIM identity from the stored uuid, nickname and a
                    // head image URL built by prefixing userBean.head.
                    RongIM.getInstance()
                            .setCurrentUserInfo(
                                    new UserInfo(userBean.uuid, userBean.nickname,
                                            Uri.parse("http://www.app-host.example/" + userBean.head)));
                    // The chat target id passed to RongIM is the contact's token, not usersId; the
                    // nickname becomes the chat title.
                    RongIM.getInstance().startPrivateChat(SearchContactActivity.this, App.DoctorToken,
                            listHero.get(position - 1).nickname);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right_operate:// 搜索
                getContacts();
                break;

            default:
                break;
        }
    }

    // 搜索
    private <T> void getContacts() {
        // Both callbacks stop this dialog, so every request closes it.
        mDialogHelper.startProgressDialog();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("usersId", userBean.id);
        // The keyword is sent as typed, including an empty string.
        map.put("nickname", et_key_search.getText().toString());

        ApiClient.getCustomApiClient(Hero.class).customPostMethod("xtys/service/usersgroups/directory", map,
                new Callback<BaseData<T>>() {
                    @Override
                    public void success(BaseData t, Response response) {
                        mDialogHelper.stopProgressDialog();
                        // Cleared before the check so a search with no matches keeps nothing from
                        // the previous one.
                        listHero.clear();
                        // Results count only when status is "0" and the list is non-empty; for
                        // example status "0" with zero items shows the empty-state layout.
                        if (null != t && t.status.equals("0") && t.data.list.size() > 0) {
                            listHero.addAll(t.data.list);
                            li_not_contact.setVisibility(View.GONE);
                            pull_contact_search.setVisibility(View.VISIBLE);
                        } else {
                            li_not_contact.setVisibility(View.VISIBLE);
                            pull_contact_search.setVisibility(View.GONE);
                            // A null body returns here, before the adapter refresh below.
                            if (null == t) {
                                return;
                            } else if (null != t.msg) {
                            }
                        }
                        searchContactAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Network failures only close the dialog; the list and view visibility
                        // stay as they were.
                        mDialogHelper.stopProgressDialog();
                    }
                });
    }
}
