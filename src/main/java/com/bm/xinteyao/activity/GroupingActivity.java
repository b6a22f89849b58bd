/*
 * Loads the user's groups into a pull-to-refresh list with pulling turned off, and opens an editor
 * when a group row is tapped. The right title icon opens group creation. Both screens are launched
 * with request code 0, and when either one returns RESULT_OK, getGroup reloads the list.
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.adapter.GroupAdapter;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.GroupBean;
import com.bm.xinteyao.utils.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_right_operate;
    private PullToRefreshListView pull_group;
    private List<GroupBean> groupDatas = new ArrayList<GroupBean>();
    private GroupAdapter groupAdapter;

    private int type = 0; // 0：尚未设置适配器  1：已设置，只需刷新

    @Override
    public int inflateContentView() {
        return R.layout.activity_group;
    }

    @Override
    public void findViews() {
        iv_right_operate = (ImageView) findViewById(R.id.iv_right_operate);
        pull_group = (PullToRefreshListView) findViewById(R.id.pull_group);
    }

    @Override
    public void init() {
        setTitleText("分组");
        setRightOperateIcon(R.mipmap.new_group2);
        groupAdapter = new GroupAdapter(this,groupDatas);
        // Pulling is disabled, so the list refreshes only through getGroup calls from init and
        // onActivityResult.
        pull_group.setMode(PullToRefreshBase.Mode.DISABLED);
        getGroup();

    }

    @Override
    public void addListeners() {
        iv_right_operate.setOnClickListener(this);
        pull_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(GroupingActivity.this,
                        CompileGroupActivity.class);
                // Positions here run one ahead of groupDatas indices because the pull-to-refresh
                // list places a header row first; position 1 maps to groupDatas index 0.
                bundle.putString("id",groupDatas.get(position - 1).id);
                bundle.putString("name",groupDatas.get(position - 1).name);
                intent.putExtras(bundle);
                // The editor is opened for a result so that a saved edit triggers a reload in
                // onActivityResult.
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right_operate:
                startActivityForResult(new Intent(this, NewGroupActivity.class),0);
                break;
            default:
                break;
        }
    }

    /**
     * 获取分组列表
     */
    private <T> void getGroup() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("usersId", Tools.getUserBean(this).id);
        ApiClient.getCustomApiClient(GroupBean.class).customPostMethod("xtys/service/groups/list", params, new Callback<BaseData<T>>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                // Every failure is reported as a missing network connection, whatever the actual
                // cause.
                showToast("当前无网络连接，请检查网络");
            }

            @Override
            public void success(BaseData baseData, Response response) {
                if (baseData != null && "0".equals(baseData.status)) {
                    // The list is cleared and refilled in place because groupAdapter was built
                    // around this same instance, and notifyDataSetChanged only sees the new rows
                    // if that reference is kept.
                    groupDatas.clear();
                    groupDatas.addAll(baseData.data.list);
                    // The first successful load attaches the adapter and later loads only notify
                    // it; a failed or rejected first load leaves type at 0.
                    if(type == 0) {
                        pull_group.setAdapter(groupAdapter);
                        type = 1;
                    } else if(type == 1) {
                        groupAdapter.notifyDataSetChanged();
                    }
                } else if (baseData != null) {
                    showToast(baseData.msg);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Nothing reloads on resume; a returning screen triggers a reload only through
        // onActivityResult.
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so a RESULT_OK from either the editor or the new group
        // screen reloads the list.
        if(resultCode == RESULT_OK) {
            getGroup();
        }
    }
}
