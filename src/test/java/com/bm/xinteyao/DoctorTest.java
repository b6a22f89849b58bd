/*
 * Tests the doctor-facing social features through Robolectric: the address book and conversation
 * list on MainActivity's doctor tab, incoming IM messages, the chat screen with its contact
 * profile, contact search, friend requests, and group creation, editing and deletion. Each test
 * opens screens with helpers inherited from TestSupport.LoggedIn, drives them with clicks, then
 * checks both the views and the rows kept by the `shop` backend stub. Incoming messages are
 * injected through RongIMClientWrapper.receive, and what MainActivity does with them depends on
 * the message's extra. Several steps depend on App statics such as DoctorId and DoctorToken, which
 * clicks set and later screens read, so the order of steps inside a test matters.
 */
package com.bm.xinteyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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

/** Doctor talk tab (address book, conversations), MainActivity's chat events, chat, contact profile, search, new
 * friends and groups. Seed (seed/doctor.json): user 1's contacts 张明 (201, group 家庭医生), 李芳 (202), 陈静 (204);
 * 王强 (203) asked to be a friend. */
public class DoctorTest extends TestSupport.LoggedIn {

    @Test
    public void addressBookIsSortedByLetterAndOpensTheChat() {
        MainActivity main = openDoctorTab();
        main.findViewById(R.id.tv_talk_book).performClick();
        ListView book = main.findViewById(R.id.lv_book);
        // Rows come out ordered by the initial letter of each name, so the third row is the one
        // headed by the letter Z.
        List<View> rows = rows(book, R.id.item_name, 3);
        assertEquals(Arrays.asList("陈静", "李芳", "张明"), names(book, R.id.item_name));
        assertEquals("Z", text(rows.get(2), R.id.item_letter));

        // Touching Z on the index bar shows the letter in the large overlay and selects the first
        // row under Z, which is position 2.
        touchLetter(main.findViewById(R.id.fib), 'Z');
        assertEquals("Z", text(main, R.id.big_tv));
        assertEquals(2, book.getSelectedItemPosition());

        // Opening a chat from the book passes the contact's IM token as targetId and its name as
        // title. It also leaves the contact's id and token in App.DoctorId and App.DoctorToken.
        book.performItemClick(rows.get(2), 2, 2);
        Uri chat = shadowOf(main).getNextStartedActivity().getData();
        assertEquals("token201/张明", chat.getQueryParameter("targetId") + "/" + chat.getQueryParameter("title"));
        assertEquals("201/token201", App.DoctorId + "/" + App.DoctorToken);

        // Each entry is clicked in turn and must start the screen at the same index. Only the last
        // intent, the scan screen's, is kept so its "type" extra can be checked.
        int[] entries = {R.id.tv_search, R.id.tv_new_contact, R.id.tv_group, R.id.tv_scan};
        Class<?>[] screens = {SearchContactActivity.class, NewContactActivity.class, GroupingActivity.class, CaptureActivity.class};
        Intent opened = null;
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            opened = started(screens[i]);
        }
        assertEquals("2", opened.getStringExtra("type"));
    }

    @Test
    public void conversationListBadgeOpensAndDeletes() {
        MainActivity main = openDoctorTab();
        // The logged-in user is connected to IM under its token, which follows the same tokenN
        // pattern as the contacts' IM ids.
        assertEquals("token1", RongIM.getInstance().getCurrentUserId());
        receive("token201", "张医生的回复", null);
        // Advancing the main looper clock by 600 ms lets delayed main-thread work run before the
        // unread badge is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TextView badge = main.findViewById(R.id.tv_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", text(badge));

        // The conversation list is taken as the first ListView found anywhere under the
        // conversation container.
        ListView conversations = all(main.findViewById(R.id.fl_conversation), ListView.class).get(0);
        View row = rows(conversations, android.R.id.text1, 1).get(0);
        // One unread message shows as the contact's name followed by the count in parentheses.
        assertEquals("张明 (1)", text(row, android.R.id.text1));
        conversations.performItemClick(row, 0, 0);
        Uri chat = shadowOf(main).getNextStartedActivity().getData();
        assertEquals("token201/张明", chat.getQueryParameter("targetId") + "/" + chat.getQueryParameter("title"));

        // The long-click listener is called directly with the row at position 0. The choice dialog
        // it opens offers deletion as its first option.
        conversations.getOnItemLongClickListener().onItemLongClick(conversations, row, 0, 0);
        assertEquals("会话删除", text(dialog().findViewById(R.id.tv_choice1)));
        dialog().findViewById(R.id.rv_choice1).performClick();
        // The conversation leaves the IM client as soon as the choice is clicked. The badge is
        // hidden only after the looper has idled.
        assertTrue(RongIM.getInstance().getRongIMClient().getConversationList().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void customerServiceAndPaymentNoticesOpenTheirScreens() {
        MainActivity main = openDoctorTab();
        // An extra of "customerService" makes MainActivity open the chat without any tap, so the
        // test waits for a started activity instead of clicking.
        receive("kefu501", "您好，有什么可以帮您？", "customerService");
        waitUntil("the customer service chat", () -> shadowOf(main).peekNextStartedActivity() != null);
        Uri chat = shadowOf(main).getNextStartedActivity().getData();
        assertEquals("kefu501/在线客服", chat.getQueryParameter("targetId") + "/" + chat.getQueryParameter("title"));
        // The same path leaves MainActivity.sex at "1" and registers a display name for the sender
        // with the IM kit.
        assertEquals("1", MainActivity.sex);
        assertEquals("在线客服", RongIM.getInstance().getUserInfo("kefu501").getName());

        // An extra of the form "system,<number>" opens the payment confirmation screen and creates
        // no private conversation for that sender.
        receive("43eebbb6-1cc0-11e6-8c7b-00163e01057f", "支付成功", "system,123456");
        started(ConfirmSuccessActivity.class);
        assertNull(conversation("43eebbb6-1cc0-11e6-8c7b-00163e01057f"));
    }

    @Test
    public void chatOpensTheContactProfileWhichClearsAndDeletes() {
        // The controller is kept, not just the activity, so the test can later poll chat.get() for
        // finishing after the contact is deleted.
        ActivityController<RongIMChatActivity> chat = Robolectric.buildActivity(RongIMChatActivity.class, chatWith201()).setup();
        assertEquals("张明", text(chat.get().customTitleBar.mTvTitle));
        EditText input = all(chat.get().findViewById(R.id.conversation), EditText.class).get(0);
        input.setText("医生您好");
        ((ViewGroup) input.getParent()).getChildAt(1).performClick();
        assertEquals(1, conversation("token201").getMessages().size());

        ContactsDataActivity profile = openProfile(chat.get());
        // The five profile fields are joined with "/" so one assertion checks them all: sex,
        // hospital, department, title and group.
        assertEquals("男/市第一人民医院/心内科/主任医师/家庭医生", text(profile, R.id.tv_sex) + "/" + text(profile, R.id.tv_hospital)
                + "/" + text(profile, R.id.tv_offic) + "/" + text(profile, R.id.tv_job) + "/" + text(profile, R.id.tv_group));
        // Clearing asks for confirmation, then finishes the profile with a toast. The messages are
        // emptied, but the conversation itself stays until the contact is deleted below.
        profile.findViewById(R.id.btn_clear).performClick();
        confirm("确认清空消息记录吗？");
        waitUntil("the messages cleared", profile::isFinishing);
        assertEquals("消息记录已清空", toast());
        assertTrue(conversation("token201").getMessages().isEmpty());

        // The first profile has finished, so a second one is opened from the same chat.
        ContactsDataActivity again = openProfile(chat.get());
        again.findViewById(R.id.iv_right_operate).performClick();
        popup().findViewById(R.id.li_del_contact).performClick();
        // Deleting finishes the profile at once, while the chat closes asynchronously. Afterwards
        // both the IM conversation and the backend's contact row for 201 are gone.
        assertTrue(again.isFinishing());
        waitUntil("the chat closed", () -> chat.get().isFinishing());
        assertNull(conversation("token201"));
        assertNull(shop.find("usersgroups", "usersIdTwo", "201"));
    }

    @Test
    public void aContactDeleteThatFailsSaysSoAndKeepsTheChat() {
        // With no handler on the delete path the request fails. The app shows its no-network
        // toast, leaves the chat open and keeps the contact row.
        shop.on("usersgroups/delete", null);
        RongIMChatActivity chat = open(RongIMChatActivity.class, chatWith201());
        openProfile(chat).findViewById(R.id.iv_right_operate).performClick();
        popup().findViewById(R.id.li_del_contact).performClick();
        waitToast("当前无网络连接，请检查网络");
        assertFalse(chat.isFinishing());
        assertNotNull(shop.find("usersgroups", "usersIdTwo", "201"));
    }

    @Test
    public void searchContactsAndOpenTheChat() {
        SearchContactActivity search = open(SearchContactActivity.class);
        ListView list = refreshable(search.findViewById(R.id.pull_contact_search));
        // The first key matches no contact, so the empty view shows. The second matches exactly
        // one row and hides it again.
        fill(search, R.id.et_key_search, "王");
        search.findViewById(R.id.iv_right_operate).performClick();
        waitUntil("no contact found", () -> search.findViewById(R.id.li_not_contact).getVisibility() == View.VISIBLE);

        fill(search, R.id.et_key_search, "李");
        search.findViewById(R.id.iv_right_operate).performClick();
        View row = rows(list, R.id.tv_name, 1).get(0);
        assertEquals("李芳", text(row, R.id.tv_name));
        assertEquals(View.GONE, search.findViewById(R.id.li_not_contact).getVisibility());
        // Pull-to-refresh lists in these tests take position 1 for their first row, while plain
        // lists and grids take 0.
        list.performItemClick(row, 1, 1);
        assertEquals("token202", shadowOf(search).getNextStartedActivity().getData().getQueryParameter("targetId"));
        // Opening a chat from the search results also stores the contact's id in App.DoctorId.
        assertEquals("202", App.DoctorId);
    }

    @Test
    public void newContactsListTheFriendRequests() {
        NewContactActivity activity = open(NewContactActivity.class);
        ListView list = refreshable(activity.findViewById(R.id.pull_new_contact));
        assertEquals("王强", text(rows(list, R.id.tv_name, 1).get(0), R.id.tv_name));
        // Ten more pending requests make eleven in all. The pull-down reloads a first page of ten,
        // and the pull-up appends the eleventh, which is from contact 202.
        for (int i = 0; i < 10; i++) {
            add("friendsmessage", "usersIdOne", "202", "usersIdTwo", "1", "state", "0");
        }
        PullToRefreshListView pull = activity.findViewById(R.id.pull_new_contact);
        // The refreshing state is set before the callback is called directly. The assertion after
        // the reload shows the screen ends the refreshing state itself.
        pull.setRefreshing(false);
        activity.onPullDownToRefresh(pull);
        items(list, 10);
        assertFalse(pull.isRefreshing());
        activity.onPullUpToRefresh(pull);
        assertEquals("李芳", text(items(list, 11).get(10), R.id.tv_name));
    }

    @Test
    public void groupListOpensTheGroupAndNewGroup() {
        GroupingActivity groups = open(GroupingActivity.class);
        ListView list = refreshable(groups.findViewById(R.id.pull_group));
        View row = rows(list, R.id.tv_name, 1).get(0);
        assertEquals("家庭医生", text(row, R.id.tv_name));
        // The count in parentheses is the group's number of members, one in the seed.
        assertEquals("(1)", text(row, R.id.tv_count));
        list.performItemClick(row, 1, 1);
        // The group's id, 301, reaches the edit screen as the "id" extra.
        assertEquals("301", started(CompileGroupActivity.class).getStringExtra("id"));
        groups.findViewById(R.id.iv_right_operate).performClick();
        started(NewGroupActivity.class);
    }

    @Test
    public void newGroupWithPickedMembersLessTheRemovedOne() {
        NewGroupActivity group = open(NewGroupActivity.class);
        // Saving without a group name only toasts; the screen stays open.
        group.findViewById(R.id.tv_right_operate).performClick();
        assertEquals("请输入组名", toast());

        // The first pick offers all three contacts, and confirming finishes the picker. The second
        // pick offers two, because contacts already in the grid are left out.
        assertTrue(pick(group, 3, "陈静").isFinishing());
        assertEquals(Arrays.asList("李芳", "张明"), names(pick(group, 2, "李芳").findViewById(R.id.list_contact), R.id.tv_name));
        GridView grid = group.findViewById(R.id.grid);
        // Selecting the first grid member and then the delete icon removes it, leaving only the
        // contact picked second.
        grid.performItemClick(rows(grid, R.id.tv_name, 2).get(0), 0, 0);
        group.findViewById(R.id.im_delete).performClick();
        assertEquals("李芳", text(rows(grid, R.id.tv_name, 1).get(0), R.id.tv_name));
        // The removed contact is offered again, alongside the one not yet picked.
        assertEquals(Arrays.asList("陈静", "张明"), names(pick(group, 2, "张明").findViewById(R.id.list_contact), R.id.tv_name));
        fill(group, R.id.et_group_name, "常用医生");
        group.findViewById(R.id.tv_right_operate).performClick();
        waitUntil("the group saved", group::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(group).getResultCode());
        // The saved group is found by name, and its membership rows hold exactly contacts 201 and
        // 202.
        assertEquals(Arrays.asList("201", "202"), members(field(shop.find("groups", "name", "常用医生"), "id")));
    }

    @Test
    public void selectContactsNeedsATickAndJumpsByLetter() {
        SelectContactActivity select = open(SelectContactActivity.class,
                new Intent().putExtra("type", "1").putExtra("jsonMember", "[]"));
        ListView list = select.findViewById(R.id.list_contact);
        // Waiting for the three rows first makes the refusal below come from the missing tick, not
        // from an empty list.
        rows(list, R.id.tv_name, 3);
        select.findViewById(R.id.tv_right_operate).performClick();
        assertEquals("请选择联系人", toast());
        assertFalse(select.isFinishing());
        touchLetter(select.findViewById(R.id.fib), 'Z');
        assertEquals("Z", text(select, R.id.big_tv));
        assertEquals(2, list.getSelectedItemPosition());
    }

    @Test
    public void selectContactsWithoutMembersOrBeforeTheListArrives() {
        // Opened without extras, the picker still lists all three contacts. The directory path is
        // then cleared, so the second picker never gets a list, yet confirming still refuses with
        // the same toast.
        rows(open(SelectContactActivity.class).findViewById(R.id.list_contact), R.id.tv_name, 3);
        shop.on("usersgroups/directory", null);
        SelectContactActivity select = open(SelectContactActivity.class,
                new Intent().putExtra("type", "1").putExtra("jsonMember", "[]"));
        select.findViewById(R.id.tv_right_operate).performClick();
        assertEquals("请选择联系人", toast());
        assertFalse(select.isFinishing());
    }

    @Test
    public void editAndDeleteAGroup() {
        // The same intent opens the screen twice: once to edit, once to delete.
        Intent open = new Intent().putExtra("id", "301").putExtra("name", "家庭医生");
        CompileGroupActivity edit = open(CompileGroupActivity.class, open);
        GridView grid = edit.findViewById(R.id.grid);
        assertEquals("张明", text(rows(grid, R.id.tv_name, 1).get(0), R.id.tv_name));
        // A picker started from the edit screen returns result code 100 rather than RESULT_OK.
        assertEquals(100, shadowOf(pick(edit, 2, "李芳")).getResultCode());
        rows(grid, R.id.tv_name, 2);
        fill(edit, R.id.et_group_name, "家人");
        edit.findViewById(R.id.tv_right_operate).performClick();
        waitUntil("the group saved", edit::isFinishing);
        assertEquals("家人", field(shop.find("groups", "id", "301"), "name"));
        // The rename is stored on group 301, and the added contact joins the existing member.
        assertEquals(Arrays.asList("201", "202"), members("301"));

        CompileGroupActivity delete = open(CompileGroupActivity.class, open);
        delete.findViewById(R.id.bu_delete_group).performClick();
        waitUntil("the group deleted", delete::isFinishing);
        assertNull(shop.find("groups", "id", "301"));
        // Deleting a group removes the group row and every membership row that pointed to it.
        assertTrue(members("301").isEmpty());
    }

    /** Opens the member picker from a group screen, ticks the named contacts, confirms and hands the result back. */
    private static SelectContactActivity pick(Activity group, int offered, String... names) {
        // The add icon starts the picker. Its intent is replayed through open so the picker gets
        // the same extras the group screen sent.
        group.findViewById(R.id.im_add_cintact).performClick();
        Intent request = shadowOf(group).getNextStartedActivity();
        SelectContactActivity select = open(SelectContactActivity.class, request);
        ListView list = select.findViewById(R.id.list_contact);
        // offered is how many rows must appear before ticking. Only rows whose name is in names
        // are clicked, each at its index among the list's children.
        for (View row : rows(list, R.id.tv_name, offered)) {
            if (Arrays.asList(names).contains(text(row, R.id.tv_name))) {
                list.performItemClick(row, list.indexOfChild(row), 0);
            }
        }
        select.findViewById(R.id.tv_right_operate).performClick();
        // The picker's result code and intent are handed to the group screen as Android would
        // deliver them on return.
        shadowOf(group).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The picker is returned so callers can check whether it finished, its result code or its
        // list.
        return select;
    }

    private static List<String> names(ListView list, int id) {
        List<String> names = new ArrayList<>();
        // Names are read row by row in display order, so callers can assert on sorting.
        for (View row : rows(list, id)) {
            names.add(text(row, id));
        }
        return names;
    }

    private List<String> members(String groupId) {
        List<String> ids = new ArrayList<>();
        // Membership rows whose groupsId matches are collected by their usersIdTwo field.
        for (JsonObject row : shop.where("usersgroups", "groupsId", groupId)) {
            ids.add(field(row, "usersIdTwo"));
        }
        // Sorting makes the comparison independent of the order in which the backend stores rows.
        Collections.sort(ids);
        return ids;
    }

    private static Intent chatWith201() {
        // DoctorId is set as a click in the address book would set it, before the chat is built.
        App.DoctorId = "201";
        return new Intent(Intent.ACTION_VIEW, Uri.parse("rong://com.bm.xinteyao/conversation/private?targetId=token201&title=张明"));
    }

    private static ContactsDataActivity openProfile(RongIMChatActivity chat) {
        // The right icon of the chat's title bar opens the profile. Waiting for the name makes
        // sure the profile's data has arrived.
        chat.customTitleBar.mIvRightOperate.performClick();
        ContactsDataActivity profile = openStarted(ContactsDataActivity.class);
        waitUntil("the profile", () -> text(profile, R.id.tv_name).equals("张明"));
        return profile;
    }

    private static Conversation conversation(String targetId) {
        // Tests treat a null result as meaning no private conversation with that target exists.
        return RongIM.getInstance().getRongIMClient().getConversation(Conversation.ConversationType.PRIVATE, targetId);
    }

    /** MainActivity of the logged-in user, IM connected, on the doctor tab. */
    private static MainActivity openDoctorTab() {
        MainActivity main = open(MainActivity.class);
        // Clicking the doctor tab creates the conversation fragment. The wait ends only once a
        // ListView exists inside it.
        main.findViewById(R.id.rlayout_doctor_talk).performClick();
        waitUntil("the doctor tab", () -> main.findViewById(R.id.fl_conversation) != null
                && !all(main.findViewById(R.id.fl_conversation), ListView.class).isEmpty());
        waitAnswered(); // the contacts that name each conversation
        return main;
    }

    private static void receive(String from, String text, String extra) {
        TextMessage content = TextMessage.obtain(text);
        // A null extra gives a plain chat message; "customerService" and "system,<number>" change
        // how MainActivity reacts.
        content.setExtra(extra);
        Message message = Message.obtain(from, Conversation.ConversationType.PRIVATE, content);
        // Both the target id and the sender id are set to `from`, so the message files under that
        // contact's conversation.
        message.setSenderUserId(from);
        RongIMClientWrapper.receive(message);
    }

    private static void touchLetter(FastIndexBar bar, char letter) {
        // The touch lands in the middle of the letter's band: (index + 0.5) × height / letter
        // count. For 26 letters on a 520 px bar, index 25 gives 25.5 × 520 / 26 = 510. A letter
        // missing from LETTERS gives index -1 and a y above the bar.
        float y = (new String(FastIndexBar.LETTERS).indexOf(letter) + 0.5f) * bar.getHeight() / FastIndexBar.LETTERS.length;
        // Only ACTION_DOWN is sent, and the assertions after each call show the bar already reacts
        // to it.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
    }
}
