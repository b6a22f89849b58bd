/*
 * Hosts two tabs: a chat conversation list embedded from the chat library, and an address book of
 * contacts with a side letter bar. Contacts are fetched each time the fragment resumes and sorted
 * with Hero.compareTo into the heros list that the adapter shares. Tapping a contact opens a
 * private chat after setting the current user's chat profile. The letter bar scrolls to the first
 * contact with the chosen initial and shows that letter large for two seconds, and the other
 * buttons open search, new-contact, grouping and scan screens.
 */
package com.bm.xinteyao.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.xinteyao.App;
import com.bm.xinteyao.R;
import com.bm.xinteyao.activity.CaptureActivity;
import com.bm.xinteyao.activity.GroupingActivity;
import com.bm.xinteyao.activity.NewContactActivity;
import com.bm.xinteyao.activity.SearchContactActivity;
import com.bm.xinteyao.adapter.AddressBookAdapter;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.Hero;
import com.bm.xinteyao.bean.UserBean;
import com.bm.xinteyao.utils.FastIndexBar;
import com.bm.xinteyao.utils.Tools;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 医生说：会话列表和通讯录
 */
public class DoctorTalkFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_talk_message, tv_talk_book;
    private View fl_conversation, rl_book;
    private TextView tv_search, tv_new_contact, tv_group, tv_scan;
    private ListView lv_book;
    private FastIndexBar fib;
    private TextView big_tv;
    /**
     * Shared with addressBookAdapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<Hero> heros = new ArrayList<Hero>();
    private AddressBookAdapter addressBookAdapter;
    /**
     * Bound to the looper of the thread that creates the fragment; used only to hide big_tv after
     * a delay.
     */
    private Handler handler = new Handler();

    @Override
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_doctor_talk, container, false);
    }

    @Override
    protected void findViews(View view) {
        tv_talk_message = (TextView) view.findViewById(R.id.tv_talk_message);
        tv_talk_book = (TextView) view.findViewById(R.id.tv_talk_book);
        fl_conversation = view.findViewById(R.id.fl_conversation);
        rl_book = view.findViewById(R.id.rl_book);
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        tv_new_contact = (TextView) view.findViewById(R.id.tv_new_contact);
        tv_group = (TextView) view.findViewById(R.id.tv_group);
        tv_scan = (TextView) view.findViewById(R.id.tv_scan);
        lv_book = (ListView) view.findViewById(R.id.lv_book);
        fib = (FastIndexBar) view.findViewById(R.id.fib);
        big_tv = (TextView) view.findViewById(R.id.big_tv);
    }

    @Override
    protected void init() {
        addressBookAdapter = new AddressBookAdapter(getActivity(), heros);
        lv_book.setAdapter(addressBookAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onActivityCreated runs after onCreateView, so the fl_conversation container already
        // exists when the list fragment is placed in it; commitAllowingStateLoss lets the commit
        // go through even after state has been saved.
        super.onActivityCreated(savedInstanceState);
        // 会话列表放在本页的容器中
        getFragmentManager().beginTransaction().replace(R.id.fl_conversation, new ConversationListFragment())
                .commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here refreshes the book each time the fragment comes back into view, so
        // changes made on other screens show on return.
        getContacts();
    }

    @Override
    protected void addListeners() {
        tv_talk_message.setOnClickListener(this);
        tv_talk_book.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        tv_new_contact.setOnClickListener(this);
        tv_group.setOnClickListener(this);
        tv_scan.setOnClickListener(this);
        lv_book.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes heros directly, which matches the adapter rows because both use
                // the same sorted list.
                Hero hero = heros.get(position);
                // The chosen doctor's token and id are stored in static fields on App before the
                // chat opens.
                App.DoctorToken = hero.token;
                App.DoctorId = hero.usersId;
                // 打开与所选联系人的私聊
                UserBean userBean = Tools.getUserBean(getActivity());
                // The current user's chat identity comes from the stored UserBean, with the avatar
                // address formed by appending head to the site's base address; the contact's token
                // serves as the private chat target id.
                RongIM.getInstance().setCurrentUserInfo(new UserInfo(userBean.uuid, userBean.nickname,
                        Uri.parse("http://www.shop.example/" + userBean.head)));
                RongIM.getInstance().startPrivateChat(getActivity(), hero.token, hero.nickname);
            }
        });
        fib.setOnCharSelectedListener(new FastIndexBar.OnCharSelectedListener() {
            @Override
            public void onCharSelected(char c) {
                big_tv.setText(c + "");
                big_tv.setVisibility(View.VISIBLE);
                // Removing the pending hide before posting a new one restarts the 2000 ms timer,
                // so the letter stays until two seconds after the last selection.
                handler.removeCallbacks(dismissBigTv);
                handler.postDelayed(dismissBigTv, 2000);
                // Because heros is sorted by first letter, the first match is where that letter's
                // section starts; a letter with no contacts leaves the list where it is.
                for (int i = 0; i < heros.size(); i++) {
                    if (heros.get(i).getFirstLetter() == c) {
                        lv_book.setSelection(i);
                        break;
                    }
                }
            }
        });
    }

    private Runnable dismissBigTv = new Runnable() {
        @Override
        public void run() {
            big_tv.setVisibility(View.GONE);
        }
    };

    @Override
    public void onClick(View v) {
        // The two tab buttons only swap visibility between the conversation container and the
        // address book; the rest start other screens.
        switch (v.getId()) {
            case R.id.tv_talk_message:// 消息
                fl_conversation.setVisibility(View.VISIBLE);
                rl_book.setVisibility(View.GONE);
                break;
            case R.id.tv_talk_book:// 通讯录
                fl_conversation.setVisibility(View.GONE);
                rl_book.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_search:
                startActivity(new Intent(getActivity(), SearchContactActivity.class));
                break;
            case R.id.tv_new_contact:
                startActivity(new Intent(getActivity(), NewContactActivity.class));
                break;
            case R.id.tv_group:
                startActivity(new Intent(getActivity(), GroupingActivity.class));
                break;
            case R.id.tv_scan:// 扫一扫加医生
                startActivity(new Intent(getActivity(), CaptureActivity.class).putExtra("type", "2"));
                break;
        }
    }

    /**
     * 通讯录
     */
    private <T> void getContacts() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("usersId", Tools.getUserBean(getActivity()).id);
        params.put("nickname", "");
        // Passing Hero.class makes data.list decode into Hero objects, which Collections.sort can
        // then order.
        ApiClient.getCustomApiClient(Hero.class).customPostMethod("xtys/service/usersgroups/directory", params,
                new Callback<BaseData<T>>() {
                    @Override
                    public void success(BaseData baseData, Response response) {
                        if (baseData != null && "0".equals(baseData.status)) {
                            // The list is cleared and refilled only on success, so an error reply
                            // keeps the old contacts on screen.
                            heros.clear();
                            heros.addAll(baseData.data.list);
                            // Collections.sort is stable, so contacts with the same initial keep
                            // the server's order; initials C, #, A end up as A, C, #.
                            Collections.sort(heros);
                            addressBookAdapter.notifyDataSetChanged();
                        } else if (baseData != null && baseData.msg != null) {
                            showToast(baseData.msg);
                        }
                    }

                    // Network failures are ignored: no toast is shown and the book keeps its
                    // previous contents.
                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
    }
}
