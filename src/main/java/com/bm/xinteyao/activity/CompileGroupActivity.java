/*
 * Edits an existing group whose id and name come from the launching intent's extras.
 * getGroupMember loads the members into demoDatas, which CompileGroupAdapter shows in a grid with
 * a check box per cell. im_delete removes the checked members that allow removal, and
 * im_add_cintact opens SelectContactActivity, whose JSON result onActivityResult appends as new
 * members. Saving sends the edited name and the comma-joined usersIds of all members to
 * updateGroups. The delete button calls deleteGroups instead. Both calls finish with RESULT_OK on
 * status "0".
 */
package com.bm.xinteyao.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.adapter.CompileGroupAdapter;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.DemoBean;
import com.bm.xinteyao.bean.Hero;
import com.bm.xinteyao.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 编辑分组
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CompileGroupActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created in init after the member request has started.
     */
    private CompileGroupAdapter adpAdapter = null;
    private GridView mGridView;
    private ImageView im_add_cintact, im_xx, im_delete;
    private Button bu_delete_group;
    private EditText et_group_name;
    List<Hero> heroDatas = new ArrayList<Hero>();
    private TextView mEdit;
    private String id, name;
    /**
     * Item count captured at the start of a delete pass; adpAdapter.getCount() shrinks as items
     * are removed.
     */
    private int count;
    /**
     * Taken from adpAdapter.getCheckMap() in init, and read as grid index to checked flag.
     */
    private Map<Integer, Boolean> map;
    private List<DemoBean> demoDatas;
    private List<Integer> list = new ArrayList<Integer>();

    @Override
    public int inflateContentView() {
        return R.layout.activity_compile_group;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void findViews() {
        bu_delete_group = (Button) findViewById(R.id.bu_delete_group);
        mEdit = (TextView) findViewById(R.id.tv_right_operate);
        im_add_cintact = (ImageView) findViewById(R.id.im_add_cintact);
        et_group_name = (EditText) findViewById(R.id.et_group_name);
        im_xx = (ImageView) findViewById(R.id.im_xx);
        im_delete = (ImageView) findViewById(R.id.im_delete);

        mGridView = (GridView) findViewById(R.id.grid);

    }

    /**
     * Members handed to the contact picker as JSON; rebuilt on each add click.
     */
    private List<DemoBean> useIdlist = new ArrayList<DemoBean>();
    /**
     * Rebuilt on each save click from every current member's usersId.
     */
    private List<String> usersIdList = new ArrayList<String>();

    @Override
    public void init() {
        // The launching intent must carry extras with "id" and "name"; id is sent with every
        // request made here.
        Bundle bundle = getIntent().getExtras();
        id = bundle.getString("id");
        name = bundle.getString("name");
        et_group_name.setText(name);
        setTitleText("编辑分组");
        setRightOperateText("保存");

        demoDatas = new ArrayList<DemoBean>();
        // The request is asynchronous. Its callback, which calls adpAdapter.notifyDataSetChanged,
        // is delivered on the main thread after init returns, so by then the adapter below exists.
        getGroupMember();
        adpAdapter = new CompileGroupAdapter(this, demoDatas);
        mGridView.setAdapter(adpAdapter);
        // Read once; the delete pass and the add click both work on this map.
        map = adpAdapter.getCheckMap();
    }

    @Override
    public void addListeners() {
        mEdit.setOnClickListener(this);
        im_add_cintact.setOnClickListener(this);
        im_xx.setOnClickListener(this);
        bu_delete_group.setOnClickListener(this);
        //点击删除按钮
        im_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                count = adpAdapter.getCount();
                // Example: count 5 with items 1 and 3 checked and removable. At i=1, position 1 is
                // removed. At i=3, count - getCount() is 1, so position 2 is removed, which is the
                // original item 3.
                for (int i = 0; i < count; i++) {
                    // 已删除的项会使后面的位置前移
                    int position = i - (count - adpAdapter.getCount());
                    // Keys are the original indices. A removed item loses its key, and a checked
                    // item that refuses removal is unchecked instead.
                    if (map.get(i) != null && map.get(i)) {
                        DemoBean mBean = (DemoBean) adpAdapter.getItem(position);
                        if (mBean.isCanRemove()) {
                            adpAdapter.getCheckMap().remove(i);
                            adpAdapter.remove(position);
                        } else {
                            map.put(i, false);
                        }
                    }
                }
                adpAdapter.notifyDataSetChanged();
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Tapping anywhere on a cell toggles its check box through the ViewHolder stored
                // as the view's tag. Views without that tag are ignored.
                if (arg1.getTag() instanceof CompileGroupAdapter.ViewHolder) {
                    CompileGroupAdapter.ViewHolder holder = (CompileGroupAdapter.ViewHolder) arg1.getTag();
                    holder.cbCheck.toggle();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_xx://清空分组名称
                et_group_name.setText("");
                break;
            case R.id.im_add_cintact://添加联系人
                // Adds the member at every key present in the map, whether its flag is true or
                // false, because only keys are iterated.
                useIdlist.clear();
                Set<Integer> set = map.keySet();
                Iterator<Integer> iter = set.iterator();
                while (iter.hasNext()) {
                    int key = iter.next();
                    useIdlist.add(demoDatas.get(key));
                }
                // Sent under "jsonMember" with type "1". The reply comes back to onActivityResult
                // under request code 1.
                String json = new Gson().toJson(useIdlist);
                Intent i = new Intent(this, SelectContactActivity.class);
                i.putExtra("type", "1");
                Bundle bundle = new Bundle();
                bundle.putString("jsonMember", json);
                i.putExtras(bundle);
                startActivityForResult(i, 1);
                break;
            case R.id.bu_delete_group://点击删除分组
                getDelGroup();
                break;
            case R.id.tv_right_operate://修改
                usersIdList = new ArrayList<String>();
                // Collects every member still in the grid, including contacts added from the
                // picker, for the usersIdList parameter.
                for (int j = 0; j < demoDatas.size(); j++) {
                    usersIdList.add(demoDatas.get(j).usersId);
                }
                getEditGroup();
                break;
        }
    }

    /**
     * 添加分组数据
     */
    private <T> void getGroupMember() {
        mDialogHelper.startProgressDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        ApiClient.getCustomApiClient(DemoBean.class)
                .customPostMethod("xtys/service/usersgroups/findByGroupsId", params, new retrofit.Callback<BaseData<T>>() {
                    @Override
                    public void failure(RetrofitError retrofitError) {
                        mDialogHelper.stopProgressDialog();
                    }

                    @Override
                    public void success(BaseData baseData, Response response) {
                        mDialogHelper.stopProgressDialog();
                        if (baseData != null && baseData.status.equals("0")) {
                            demoDatas.clear();
                            if (baseData.data.page != null) {
                            }
                            // demoDatas was cleared above, so an empty result leaves the grid
                            // empty. notifyDataSetChanged runs only when members arrive.
                            if (baseData.data.list != null && baseData.data.list.size() > 0) {
                                demoDatas.addAll(baseData.data.list);
                                adpAdapter.notifyDataSetChanged();
                            }
                        } else if (baseData != null) {
                            if (baseData.msg != null) {
                                showToast(baseData.msg);
                            }
                        }
                    }
                });
    }

    /**
     * Runs without a progress dialog, and a failed request changes nothing on screen.
     */
    private <T> void getDelGroup() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("usersId", Tools.getUserBean(this).id);
        ApiClient.getCustomApiClient(null)
                .customPostMethod("xtys/service/groups/deleteGroups", params, new retrofit.Callback<BaseData<T>>() {
                    @Override
                    public void failure(RetrofitError retrofitError) {
                    }

                    @Override
                    public void success(BaseData baseData, Response response) {
                        if (baseData != null && baseData.status.equals("0")) {
                            // RESULT_OK tells the caller the group is gone, then this screen
                            // closes.
                            setResult(RESULT_OK);
                            finish();
                        } else if (baseData != null) {
                            if (baseData.msg != null) {
                                showToast(baseData.msg);
                            }
                        }
                    }
                });
    }

    private <T> void getEditGroup() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("usersId", Tools.getUserBean(this).id);
        params.put("name", et_group_name.getText().toString());
        params.put("id", id);
        // Member ids go as one comma-separated string.
        params.put("usersIdList", getStrFromList(usersIdList));
        ApiClient.getCustomApiClient(null)
                .customPostMethod("xtys/service/groups/updateGroups", params, new retrofit.Callback<BaseData<T>>() {
                    @Override
                    public void failure(RetrofitError retrofitError) {
                    }

                    @Override
                    public void success(BaseData baseData, Response response) {
                        if (baseData != null && baseData.status.equals("0")) {
                            setResult(RESULT_OK);
                            finish();
                        } else if (baseData != null) {
                            if (baseData.msg != null) {
                            }
                        }
                    }
                });
    }

    /**
     * Joins elements with commas, for example ["a","b","c"] gives "a,b,c". A null or empty list
     * gives "", and a null element becomes the text "null".
     */
    private String getStrFromList(List strList) {
        if (strList == null || strList.size() < 1)
            return "";
        String res = "";
        for (int i = 0; i < strList.size(); i++) {
            res += (strList.get(i) + ",");
        }
        // Drops the trailing comma left by the loop; the size check above guarantees res is not
        // empty here.
        res = res.substring(0, res.length() - 1);
        return res;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early when no result intent comes back.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            //点击联系人选择返回的数据
            case 1:
                String str = data.getStringExtra("json");
                // The TypeToken keeps the element type Hero, which Gson needs to build a typed
                // list.
                Type type = new TypeToken<ArrayList<Hero>>() {
                }.getType();
                ArrayList<Hero> heros = new Gson().fromJson(str, type);
                // Each picked contact is appended as a DemoBean built from head, nickname, token
                // and usersId, without comparing it to members already present.
                for (int i = 0; i < heros.size(); i++) {
                    demoDatas.add(new DemoBean(heros.get(i).head, heros.get(i).nickname, heros.get(i).token, heros.get(i).usersId));
                    adpAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }
}
