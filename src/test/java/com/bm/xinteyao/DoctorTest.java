package com.bm.xinteyao;

import static com.bm.xinteyao.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.xinteyao.activity.CaptureActivity;
import com.bm.xinteyao.activity.CompileGroupActivity;
import com.bm.xinteyao.activity.ConfirmSuccessActivity;
import com.bm.xinteyao.activity.ContactsDataActivity;
import com.bm.xinteyao.activity.GroupingActivity;
import com.bm.xinteyao.activity.MainActivity;
import com.bm.xinteyao.activity.NewContactActivity;
import com.bm.xinteyao.activity.NewGroupActivity;
import com.bm.xinteyao.activity.RongIMChatActivity;
import com.bm.xinteyao.activity.SearchContactActivity;
import com.bm.xinteyao.activity.SelectContactActivity;
import com.bm.xinteyao.utils.FastIndexBar;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import shop.ShopServer;

/** Doctor talk tab (address book, conversations), MainActivity's chat events, chat, contact profile, search, new
 * friends and groups. Seed (seed/doctor.json): user 1's contacts 张明 (201, group 家庭医生), 李芳 (202), 陈静 (204);
 * 王强 (203) asked to be a friend. */
@RunWith(RobolectricTestRunner.class)
public class DoctorTest {
    private ShopServer shop;

    @Before
    public void setUp() {
        shop = TestSupport.startShop();
        TestSupport.logIn(shop, "1");
    }

    @After
    public void tearDown() {
        shop.stop();
    }

