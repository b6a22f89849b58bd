/*
 * Lets the user pick contacts from their directory, either to start a group chat or to add people
 * to an existing one, and returns the picks as JSON. When started with a "jsonMember" extra, init
 * parses it into selectHeros and reads "type"; getContacts then loads the full directory, drops
 * anyone already in selectHeros, copies the rest into heros and builds the adapter. Tapping a row
 * toggles its checkbox, and the fast index bar scrolls to the first contact with the chosen letter
 * while briefly showing that letter in big_tv. Confirm collects the checked rows and finishes with
 * result code 100 for type "1" or 0 for type "0".
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.adapter.SelectContactAdapter;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.Hero;
import com.bm.xinteyao.utils.FastIndexBar;
import com.bm.xinteyao.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 选择联系人
 */
public class SelectContactActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private TextView mEdit;//确定
    private ListView list_contact;
    private SelectContactAdapter adapter;
    private FastIndexBar fib;
    private TextView bt;

    /**
     * findViews makes heros point to this same list, so contacts added through heros are the ones
     * the index bar searches.
     */
    private List<Hero> contactlist;
    private List<Hero> heros;
    private List<Integer> countlist = new ArrayList<Integer>();
    static Handler handler = new Handler();
    List<Hero> demoDatas = new ArrayList<Hero>();
    private List<Hero> list;
    /**
     * Members already in the group; their usersIds are removed from the loaded directory so they
     * cannot be picked again.
     */
    private List<Hero> selectHeros = new ArrayList<Hero>();
    private List<String> usersIdList = new ArrayList<String>();

    private String jsonMember = "";//群聊成员
    /**
     * Chooses both the confirm branch and the result code.
     */
    private String type; //0:群聊资料 1：发起群聊

    @Override
    public int inflateContentView() {
        return R.layout.select_contact;
    }

    @Override
    public void findViews() {
        mEdit = (TextView) findViewById(R.id.tv_right_operate);//确定
        list_contact = (ListView) findViewById(R.id.list_contact);
        fib = (FastIndexBar) findViewById(R.id.fib);
        bt = (TextView) findViewById(R.id.big_tv);
        // The listener is set before any contacts exist; until getContacts succeeds, a letter only
        // shows big_tv and scrolls nowhere.
        fib.setOnCharSelectedListener(ocsl);
        contactlist = new ArrayList<Hero>();
        heros = contactlist;
        Collections.sort(contactlist);
        // The request is asynchronous; its callback reads selectHeros, which init fills from the
        // intent.
        getContacts();

        list_contact.setOnItemClickListener(this);

    }

    @Override
    public void init() {
        setTitleText("选择联系人");
        setRightOperateText("确定");//确定
        jsonMember = getIntent().getStringExtra("jsonMember");
        // Without a "jsonMember" extra, type stays null and selectHeros stays empty, so no
        // contacts are excluded and confirm matches neither branch.
        if (null != jsonMember) {
            type = getIntent().getStringExtra("type");
            Type listH = new TypeToken<ArrayList<Hero>>() {}.getType();
            selectHeros = new ArrayList<Hero>();
            // Replaces the empty list created just above with the parsed array of Hero objects.
            selectHeros = new Gson().fromJson(jsonMember, listH);
        }
    }

    @Override
    public void addListeners() {
        mEdit.setOnClickListener(this);//确定
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right_operate:// 确定
                // adapter is created only in getContacts' success callback, so a null adapter
                // means the directory has not loaded yet.
                if (adapter == null) {// 联系人尚未加载
                    showToast("请选择联系人");
                    break;
                }
                if ("1".equals(type)) {//发起群聊
                    // isCheckMap is keyed by row position, matching indices in heros; for example
                    // entries {0:true, 1:false, 2:true} pick heros 0 and 2.
                    Map<Integer, Boolean> map = adapter.isCheckMap;
                    List<Hero> listHero = new ArrayList<Hero>();
                    for (int i = 0; i < heros.size(); i++) {
                        if (map.get(i)) {
                            listHero.add(heros.get(i));
                        }
                    }
                    if (listHero.size() == 0) {
                        showToast("请选择联系人");
                        break;
                    }
                    String json = new Gson().toJson(listHero);
                    Intent intent = new Intent();
                    intent.putExtra("json", json);
                    // Result code 100 marks the start-group-chat case; the "json" extra holds the
                    // chosen Hero list.
                    setResult(100, intent);
                    finish();
                } else if ("0".equals(type)) {//群聊资料
                    Map<Integer, Boolean> map = adapter.isCheckMap;
                    List<Hero> listHero = new ArrayList<Hero>();
                    for (int i = 0; i < heros.size(); i++) {
                        if (map.get(i)) {
                            listHero.add(heros.get(i));
                        }
                    }
                    if (listHero.size() == 0) {
                        showToast("请选择联系人");
                        break;
                    }
                    String json = new Gson().toJson(listHero);
                    Intent intent = new Intent();
                    intent.putExtra("json", json);
                    // Result code 0 marks the group-info case; the extra has the same shape as for
                    // type "1".
                    setResult(0, intent);
                    finish();
                }
                break;
        }
    }

    private FastIndexBar.OnCharSelectedListener ocsl = new FastIndexBar.OnCharSelectedListener() {

        @Override
        public void onCharSelected(char c) {
            bt.setText(c + "");
            bt.setVisibility(View.VISIBLE);
            // Removing the pending runnable first restarts the 2-second timer, so quick letter
            // changes keep big_tv visible until 2 seconds after the last one.
            handler.removeCallbacks(dismissBtRunnable);
            handler.postDelayed(dismissBtRunnable, 2000);

            // Stops at the first match; a letter with no contacts leaves the list where it is.
            for (int i = 0; i < contactlist.size(); i++) {
                if (contactlist.get(i).getFirstLetter() == c) {
                    list_contact.setSelection(i);
                    break;
                }
            }
        }
    };

    Runnable dismissBtRunnable = new Runnable() {

        @Override
        public void run() {
            bt.setVisibility(View.GONE);
        }
    };

    // 联系人列表
    private <T> void getContacts() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("usersId", Tools.getUserBean(this).id);
        // An empty nickname requests the whole directory.
        map.put("nickname", "");

        ApiClient.getCustomApiClient(Hero.class).customPostMethod("xtys/service/usersgroups/directory", map,
                new Callback<BaseData<T>>() {
                    @Override
                    public void success(BaseData t, Response response) {
                        if (null != t && t.status.equals("0")) {
                            list = t.data.list;
                            // For each selected member, the first directory entry with the same
                            // usersId is removed; for example directory [A, B, C] with members [B]
                            // leaves [A, C].
                            for (int i = 0; i < selectHeros.size(); i++) {
                                for (int j = 0; j < list.size(); j++) {
                                    if (list.get(j).usersId.equals(selectHeros.get(i).usersId)) {
                                        list.remove(j);
                                        break;
                                    }
                                }
                            }
                            // Only usersId, head, nickname and token are carried into the new Hero
                            // objects added to heros.
                            for (int i = 0; i < list.size(); i++) {
                                heros.add(new Hero(list.get(i).usersId, list.get(i).head, list.get(i).nickname,
                                        list.get(i).token));
                            }
                        } else {
                            if (null == t) {
                                return;
                            } else if (null != t.msg) {
                                showToast(t.msg);
                            }
                        }
                        // The adapter is also rebuilt around heros after a non-"0" status, as long
                        // as the body is not null.
                        adapter = new SelectContactAdapter(SelectContactActivity.this, (ArrayList<Hero>) heros);
                        list_contact.setAdapter(adapter);
                    }

                    // Failures are ignored, leaving adapter null, so confirm keeps prompting for a
                    // selection.
                    @Override
                    public void failure(RetrofitError error) {}
                });
    }

    /**
     * 点击条目切换选中状态
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the row's CheckBox changes here; confirm reads the selection from
        // adapter.isCheckMap, not from the views.
        CheckBox cbCheckBox = (CheckBox) view.findViewById(R.id.cbCheckBox);
        cbCheckBox.setChecked(!cbCheckBox.isChecked());
    }

}
