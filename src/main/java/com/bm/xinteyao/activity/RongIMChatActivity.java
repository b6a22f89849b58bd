/*
 * Shows a private RongIM conversation for the target and title read from the intent's data URI. It
 * records the target as App.DoctorToken and adds the conversation fragment to the layout. The
 * right icon opens the contact's details, and a static field points at the live instance while it
 * exists.
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bm.xinteyao.App;
import com.bm.xinteyao.R;

import io.rong.imkit.fragment.ConversationFragment;

/**
 * 私聊界面（由RongIM.startPrivateChat打开，intent数据为rong://包名/conversation/private?targetId=&title=）
 */
public class RongIMChatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in findViews and cleared on destroy, so other code can reach the open chat screen or see
     * null.
     */
    public static RongIMChatActivity instance;

    @Override
    public int inflateContentView() {
        return R.layout.activity_rongim_chat;
    }

    @Override
    public void findViews() {
        instance = this;
    }

    @Override
    public void init() {
        Uri data = getIntent().getData();
        // The intent must carry data, or getQueryParameter is called on null.
        setTitleText(data.getQueryParameter("title"));
        setRightOperateIcon(R.mipmap.icon_default);
        // Stores the chat target's RongIM id for other screens to read.
        App.DoctorToken = data.getQueryParameter("targetId");
        getSupportFragmentManager().beginTransaction().add(R.id.conversation, new ConversationFragment()).commit();
    }

    @Override
    public void addListeners() {
        customTitleBar.mIvRightOperate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right_operate:// 联系人资料
                startActivity(new Intent(this, ContactsDataActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Only clears the field if it still points at this activity, so an older screen closing
        // does not clear a newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