    @Test
    public void addressBookIsSortedByLetterAndOpensTheChat() {
        MainActivity main = openDoctorTab();
        main.findViewById(R.id.tv_talk_book).performClick();
        ListView book = (ListView) main.findViewById(R.id.lv_book);
        List<View> rows = rows(book, R.id.item_name, 3);
        assertEquals("陈静", text(rows.get(0), R.id.item_name));
        assertEquals("李芳", text(rows.get(1), R.id.item_name));
        assertEquals("张明", text(rows.get(2), R.id.item_name));
        assertEquals("Z", text(rows.get(2), R.id.item_letter));

        touchLetter((FastIndexBar) main.findViewById(R.id.fib), 'Z');
        assertEquals("Z", text(main.findViewById(R.id.big_tv)));
        assertEquals(2, book.getSelectedItemPosition());

        book.performItemClick(rows.get(2), 2, 2);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals("token201", chat.getData().getQueryParameter("targetId"));
        assertEquals("张明", chat.getData().getQueryParameter("title"));
        assertEquals("201", App.DoctorId);
        assertEquals("token201", App.DoctorToken);

        int[] entries = {R.id.tv_search, R.id.tv_new_contact, R.id.tv_group, R.id.tv_scan};
        Class<?>[] screens = {SearchContactActivity.class, NewContactActivity.class, GroupingActivity.class,
                CaptureActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        main.findViewById(R.id.tv_scan).performClick();
        assertEquals("2", shadowOf(main).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    public void conversationListBadgeOpensAndDeletes() {
        MainActivity main = openDoctorTab();
        assertEquals("token1", RongIM.getInstance().getCurrentUserId());
        receive("token201", "张医生的回复", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TextView badge = (TextView) main.findViewById(R.id.tv_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", text(badge));

        ListView conversations = findList(main.findViewById(R.id.fl_conversation));
        List<View> rows = rows(conversations, android.R.id.text1, 1);
        assertEquals("张明 (1)", text(rows.get(0), android.R.id.text1));
        conversations.performItemClick(rows.get(0), 0, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals("token201", chat.getData().getQueryParameter("targetId"));
        assertEquals("张明", chat.getData().getQueryParameter("title"));

        conversations.getOnItemLongClickListener().onItemLongClick(conversations, rows.get(0), 0, 0);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("会话删除", text(dialog.findViewById(R.id.tv_choice1)));
        dialog.findViewById(R.id.rv_choice1).performClick();
        assertTrue(RongIM.getInstance().getRongIMClient().getConversationList().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void customerServiceAndPaymentNoticesOpenTheirScreens() {
        MainActivity main = openDoctorTab();
        receive("kefu501", "您好，有什么可以帮您？", "customerService");
        waitUntil("the customer service chat", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals("kefu501", chat.getData().getQueryParameter("targetId"));
        assertEquals("在线客服", chat.getData().getQueryParameter("title"));
        assertEquals("1", MainActivity.sex);
        assertEquals("在线客服", RongIM.getInstance().getUserInfo("kefu501").getName());

        receive("43eebbb6-1cc0-11e6-8c7b-00163e01057f", "支付成功", "system,123456");
        assertEquals(ConfirmSuccessActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(RongIM.getInstance().getRongIMClient().getConversation(Conversation.ConversationType.PRIVATE,
                "43eebbb6-1cc0-11e6-8c7b-00163e01057f"));
    }

    @Test
    public void chatOpensTheContactProfileWhichClearsAndDeletes() {
        App.DoctorId = "201";
        ActivityController<RongIMChatActivity> chat = Robolectric.buildActivity(RongIMChatActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.bm.xinteyao/conversation/private?targetId=token201&title=张明")))
                .setup();
        assertEquals("张明", text(chat.get().customTitleBar.mTvTitle));
        EditText input = (EditText) findView(chat.get().findViewById(R.id.conversation), EditText.class);
        input.setText("医生您好");
        ViewGroup bar = (ViewGroup) input.getParent();
        bar.getChildAt(1).performClick();
        assertEquals(1, conversation("token201").getMessages().size());

        ContactsDataActivity profile = openProfile(chat.get());
        assertEquals("男", text(profile.findViewById(R.id.tv_sex)));
        assertEquals("市第一人民医院", text(profile.findViewById(R.id.tv_hospital)));
        assertEquals("心内科", text(profile.findViewById(R.id.tv_offic)));
        assertEquals("主任医师", text(profile.findViewById(R.id.tv_job)));
        assertEquals("家庭医生", text(profile.findViewById(R.id.tv_group)));
        profile.findViewById(R.id.btn_clear).performClick();
        assertEquals("确认清空消息记录吗？", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        waitUntil("the messages cleared", profile::isFinishing);
        assertEquals("消息记录已清空", ShadowToast.getTextOfLatestToast());
        assertTrue(conversation("token201").getMessages().isEmpty());

        profile = openProfile(chat.get());
        profile.findViewById(R.id.iv_right_operate).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.li_del_contact).performClick();
        assertTrue(profile.isFinishing());
        waitUntil("the chat closed", () -> chat.get().isFinishing());
        assertNull(conversation("token201"));
        assertNull(shop.find("usersgroups", "usersIdTwo", "201"));
    }

    @Test
    public void searchContactsAndOpenTheChat() {
        SearchContactActivity search = Robolectric.buildActivity(SearchContactActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.pull_contact_search)).getRefreshableView();
        ((EditText) search.findViewById(R.id.et_key_search)).setText("王");
        search.findViewById(R.id.iv_right_operate).performClick();
        waitUntil("no contact found", () -> search.findViewById(R.id.li_not_contact).getVisibility() == View.VISIBLE);

        ((EditText) search.findViewById(R.id.et_key_search)).setText("李");
        search.findViewById(R.id.iv_right_operate).performClick();
        List<View> rows = rows(list, R.id.tv_name, 1);
        assertEquals("李芳", text(rows.get(0), R.id.tv_name));
        assertEquals(View.GONE, search.findViewById(R.id.li_not_contact).getVisibility());
        list.performItemClick(rows.get(0), 1, 1);
        assertEquals("token202", shadowOf(search).getNextStartedActivity().getData().getQueryParameter("targetId"));
        assertEquals("202", App.DoctorId);
    }

    @Test
    public void newContactsListTheFriendRequests() {
        NewContactActivity activity = Robolectric.buildActivity(NewContactActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_new_contact)).getRefreshableView();
        assertEquals("王强", text(rows(list, R.id.tv_name, 1).get(0), R.id.tv_name));
    }

    @Test
    public void groupListOpensTheGroupAndNewGroup() {
        GroupingActivity groups = Robolectric.buildActivity(GroupingActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) groups.findViewById(R.id.pull_group)).getRefreshableView();
        View row = rows(list, R.id.tv_name, 1).get(0);
        assertEquals("家庭医生", text(row, R.id.tv_name));
        assertEquals("(1)", text(row, R.id.tv_count));
        list.performItemClick(row, 1, 1);
        Intent edit = shadowOf(groups).getNextStartedActivity();
        assertEquals(CompileGroupActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("301", edit.getStringExtra("id"));
        groups.findViewById(R.id.iv_right_operate).performClick();
        assertEquals(NewGroupActivity.class.getName(), shadowOf(groups).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newGroupWithPickedMembersLessTheRemovedOne() {
        NewGroupActivity group = Robolectric.buildActivity(NewGroupActivity.class).setup().get();
        group.findViewById(R.id.tv_right_operate).performClick();
        assertEquals("请输入组名", ShadowToast.getTextOfLatestToast());

        assertTrue(pick(group, 3, "陈静").isFinishing());
        assertEquals(Arrays.asList("李芳", "张明"), names(pick(group, 2, "李芳")));
        GridView grid = (GridView) group.findViewById(R.id.grid);
        View chen = rows(grid, R.id.tv_name, 2).get(0);
        grid.performItemClick(chen, 0, 0);
        group.findViewById(R.id.im_delete).performClick();
        assertEquals("李芳", text(rows(grid, R.id.tv_name, 1).get(0), R.id.tv_name));
        assertEquals(Arrays.asList("陈静", "张明"), names(pick(group, 2, "张明")));
        ((EditText) group.findViewById(R.id.et_group_name)).setText("常用医生");
        group.findViewById(R.id.tv_right_operate).performClick();
        waitUntil("the group saved", group::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(group).getResultCode());
        JsonObject saved = shop.find("groups", "name", "常用医生");
        assertEquals(Arrays.asList("201", "202"), members(saved.get("id").getAsString()));
    }

    @Test
    public void selectContactsNeedsATickAndJumpsByLetter() {
        SelectContactActivity select = Robolectric.buildActivity(SelectContactActivity.class,
                new Intent().putExtra("type", "1").putExtra("jsonMember", "[]")).setup().get();
        ListView list = (ListView) select.findViewById(R.id.list_contact);
        rows(list, R.id.tv_name, 3);
        select.findViewById(R.id.tv_right_operate).performClick();
        assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());
        assertTrue(!select.isFinishing());
        touchLetter((FastIndexBar) select.findViewById(R.id.fib), 'Z');
        assertEquals("Z", text(select.findViewById(R.id.big_tv)));
        assertEquals(2, list.getSelectedItemPosition());
    }

    @Test
    public void editAndDeleteAGroup() {
        Intent open = new Intent().putExtra("id", "301").putExtra("name", "家庭医生");
        CompileGroupActivity edit = Robolectric.buildActivity(CompileGroupActivity.class, open).setup().get();
        GridView grid = (GridView) edit.findViewById(R.id.grid);
        assertEquals("张明", text(rows(grid, R.id.tv_name, 1).get(0), R.id.tv_name));
        SelectContactActivity select = pick(edit, 2, "李芳");
        assertEquals(100, shadowOf(select).getResultCode());
        rows(grid, R.id.tv_name, 2);
        ((EditText) edit.findViewById(R.id.et_group_name)).setText("家人");
        edit.findViewById(R.id.tv_right_operate).performClick();
        waitUntil("the group saved", edit::isFinishing);
        assertEquals("家人", shop.find("groups", "id", "301").get("name").getAsString());
        assertEquals(Arrays.asList("201", "202"), members("301"));

        CompileGroupActivity delete = Robolectric.buildActivity(CompileGroupActivity.class, open).setup().get();
        delete.findViewById(R.id.bu_delete_group).performClick();
        waitUntil("the group deleted", delete::isFinishing);
        assertNull(shop.find("groups", "id", "301"));
        assertTrue(members("301").isEmpty());
    }

    /** Opens the member picker from a group screen, ticks the named contacts, confirms and hands the result back. */
    private SelectContactActivity pick(Activity group, int offered, String... names) {
        group.findViewById(R.id.im_add_cintact).performClick();
        Intent request = shadowOf(group).getNextStartedActivity();
        SelectContactActivity select = Robolectric.buildActivity(SelectContactActivity.class, request).setup().get();
        ListView list = (ListView) select.findViewById(R.id.list_contact);
        rows(list, R.id.tv_name, offered);
        for (View row : rowsNow(list, R.id.tv_name)) {
            if (Arrays.asList(names).contains(text(row, R.id.tv_name))) {
                list.performItemClick(row, list.indexOfChild(row), 0);
            }
        }
        select.findViewById(R.id.tv_right_operate).performClick();
        shadowOf(group).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        return select;
    }

    private static List<String> names(SelectContactActivity select) {
        List<String> names = new ArrayList<>();
        for (View row : rowsNow((ListView) select.findViewById(R.id.list_contact), R.id.tv_name)) {
            names.add(text(row, R.id.tv_name));
        }
        return names;
    }

    private List<String> members(String groupId) {
        List<String> ids = new ArrayList<>();
        for (JsonObject row : shop.where("usersgroups", "groupsId", groupId)) {
            ids.add(row.get("usersIdTwo").getAsString());
        }
        Collections.sort(ids);
        return ids;
    }

    private static ContactsDataActivity openProfile(RongIMChatActivity chat) {
        chat.customTitleBar.mIvRightOperate.performClick();
        ContactsDataActivity profile = Robolectric.buildActivity(ContactsDataActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        waitUntil("the profile", () -> text(profile.findViewById(R.id.tv_name)).equals("张明"));
        return profile;
    }

    private static Conversation conversation(String targetId) {
        return RongIM.getInstance().getRongIMClient().getConversation(Conversation.ConversationType.PRIVATE, targetId);
    }

    static View findView(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** MainActivity of the logged-in user, IM connected, on the doctor tab. */
    private MainActivity openDoctorTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rlayout_doctor_talk).performClick();
        waitUntil("the doctor tab", () -> main.findViewById(R.id.fl_conversation) != null
                && findList(main.findViewById(R.id.fl_conversation)) != null);
        return main;
    }

    private static void receive(String from, String text, String extra) {
        TextMessage content = TextMessage.obtain(text);
        content.setExtra(extra);
        Message message = Message.obtain(from, Conversation.ConversationType.PRIVATE, content);
        message.setSenderUserId(from);
        RongIMClientWrapper.receive(message);
    }

    static void touchLetter(FastIndexBar bar, char letter) {
        float y = (new String(FastIndexBar.LETTERS).indexOf(letter) + 0.5f) * bar.getHeight() / FastIndexBar.LETTERS.length;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
    }

    static ListView findList(View view) {
        return (ListView) findView(view, ListView.class);
    }

    /** The list's rows that hold the view id, once there are count of them. */
    static List<View> rows(AbsListView list, int id, int count) {
        waitUntil(count + " rows", () -> rowsNow(list, id).size() == count);
        return rowsNow(list, id);
    }

    private static List<View> rowsNow(AbsListView list, int id) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
