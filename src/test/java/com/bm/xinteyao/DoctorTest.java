package com.bm.xinteyao;

import static com.bm.xinteyao.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.xinteyao.activity.CaptureActivity;
import com.bm.xinteyao.activity.ConfirmSuccessActivity;
import com.bm.xinteyao.activity.GroupingActivity;
import com.bm.xinteyao.activity.MainActivity;
import com.bm.xinteyao.activity.NewContactActivity;
import com.bm.xinteyao.activity.SearchContactActivity;
import com.bm.xinteyao.utils.FastIndexBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import shop.ShopServer;

/** Doctor talk tab (address book, conversations) and MainActivity's chat events. */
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
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** The list's rows that hold the view id, once there are count of them. */
    static List<View> rows(ListView list, int id, int count) {
        waitUntil(count + " rows", () -> rowsNow(list, id).size() == count);
        return rowsNow(list, id);
    }

    private static List<View> rowsNow(ListView list, int id) {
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
