/*
 * Shows the profile of the contact whose id is App.getInstance().DoctorId, as seen from the
 * logged-in user, and offers three actions. init requests the profile with both user ids, and the
 * success callback copies the returned doctorsInfo fields into the text views and loads the
 * portrait. The clear button asks for confirmation, then deletes the private conversation through
 * RongIM keyed by App.getInstance().DoctorToken. The title-bar icon opens a popup built from the
 * two ids, so the App singleton's DoctorId and DoctorToken must be set before this screen opens.
 */
package com.bm.xinteyao.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.xinteyao.App;
import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.DoctorBean;
import com.bm.xinteyao.picasso.PicassoFactory;
import com.bm.xinteyao.utils.FastDialogUtils;
import com.bm.xinteyao.utils.Tools;
import com.bm.xinteyao.views.CustomTitleBarPopupWindow;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 描述：单个人员资料
 */
public class ContactsDataActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_send, btn_clear;
    private ImageView iv_head, iv_right;
    private TextView tv_name, tv_sex, tv_hospital, tv_offic, tv_job, tv_card, tv_group;
    private CustomTitleBarPopupWindow mPopupWindow;

    @Override
    public int inflateContentView() {
        return R.layout.activity_contacts_data;
    }

    @Override
    public void findViews() {
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_clear = (Button) findViewById(R.id.btn_clear);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        tv_offic = (TextView) findViewById(R.id.tv_offic);
        tv_job = (TextView) findViewById(R.id.tv_job);
        tv_card = (TextView) findViewById(R.id.tv_card);
        tv_group = (TextView) findViewById(R.id.tv_group);
        iv_right=(ImageView)findViewById(R.id.iv_right_operate);
    }

    @Override
    public void init() {
        setTitleText("联系人资料");
        setRightOperateIcon(R.mipmap.right_top);
        getContactsData();
    }

    @Override
    public void addListeners() {
        btn_send.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
        iv_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_send:
                // This button only closes the screen and returns to whatever opened it.
                finish();
                break;
            case R.id.btn_clear:
                // Nothing is cleared until the listener handed to the dialog runs.
                FastDialogUtils.getInstance().createCustomDialog(this, "确认清空消息记录吗？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the stored messages of the private conversation whose target id
                        // is the DoctorToken value; on success the screen closes and a toast
                        // confirms, while an error leaves the screen open.
                        RongIM.getInstance().getRongIMClient().clearMessages(Conversation.ConversationType.PRIVATE, App.getInstance().DoctorToken, new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                finish();
                                showToast("消息记录已清空");
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }
                        });
                    }
                });
                break;
            case R.id.iv_right_operate:
                // Built once on the first tap and reused, so the user and doctor ids are captured
                // at that moment and later taps only show it again.
                if (mPopupWindow == null) {
                    String userId = Tools.getUserBean(getApplicationContext()).id;
                    String doctorId = App.getInstance().DoctorId;
                    mPopupWindow = new CustomTitleBarPopupWindow(this, userId, doctorId);
                }
                mPopupWindow.showAsDropDown(customTitleBar.mIvRightOperate);
                break;
        }
    }

    private <T> void getContactsData() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The logged-in user goes in usersIdOne and the contact in usersIdTwo.
        params.put("usersIdOne", Tools.getUserBean(getApplicationContext()).id);
        params.put("usersIdTwo", App.getInstance().DoctorId);

        ApiClient.getCustomApiClient(DoctorBean.class).customPostMethod("xtys/service/usersgroups/findDoctorsInfo", params, new Callback<BaseData<T>>() {

            @Override
            public void success(BaseData baseData, Response response) {
                // Only status "0" fills the views; any other status shows the server's msg when
                // one is present.
                if (baseData != null && baseData.status.equals("0")) {

                    DoctorBean bean = baseData.data.doctorsInfo;

                    tv_name.setText(bean.nickname);
                    // Only "1" maps to male; every other value, for example "2" or "0", shows
                    // female.
                    tv_sex.setText(bean.sex.equals("1") ? "男" : "女");
                    tv_hospital.setText(bean.hname);
                    tv_offic.setText(bean.dname);
                    tv_job.setText(bean.jobTitle);
                    tv_card.setText(bean.jobCode);
                    tv_group.setText(bean.name);

                    // The stored head value is appended to a fixed image host prefix; icon_default
                    // shows while loading and again if the load fails.
                    PicassoFactory.createPicasso(getApplicationContext()).load("http://www.image-host.example/" + bean.head).placeholder(R.mipmap.icon_default).error(R.mipmap.icon_default).into(iv_head);

                } else {
                    if(baseData!=null&&baseData.msg!=null)
                    Toast.makeText(getApplicationContext(), baseData.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }

}
