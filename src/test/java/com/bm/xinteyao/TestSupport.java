package com.bm.xinteyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.UserBean;
import com.bm.xinteyao.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import shop.ShopServer;

/**
 * Base of the tests: each test runs against its own backend stand-in ({@link #shop}), with no social platform signed
 * in, and drives the app's screens with these helpers.
 * Seeded users (seed/base.json, password "123456"): id "1" 13800138000 张三, id "2" 13900139000 李四.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    protected ShopServer shop;

    @Before
    public void startShop() {
        shop = ShopServer.start();
        // the host's media player plays the app's sounds (res/raw) as a phone's would
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void stopShop() {
        // Platform keeps each platform in a static map that outlives the test, so every platform a
        // test may have signed in is signed out here. A null user id makes isValid false.
        for (String name : new String[]{QQ.NAME, Wechat.NAME, SinaWeibo.NAME}) {
            Platform.authorize(name, null, null, null);
        }
        shop.stop();
    }

    /** A test that starts with the seeded user 张三 (id "1") logged in. */
    public abstract static class LoggedIn extends TestSupport {
        @Before
        public void logInUser() {
            logIn("1");
        }
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // This runs the main-thread tasks posted so far, such as FastHttp answers and Platform
            // callbacks, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is only checked after a failed try, so a condition that holds at the
            // deadline still passes. fail throws, which ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // This lets worker threads make progress between polls without spinning.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The threads ApiClient sends its requests on: idle once every answer is in. */
    static ThreadPoolExecutor httpExecutor() {
        try {
            // This reads ApiClient's private static field by name. Renaming or retyping it makes
            // every waitAnswered throw IllegalStateException.
            java.lang.reflect.Field executor = ApiClient.class.getDeclaredField("HTTP_EXECUTOR");
            executor.setAccessible(true);
            return (ThreadPoolExecutor) executor.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until every request ApiClient has sent is answered and its callback has run. */
    static void waitAnswered() {
        ThreadPoolExecutor http = httpExecutor();
        // Both must hold, since a task can wait in the queue while no thread is active.
        waitUntil("every answer", () -> http.getActiveCount() == 0 && http.getQueue().isEmpty());
        // This idles once more so the callback posted by the last finished request runs before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void waitToast(String text) {
        // Only the latest toast counts, so a matching toast followed by another one is never seen.
        waitUntil("the toast " + text, () -> text.equals(toast()));
    }

    /** Logs a seeded user in as LodingInActivity does: Tools.setUserBean and prefs "user_info". */
    UserBean logIn(String userId) {
        UserBean user = new Gson().fromJson(shop.find("users", "id", userId), UserBean.class);
        Context context = RuntimeEnvironment.getApplication();
        Tools.setUserBean(context, user);
        // commit, not apply, writes synchronously, so a screen opened next reads these values.
        context.getSharedPreferences("user_info", 0).edit()
                .putString("UserId", user.id)
                .putString("UserHead", user.head)
                .putString("isLoding", "true")
                .commit();
        return user;
    }

    static String prefs(String key) {
        // A missing key reads as "".
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).getString(key, "");
    }

    /** Adds a row to the stand-in's table: field, value, field, value ... */
    JsonObject add(String table, String... fieldsAndValues) {
        JsonObject row = new JsonObject();
        // Pairs are read in order, and an odd count throws ArrayIndexOutOfBoundsException. Every
        // value is stored as a JSON string, e.g. add("integrals", "usersId", "1", "score", "5").
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.addProperty(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        shop.table(table).add(row);
        return row;
    }

    static String field(JsonObject row, String name) {
        return row.has(name) ? row.get(name).getAsString() : "";
    }

    /** The user's points: the sum of their rows in the stand-in's points history. */
    int points(String usersId) {
        int points = 0;
        for (JsonObject row : shop.where("integrals", "usersId", usersId)) {
            // Each score must be an integer string. Rows with "10" and "-3" give 7, while an
            // absent score ("") or "1.5" throws NumberFormatException.
            points += Integer.parseInt(field(row, "score"));
        }
        return points;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start, resume and visible, so it is laid out
        // and showing when returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent());
    }

    /** The intent of the screen started last (by any activity); checks it is the given one. */
    static Intent started(Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so each start is checked once and
        // the next call sees the one after it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // With nothing started, the expected name is compared with null and the test fails.
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    static Intent waitStarted(Class<?> screen) {
        // peek leaves the intent queued for started to take.
        waitUntil(screen.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return started(screen);
    }

    /** Opens the screen that was just started, with its intent. */
    static <T extends Activity> T openStarted(Class<T> screen) {
        return open(screen, started(screen));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /** The resource the image view's picture was made from. */
    static int icon(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** Types into the screen's boxes: id, text, id, text ... */
    static void fill(Activity screen, Object... idsAndTexts) {
        // Ids must be Integer and texts String, alternating; anything else throws
        // ClassCastException.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the latest dialog (tv_dialog_content), or null. */
    static String dialogText() {
        // This is null when no dialog has been shown or the latest one has no tv_dialog_content.
        View content = dialog() == null ? null : dialog().findViewById(R.id.tv_dialog_content);
        return content == null ? null : text(content);
    }

    /** Checks the latest dialog asks the question, and confirms. */
    static void confirm(String question) {
        // The assertion comes before the click, so a different dialog is never confirmed.
        assertEquals(question, dialogText());
        dialog().findViewById(R.id.tv_dialog_confirm).performClick();
    }

    /** Types into the latest dialog's box and taps its button. */
    static void enter(String value, int editId, int buttonId) {
        ((EditText) dialog().findViewById(editId)).setText(value);
        dialog().findViewById(buttonId).performClick();
    }

    /** Shares with the button through QQ: while QQ is not signed in the share fails; signed in, it shares again. */
    static void shareThroughQQ(View button) {
        // show clears the pick, so it is set again before each tap.
        OnekeyShare.pick(QQ.NAME);
        button.performClick();
        // QQ is signed out here, because stopShop signs every platform out, so this first share
        // has to fail.
        waitToast("分享失败");
        Platform.authorize(QQ.NAME, "qq1", "张三", "");
        OnekeyShare.pick(QQ.NAME);
        // The outcome of this second share is not waited for; the caller checks it.
        button.performClick();
    }

    /** The content of the popup window shown last. */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The list inside a pull-to-refresh view. */
    @SuppressWarnings("unchecked")
    static <T extends AbsListView> T refreshable(View pull) {
        // The cast is unchecked: a T that does not match the refreshable view throws
        // ClassCastException where the result is assigned.
        return (T) ((PullToRefreshBase<?>) pull).getRefreshableView();
    }

    /** The list's rows on screen that hold the view id, once there are count of them. */
    static List<View> rows(AbsListView list, int id, int count) {
        // This waits for exactly count rows; more rows than that keep it waiting until the
        // timeout.
        waitUntil(count + " rows", () -> rows(list, id).size() == count);
        return rows(list, id);
    }

    static List<View> rows(AbsListView list, int id) {
        List<View> rows = new ArrayList<>();
        // Only children currently laid out are counted, unlike items, which asks the adapter for
        // every item.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** The number of items of the list (not counting a pull-to-refresh header and footer). */
    static int count(AbsListView list) {
        // A list without an adapter has 0 items.
        return adapter(list) == null ? 0 : adapter(list).getCount();
    }

    /** The view the list's adapter makes for the item, shown or not. */
    static View item(AbsListView list, int index) {
        // With no view to reuse, the adapter builds a fresh one that need not be attached to the
        // list.
        return adapter(list).getView(index, null, list);
    }

    /** The views of all the list's items, once there are count of them. */
    static List<View> items(AbsListView list, int count) {
        waitUntil(count + " items", () -> count(list) == count);
        List<View> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add(item(list, i));
        }
        return items;
    }

    private static Adapter adapter(AbsListView list) {
        Adapter adapter = list.getAdapter();
        // Pull-to-refresh adds its header and footer through a HeaderViewListAdapter wrapped
        // around the list's own adapter.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Every view of the type under the root. */
    static <T> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A matching view is not searched further, so matches nested inside it are left out.
        // Results come in depth-first order.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
