/*
 * Builds a new contact group: a grid lists the chosen members, the add button opens
 * SelectContactActivity with the current members as JSON, and onActivityResult appends the
 * contacts it returns. The delete button removes checked members that allow removal. Save sends
 * the group name and the comma-joined IDs of all members to the server. On a "0" status it returns
 * RESULT_OK. The selection map comes from the adapter in init, so init must run before any
 * listener fires.
 */
package com.bm.xinteyao.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
 * 新建分组界面
 * 
 */
public class NewGroupActivity extends BaseActivity implements View.OnClickListener{

	private ImageView im_add_cintact;//添加联系人
	private ImageView im_delete;// 删除选中成员按钮
	private TextView mEdit;//保存按钮
	private EditText et_group_name;//分组名称
	private ImageView im_xx;//清除编辑框按钮
	private CompileGroupAdapter adpAdapter = null;
	/**
	 * Checked state keyed by grid position, taken from the adapter in init; the delete and add
	 * handlers read it.
	 */
	private Map<Integer, Boolean> map;
	private GridView mGridView;
	/**
	 * Item count captured at the start of a delete pass, before any removal changes it.
	 */
	private int count;
	private List<DemoBean> demoDatas;// 数据对象，javabean
	
	@Override
	public int inflateContentView() {
		return R.layout.activity_new_group;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void findViews() {
		mEdit = (TextView) findViewById(R.id.tv_right_operate);
		im_add_cintact = (ImageView) findViewById(R.id.im_add_cintact);
		et_group_name = (EditText) findViewById(R.id.et_group_name);
		im_xx = (ImageView) findViewById(R.id.im_xx);
		im_delete = (ImageView) findViewById(R.id.im_delete);
		mGridView = (GridView) findViewById(R.id.grid);
		
	}

	@Override
	public void init() {
		setTitleText("新建分组");
		setRightOperateText("保存");
		demoDatas = new ArrayList<DemoBean>();
		adpAdapter = new CompileGroupAdapter(this, demoDatas);
		mGridView.setAdapter(adpAdapter);
		map = adpAdapter.getCheckMap();
	}
	
	List<Hero> heroDatas = new ArrayList<Hero>();
	/**
	 * Members sent to the contact picker; cleared and refilled each time the picker is opened.
	 */
	private List<DemoBean> useIdlist = new ArrayList<DemoBean>();
	/**
	 * Member IDs for the save request, rebuilt from every member on each save.
	 */
	private List<String> usersIdList = new ArrayList<String>();

	@Override
	public void addListeners() {
		mEdit.setOnClickListener(this);
		im_add_cintact.setOnClickListener(this);
		im_xx.setOnClickListener(this);
		im_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loop runs over the original positions, because the check map is keyed by
				// them.
				count = adpAdapter.getCount();
				for (int i = 0; i < count; i++) {
					// Shifts the original index down by the number of items already removed in
					// this pass, so it points at the same item in the shrunken adapter. With 4
					// items and 1 and 2 checked, i=1 removes position 1, then i=2 gives 2-(4-3)=1.
					int position = i - (count - adpAdapter.getCount());

					if (map.get(i) != null && map.get(i)) {
						// 取出当前Item，判断可否被移除
						// 可被移除就移除，不可以被移除则取消选中
						DemoBean demoBean = (DemoBean) adpAdapter
								.getItem(position);
						if (demoBean.isCanRemove()) {
							adpAdapter.getCheckMap().remove(i);
							adpAdapter.remove(position);
						} else {
							// A checked member that cannot be removed stays in the grid and is
							// only unchecked.
							map.put(i, false);
						}
					}
				}
				adpAdapter.notifyDataSetChanged();
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					final int position, long id) {
				// 通过tag获取ViewHolder对象
				CompileGroupAdapter.ViewHolder holder = null;
				// A cell click only flips the holder's CheckBox; the member list itself is not
				// changed here.
				if (v.getTag() instanceof CompileGroupAdapter.ViewHolder) {
					holder = (CompileGroupAdapter.ViewHolder) v.getTag();
					holder.cbCheck.toggle();// 单击时改变CheckBox的选中状态
				
				}
			}
		});
		
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_xx:
			et_group_name.setText("");
			break;

		case R.id.im_add_cintact:
				//跳到选择联系人界面
				useIdlist.clear();
				// Every key in the check map is sent, whether its value is true or false.
				Set<Integer> set = map.keySet();
				for (Iterator<Integer> iter = set.iterator(); iter.hasNext();) {
					int key = iter.next();
					useIdlist.add(demoDatas.get(key));
				}
				// The current members go as JSON under "jsonMember" with type "0". Request code 0
				// is the case onActivityResult handles.
				String json = new Gson().toJson(useIdlist);
				//打开
				Intent i = new Intent(this, SelectContactActivity.class);
				//key：后面Activity根据key获取Value
				i.putExtra("type", "0");
				Bundle bundle = new Bundle();
				bundle.putString("jsonMember", json);
				i.putExtras(bundle);
				startActivityForResult(i, 0);
			break;
			
		case R.id.tv_right_operate:
			//创建分组
			usersIdList = new ArrayList<String>();
			// Takes every member in the grid, checked or not.
			for (int key = 0; key < demoDatas.size(); key++) {
				 usersIdList.add(demoDatas.get(key).usersId);
			}
			if (Tools.isNull(et_group_name.getText().toString())) {
				showToast("请输入组名");
			} else {
				getNewContact();
			}

			break;
		}
	}

	/**
	 * Posts the owner's user ID, the name and the member ID list; a failure is ignored, and the
	 * screen stays open unless the status is "0".
	 */
	private <T>void getNewContact() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("usersId", Tools.getUserBean(this).id);
		params.put("name", et_group_name.getText().toString());// 分组名称
		params.put("usersIdList", getStrFromList(usersIdList));// 分组成员列表
		ApiClient.getCustomApiClient(null).customPostMethod(
				"xtys/service/groups/add", params, new retrofit.Callback<BaseData<T>>() {
					@Override
					public void failure(RetrofitError error) {
					}

					@Override
					public void success(BaseData bd, Response response) {
						if (bd != null && bd.status.equals("0")) {
							setResult(RESULT_OK);
							finish();
						} else if (bd != null && bd.msg != null) {
						}
					}
				});
	}

	/**
	 * Joins the items' string forms with commas, e.g. ["a","b"] gives "a,b". A null or empty list
	 * gives "".
	 */
	private String getStrFromList(List list) {
		String s = "";
		if (null == list || list.size() < 1) {
			return s;
		}
		for (int i = 0; i < list.size(); i++) {
			s = s + list.get(i) + ",";
		}
		// Drops the comma added after the last item.
		s = s.substring(0, s.length()-1);
		return s;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data, such as when the picker is left with no data, changes nothing.
		if (data != null) {
			switch (requestCode) {
			// 从选择联系人界面返回
			case 0:
				// 返回的json里是选中联系人的Hero列表，需要解析
				String list = data.getStringExtra("json");
				Type type = new TypeToken<ArrayList<Hero>>() {
				}.getType();
				ArrayList<Hero> heros = new Gson().fromJson(list, type);
				for (int i = 0; i < heros.size(); i++) {
					// 将新选中的联系人加到分组成员Gridview中
					demoDatas.add(new DemoBean(heros.get(i).head,
							heros.get(i).nickname, heros.get(i).token,
							heros.get(i).usersId));
					// Refreshes the grid after each appended contact.
					adpAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	}
}
