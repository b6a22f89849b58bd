package com.bm.xinteyao.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.xinteyao.App;
import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.Hero;
import com.bm.xinteyao.bean.SysUserBean;
import com.bm.xinteyao.bean.UserBean;
import com.bm.xinteyao.dialog.CustomDialog;
import com.bm.xinteyao.fragment.DoctorTalkFragment;
import com.bm.xinteyao.fragment.HealthFragment;
import com.bm.xinteyao.fragment.MainFragment;
import com.bm.xinteyao.fragment.PersonCenterFragment;
import com.bm.xinteyao.utils.Tools;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends BaseActivity implements View.OnClickListener, RongIM.UserInfoProvider {

    private RelativeLayout rlyout_main, rlayout_doctor_talk, rlayout_health,
            rlayout_person_center;
    private ImageView iv_main, iv_doctor_talk, iv_health, iv_person_center;
    private TextView tv_main, tv_doctor_talk, tv_health, tv_person_center, tv_num;
    private FragmentManager fragmentManager;
    private MainFragment mainFragment;
    private DoctorTalkFragment doctorTalkFragment;
    private HealthFragment healthFragment;
    private PersonCenterFragment personCenterFragment;
    private String isLogin = "";
    public static SysUserBean sysUserBean;
    UserBean userBean = new UserBean();
    String mToken = "";
    private UserInfo user = null;
    List<Hero> listContacts = new ArrayList<>();
    private String userHead, uuid;
    private boolean isBackPressed = false;
    public static String sex;
    public static final String ACTION_NAME = "android.intent.action.VIEW";
    private LocalBroadcastManager broadcastManager;


    @Override
    public int inflateContentView() {
        return R.layout.activity_main;
    }

    @Override
    public void findViews() {
        RongIM.getInstance().enableNewComingMessageIcon(true);
        RongIM.getInstance().enableUnreadMessageIcon(true);
        tv_num = (TextView) findViewById(R.id.tv_num);
        rlyout_main = (RelativeLayout) findViewById(R.id.rlyout_main);
        rlayout_doctor_talk = (RelativeLayout) findViewById(R.id.rlayout_doctor_talk);
        rlayout_health = (RelativeLayout) findViewById(R.id.rlayout_health);
        rlayout_person_center = (RelativeLayout) findViewById(R.id.rlayout_person_center);
        iv_main = (ImageView) findViewById(R.id.iv_main);
        iv_doctor_talk = (ImageView) findViewById(R.id.iv_doctor_talk);
        iv_health = (ImageView) findViewById(R.id.iv_health);
        iv_person_center = (ImageView) findViewById(R.id.iv_person_center);
        tv_main = (TextView) findViewById(R.id.tv_main);
        tv_doctor_talk = (TextView) findViewById(R.id.tv_doctor_talk);
        tv_health = (TextView) findViewById(R.id.tv_health);
        tv_person_center = (TextView) findViewById(R.id.tv_person_center);
    }

    @Override
    public void init() {
        userBean = Tools.getUserBean(getApplicationContext());
        if (null == userBean) {
            userBean = new UserBean();
        }
        fragmentManager = getSupportFragmentManager();
        setTabSelection(0);
        Log.e("----usersId----", userBean.toString());
        if (null != userBean.token) {
            rongLogin();
        }
        final Conversation.ConversationType[] conversationTypes = {Conversation.ConversationType.PRIVATE, Conversation.ConversationType.DISCUSSION,
                Conversation.ConversationType.GROUP, Conversation.ConversationType.SYSTEM, Conversation.ConversationType.PUBLIC_SERVICE, Conversation.ConversationType.APP_PUBLIC_SERVICE};
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                RongIM.getInstance().setOnReceiveUnreadCountChangedListener(mCountListener, conversationTypes);
            }
        }, 500);
    }

    @Override
    public void addListeners() {
        rlyout_main.setOnClickListener(this);
        rlayout_doctor_talk.setOnClickListener(this);
        rlayout_health.setOnClickListener(this);
        rlayout_person_center.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlyout_main:
                setTabSelection(0);
                setTextColor(tv_main);
                iv_main.setBackgroundResource(R.mipmap.main_unselected);
                iv_doctor_talk.setBackgroundResource(R.mipmap.doctor_talk_selected);
                iv_health.setBackgroundResource(R.mipmap.health_selected);
                iv_person_center.setBackgroundResource(R.mipmap.person_center_selected);
                rlyout_main.setBackgroundResource(R.mipmap.main_left_bg);
                rlayout_doctor_talk.setBackgroundResource(0);
                rlayout_health.setBackgroundResource(0);
                rlayout_person_center.setBackgroundResource(0);
                break;

            case R.id.rlayout_doctor_talk:
                // The other tabs require a logged-in user
                isLogin = Tools.getShareByKey(this, "isLoding");
                if (isLogin.equals("true")) {
                    setTabSelection(1);
                    setTextColor(tv_doctor_talk);
                    iv_main.setBackgroundResource(R.mipmap.main_selected);
                    iv_doctor_talk.setBackgroundResource(R.mipmap.doctor_talk_unselected);
                    iv_health.setBackgroundResource(R.mipmap.health_selected);
                    iv_person_center.setBackgroundResource(R.mipmap.person_center_selected);
                    rlayout_doctor_talk.setBackgroundResource(R.mipmap.main_right_bg);
                    rlyout_main.setBackgroundResource(0);
                    rlayout_health.setBackgroundResource(0);
                    rlayout_person_center.setBackgroundResource(0);
                    if (Tools.getShareByKey(this, "isLoding").equals("true")) {
                        getContacts();
                        RongIM.setUserInfoProvider(this, true);
                        RongIM.getInstance().setMessageAttachedUserInfo(true);
                    }
                } else {
                    startActivity(new Intent().setClass(this, LodingInActivity.class));
                    showToast("请先登录");
                }
                break;
            case R.id.rlayout_health:
                isLogin = Tools.getShareByKey(this, "isLoding");
                if (isLogin.equals("true")) {
                    setTabSelection(2);
                    setTextColor(tv_health);
                    iv_main.setBackgroundResource(R.mipmap.main_selected);
                    iv_doctor_talk.setBackgroundResource(R.mipmap.doctor_talk_selected);
                    iv_health.setBackgroundResource(R.mipmap.health_unselected);
                    iv_person_center.setBackgroundResource(R.mipmap.person_center_selected);
                    rlayout_health.setBackgroundResource(R.mipmap.main_right_bg);
                    rlyout_main.setBackgroundResource(0);
                    rlayout_doctor_talk.setBackgroundResource(0);
                    rlayout_person_center.setBackgroundResource(0);
                } else {
                    startActivity(new Intent().setClass(this, LodingInActivity.class));
                    showToast("请先登录");
                }
                break;
            case R.id.rlayout_person_center:
                isLogin = Tools.getShareByKey(this, "isLoding");
                if (isLogin.equals("true")) {
                    setTabSelection(3);
                    setTextColor(tv_person_center);
                    iv_main.setBackgroundResource(R.mipmap.main_selected);
                    iv_doctor_talk.setBackgroundResource(R.mipmap.doctor_talk_selected);
                    iv_health.setBackgroundResource(R.mipmap.health_selected);
                    iv_person_center.setBackgroundResource(R.mipmap.person_center_unselected);
                    rlayout_person_center.setBackgroundResource(R.mipmap.main_center_bg);
                    rlyout_main.setBackgroundResource(0);
                    rlayout_doctor_talk.setBackgroundResource(0);
                    rlayout_health.setBackgroundResource(0);
                } else {
                    startActivity(new Intent().setClass(this, LodingInActivity.class));
                    showToast("请先登录");
                }

                break;

        }
    }

    /**
     * Shows the fragment of the given tab, creating it on first use.
     *
     * @param index 0 main, 1 doctor talk, 2 health, 3 person center
     */
    private void setTabSelection(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                if (mainFragment == null) {
                    mainFragment = new MainFragment();
                    transaction.add(R.id.frame_layout, mainFragment);
                } else {
                    transaction.show(mainFragment);
                }
                break;
            case 1:
                if (doctorTalkFragment == null) {
                    doctorTalkFragment = new DoctorTalkFragment();
                    transaction.add(R.id.frame_layout, doctorTalkFragment);
                } else {
                    transaction.show(doctorTalkFragment);
                }
                break;
            case 2:
                if (healthFragment == null) {
                    healthFragment = new HealthFragment();
                    transaction.add(R.id.frame_layout, healthFragment);
                } else {
                    transaction.show(healthFragment);
                }
                break;
            case 3:
                if (personCenterFragment == null) {
                    personCenterFragment = new PersonCenterFragment();
                    transaction.add(R.id.frame_layout, personCenterFragment);
                } else {
                    transaction.show(personCenterFragment);
                }
                break;

        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Hides every fragment that has already been created.
     *
     * @param transaction the transaction the hides are added to
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mainFragment != null) {
            transaction.hide(mainFragment);
        }
        if (doctorTalkFragment != null) {
            transaction.hide(doctorTalkFragment);
        }
        if (healthFragment != null) {
            transaction.hide(healthFragment);
        }
        if (personCenterFragment != null) {
            transaction.hide(personCenterFragment);
        }
    }

    /**
     * Resets all tab labels to the default color and highlights the given one.
     *
     * @param tv the selected tab label
     */
    private void setTextColor(TextView tv) {
        tv_main.setTextColor(getApplicationContext().getResources().getColor(R.color.select_blue));
        tv_doctor_talk.setTextColor(getApplicationContext().getResources().getColor(R.color.select_blue));
        tv_health.setTextColor(getApplicationContext().getResources().getColor(R.color.select_blue));
        tv_person_center.setTextColor(getApplicationContext().getResources().getColor(R.color.select_blue));
        tv.setTextColor(getApplicationContext().getResources().getColor
                (R.color.white));
    }


    /**
     * Connects to RongIM with the user's token and sets up message handling.
     */
    private void rongLogin() {
        mDialogHelper.startProgressDialog();
        if (getApplicationInfo().packageName.equals(App.getCurProcessName(this))) {
            mToken = userBean.token;

            RongIM.connect(mToken, new RongIMClient.ConnectCallback() {

                @Override
                public void onTokenIncorrect() {
                    mDialogHelper.stopProgressDialog();

                }

                @Override
                public void onSuccess(String userid) {

                    mDialogHelper.stopProgressDialog();

                    RongIM.setConversationListBehaviorListener(new MyConversationListBehaviorListener());
                    RongIM.getInstance().enableUnreadMessageIcon(true);
                    RongIM.getInstance().enableNewComingMessageIcon(true);
                    RongIM.getInstance().getRongIMClient();
                    RongIMClientWrapper.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
                        @Override
                        public boolean onReceived(Message message, int i) {
                            MessageContent messageContent = message.getContent();
                            if (messageContent instanceof TextMessage) {
                                TextMessage textMessage = (TextMessage) messageContent;
                                if ("customerService".equals(textMessage.getExtra())) {
                                    uuid = message.getTargetId();
                                    getmessage();

                                } else if ("system,123456".equals(textMessage.getExtra())) {
                                    Log.e("1111", "111");
                                    RongIMClient.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, "43eebbb6-1cc0-11e6-8c7b-00163e01057f");
                                    RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.PRIVATE, "43eebbb6-1cc0-11e6-8c7b-00163e01057f");
                                    RongIM.getInstance().getRongIMClient().clearMessages(Conversation.ConversationType.PRIVATE, "43eebbb6-1cc0-11e6-8c7b-00163e01057f");
                                    Intent intent = new Intent().setClass(MainActivity.this, ConfirmSuccessActivity.class);
                                    startActivity(intent);
                                }
                            }
                            return false;
                        }
                    });
                    if (RongIM.getInstance() != null) {
                        InputProvider.ExtendProvider[] provider = {
                                new ImageInputProvider(RongContext.getInstance()),
                                new CameraInputProvider(RongContext.getInstance())
                        };
                        RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
                    }


                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    mDialogHelper.stopProgressDialog();
                }
            });
        } else {
            mDialogHelper.stopProgressDialog();
        }
    }

    /**
     * Looks up the user info of a chat participant among the loaded contacts.
     */
    @Override
    public UserInfo getUserInfo(String userId) {
        for (Hero hero : listContacts) {
            if (hero.token.equals(userId)) {
                UserInfo userInfo = new UserInfo(hero.token, hero.nickname, Uri.parse("http://www.imageserver.example/" + hero.head));
                return userInfo;
            }
        }
        Log.e("用户端", "UserId is ：" + userId);
        return null;
    }

    /**
     * Loads the contact list and appends the current user to it.
     */
    private <T> void getContacts() {
        HashMap<String, String> params = new HashMap<>();
        params.put("usersId", userBean.id);
        params.put("nickname", "");
        ApiClient.getCustomApiClient(Hero.class).customPostMethod("xtys/service/usersgroups/directory", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData baseData, Response response) {
                listContacts.clear();
                if (baseData == null
                        || !baseData.status.equals("0")
                        || baseData.data.list.size() <= 0) {
                    if (baseData != null && baseData.msg != null) {
                    }

                } else {
                    listContacts = baseData.data.list;
                    listContacts.add(new Hero(userBean.id, userBean.head, userBean.nickname, userBean.token));
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }

    /**
     * Exits only when back is pressed twice within two seconds.
     */
    @Override
    public void onBackPressed() {
        if (!isBackPressed) {
            isBackPressed = true;
            showToast("再按一次退出");
        } else {
            finish();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isBackPressed = false;
            }
        }, 2000);
    }


    /**
     * Updates the unread message badge.
     */
    public RongIM.OnReceiveUnreadCountChangedListener mCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {
        @Override
        public void onMessageIncreased(int count) {
            if (count == 0) {
                tv_num.setVisibility(View.GONE);
            } else if (count > 0 && count < 100) {
                tv_num.setVisibility(View.VISIBLE);
                tv_num.setText(count + "");

            } else {
                tv_num.setVisibility(View.VISIBLE);
                tv_num.setText("···");
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        getContacts();

    }

    private class MyConversationListBehaviorListener implements RongIM.ConversationListBehaviorListener {

        @Override
        public boolean onConversationLongClick(Context context, View view, final UIConversation uiConversation) {
            final CustomDialog dialog = new CustomDialog(context, R.style.custom_dialog_style, R.layout.custom_single_choice_dialog_layout);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();

            TextView tv_choice1 = (TextView) dialog.findViewById(R.id.tv_choice1);
            tv_choice1.setText("会话删除");
            TextView tv_choice2 = (TextView) dialog.findViewById(R.id.tv_choice2);
            tv_choice2.setText("取消");

            dialog.findViewById(R.id.rv_choice1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RongIM.getInstance().getRongIMClient().removeConversation(uiConversation.getConversationType(), uiConversation.getConversationTargetId());
                    dialog.dismiss();

                }
            });

            dialog.findViewById(R.id.rv_choice2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            return true;
        }

        @Override
        public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
            String id = uiConversation.getConversationTargetId();
            App.DoctorId=id;
            RongIM.getInstance().startPrivateChat(MainActivity.this, id, uiConversation.getUIConversationTitle());
            userHead = Tools.getShareByKey(MainActivity.this, "UserHead");
            RongIM.getInstance().refreshUserInfoCache(new UserInfo(userBean.uuid, userBean.nickname, Uri.parse("http://www.imageserver.example/" + userHead)));
            RongIM.getInstance().setCurrentUserInfo(new UserInfo(userBean.uuid, userBean.nickname, Uri.parse("http://www.imageserver.example/" + userHead)));
            return true;
        }
    }

    /**
     * Loads the customer service account and opens a private chat with it.
     */
    private <T> void getmessage() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uuid", uuid);

        ApiClient.getCustomApiClient(SysUserBean.class).customPostMethod("xtys/service/users/getSysUser", params, new Callback<BaseData<T>>() {

            @Override
            public void success(BaseData<T> tBaseData, Response response) {
                if (tBaseData != null && "0".equals(tBaseData.status)) {
                    sysUserBean = tBaseData.data.sysUser;
                    listContacts.add(new Hero(sysUserBean.id, sysUserBean.head, sysUserBean.name, sysUserBean.uuid));
                    RongIM.setUserInfoProvider(MainActivity.this, true);
                    if (RongIM.getInstance() != null) {
                        RongIM.getInstance().startPrivateChat(MainActivity.this, sysUserBean.uuid, sysUserBean.name);
                        sex = "1";
                        Intent intent = new Intent(ACTION_NAME);
                        LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);

                    }
                } else if (tBaseData != null) {
                    showToast(tBaseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }
}
