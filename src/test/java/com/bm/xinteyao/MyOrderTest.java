/*
 * Drives the order list, logistics, goods-to-review and review-result screens with Robolectric,
 * asserting on rows of the `shop` fixture as each action changes them. Tests run as user 1 through
 * TestSupport.LoggedIn and open MyOrderActivity on the tab named by the itemId extra. Each tab's
 * list is awaited through orderRows, which finds the tab fragment by the pager's switcher tag.
 * Status changes are read back from the orders table: a cancelled order goes to 5, receipt gives
 * 3, an after-sale request gives 6, and order 22 reaches 4 only once both its items are reviewed.
 * slow and touch combine a late answer with a pressed row to check that lists still refill
 * correctly.
 */
package com.bm.xinteyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bm.xinteyao.activity.GetCouponActivity;
import com.bm.xinteyao.activity.LogisticsMessageActivity;
import com.bm.xinteyao.activity.MainActivity;
import com.bm.xinteyao.activity.MyIntegralActivity;
import com.bm.xinteyao.activity.MyOrderActivity;
import com.bm.xinteyao.activity.OrderCommentActivity;
import com.bm.xinteyao.activity.OrderCommentResultActivity;
import com.bm.xinteyao.activity.OrderGoodsActivity;
import com.bm.xinteyao.activity.OrderPayActivity;
import com.bm.xinteyao.fragment.MyOrderFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import shop.ShopServer;

/** My orders (tabs, pay, cancel, delete, receipt, logistics, after-sale) and reviewing bought goods. */
public class MyOrderTest extends TestSupport.LoggedIn {
    /**
     * orderRows counts views carrying this id to tell drawn order rows from other children.
     */
    private static final int ORDER_NUMBER = R.id.my_order_fragment_list_item_order_number;
    /**
     * Prefix of the tags FragmentPagerAdapter gives its pages; the tab index is appended.
     */
    private static final String TAB = "android:switcher:" + R.id.viewpager + ":";

    @Test
    public void ordersAreListedByTabWithTheirGoods() {
        MyOrderActivity orders = open("0");
        List<View> all = orderRows(orders, 0, 2);
        assertEquals("订单编号:201606150021", text(all.get(0), ORDER_NUMBER));
        assertEquals("待收货", text(all.get(0), R.id.my_order_fragment_list_item_status));
        assertEquals("共2件商品，总价：", text(all.get(0), R.id.my_order_fragment_list_item_goods_number));
        assertEquals("￥61.0", text(all.get(0), R.id.my_order_fragment_list_item_price));
        assertEquals("(含运费￥10.0元)", text(all.get(0), R.id.my_order_fragment_list_item_price_beizhu));
        ListView goods = all.get(0).findViewById(R.id.my_order_fragment_list_item_list);
        // The goods sit in a ListView nested in each order row; rows waits until it draws its one
        // goods row.
        View item = rows(goods, R.id.my_order_fragment_list_item_list_goods_name, 1).get(0);
        assertEquals("999感冒灵颗粒", text(item, R.id.my_order_fragment_list_item_list_goods_name));
        assertEquals("x2", text(item, R.id.my_order_fragment_list_item_list_goods_number));
        assertEquals("999感冒灵颗粒", text(item(goods, 0), R.id.my_order_fragment_list_item_list_goods_name)); // made again: still its own order's goods
        assertEquals("待评价", text(all.get(1), R.id.my_order_fragment_list_item_status));
        slow("orders/findByUsersId"); // a pull-down's answer comes late, and a finger is on a row meanwhile
        ((MyOrderFragment) orders.getSupportFragmentManager().findFragmentByTag(TAB + 0)).onPullDownToRefresh(null);
        touch(all.get(1));
        // Two rows must still be drawn once the late answer lands under the pressed row.
        orderRows(orders, 0, 2);

        orders.findViewById(R.id.tv_guid4).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pager scrolls to the tab
        List<View> toReview = orderRows(orders, 3, 1);
        assertEquals("订单编号:201606100022", text(toReview.get(0), ORDER_NUMBER));
        assertEquals("立即评价", text(toReview.get(0), R.id.my_order_fragment_list_item_pay_money));
        // Tab 1 holds none of the fixture's orders.
        orderRows(orders, 1, 0);
    }

    @Test
    public void payCancelThenDeleteAPendingOrder() {
        // Adds an unpaid order (status 0) for user 1, the only one tab 1 will show.
        JsonObject pending = add("orders", "id", "41", "ordernum", "N41", "usersId", "1", "status", "0", "realpay", "30.0", "proNum", "1");
        MyOrderActivity orders = open("1");
        View row = orderRows(orders, 1, 1).get(0);
        // An unpaid order hides its after-sale button.
        assertEquals(View.GONE, row.findViewById(R.id.my_order_fragment_list_item_return_goods).getVisibility());

        row.findViewById(R.id.my_order_fragment_list_item_pay_money).performClick();
        // The pay tap first opens a dialog, and only its confirm starts OrderPayActivity, with
        // ordernum and realpay passed as string extras.
        dialog().findViewById(R.id.tv_confirm).performClick();
        Intent pay = waitStarted(OrderPayActivity.class);
        assertEquals("N41/30.0", pay.getExtras().getString("orderNum") + "/" + pay.getExtras().getString("realpay"));

        assertEquals("取消订单", text(row, R.id.my_order_fragment_list_item_order_cancel));
        row.findViewById(R.id.my_order_fragment_list_item_order_cancel).performClick();
        confirm("是否确认取消订单？");
        orderRows(orders, 1, 0);
        // Cancelling sets status 5 and removes the order from tab 1.
        assertEquals("5", field(pending, "status"));

        // The 全部 tab now lists three orders with the cancelled one first, and its pay_money button
        // there deletes instead of paying.
        View cancelled = orderRows(open("0"), 0, 3).get(0);
        assertEquals("已取消", text(cancelled, R.id.my_order_fragment_list_item_status));
        cancelled.findViewById(R.id.my_order_fragment_list_item_pay_money).performClick();
        confirm("是否删除订单？");
        // The row must leave the orders table before the delete toast is checked.
        waitUntil("the order deleted", () -> shop.find("orders", "id", "41") == null);
        waitToast("已删除");
    }

    @Test
    public void trackDeliveryAndConfirmReceipt() {
        MyOrderActivity orders = open("2");
        View row = orderRows(orders, 2, 1).get(0);
        row.findViewById(R.id.my_order_fragment_list_item_order_cancel).performClick();
        Intent track = shadowOf(orders).getNextStartedActivity();
        assertEquals("21", track.getStringExtra("id"));
        // Opening the started intent itself gives the logistics screen exactly the extras the row
        // sent.
        LogisticsMessageActivity post = open(LogisticsMessageActivity.class, track);
        List<View> trace = rows((ListView) post.findViewById(R.id.logistics_message_list), R.id.logistics_message_list_title, 2);
        assertEquals("快件已到达【广州天河集散中心】", text(trace.get(0), R.id.logistics_message_list_title));
        assertEquals("在途中", text(post, R.id.tv_state));
        assertEquals("承运公司：顺丰速运", text(post, R.id.tv_gs));
        assertEquals("承运代号：SF1000000021", text(post, R.id.tv_code));
        assertEquals("共2件商品", text(post, R.id.tv_num));

        // Order 22 has no logistics rows: the placeholder view shows, the scroll view is hidden
        // and a toast says so.
        LogisticsMessageActivity none = open(LogisticsMessageActivity.class, new Intent().putExtra("id", "22"));
        waitUntil("no logistics", () -> none.findViewById(R.id.tv_wuliu).getVisibility() == View.VISIBLE);
        assertEquals("暂无物流信息", toast());
        assertEquals(View.GONE, none.findViewById(R.id.my_scroll).getVisibility());

        row.findViewById(R.id.my_order_fragment_list_item_pay_money).performClick();
        confirm("是否确认收货？");
        orderRows(orders, 2, 0);
        // Confirmed receipt sets status 3 and empties tab 2.
        assertEquals("3", field(shop.find("orders", "id", "21"), "status"));
    }

    @Test
    public void afterSaleRequestIsCheckedAndSubmitted() {
        MyOrderActivity orders = open("3");
        View afterSale = orderRows(orders, 3, 1).get(0).findViewById(R.id.my_order_fragment_list_item_return_goods);
        assertEquals("售后/退货", text(afterSale));
        afterSale.performClick();
        Dialog dialog = dialog();
        EditText reason = dialog.findViewById(R.id.feed_back_content);
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals("售后申请不能为空", toast());
        // A new char array is all '\0', so replace fills every one of the 121 slots with the same
        // character: one over the 120 limit.
        reason.setText(new String(new char[121]).replace('\0', '药'));
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals("输入字数不能超过120个字！", toast());
        // A rejected input leaves the dialog open for correction.
        assertTrue(dialog.isShowing());

        reason.setText("包装破损");
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        waitToast("售后申请已提交，请及时与客服人员取得联系！");
        // Submitting sets order 22 to status 6 and stores the reason in a backgoods row keyed by
        // orderId; the order then leaves tab 3.
        assertEquals("6", field(shop.find("orders", "id", "22"), "status"));
        assertEquals("包装破损", field(shop.find("backgoods", "orderId", "22"), "reason"));
        orderRows(orders, 3, 0);
    }

    @Test
    public void reviewEachItemThenTheOrderIsDone() {
        Bundle extras = new Bundle();
        extras.putString("orderId", "22");
        ActivityController<OrderGoodsActivity> controller =
                Robolectric.buildActivity(OrderGoodsActivity.class, new Intent().putExtras(extras)).setup();
        OrderGoodsActivity goods = controller.get();
        ListView list = goods.findViewById(R.id.order_goods_list);
        List<View> items = rows(list, R.id.item_goods_order_title, 2);
        assertEquals("同仁堂牛黄解毒片", text(items.get(0), R.id.item_goods_order_title));
        assertEquals("评价", text(items.get(0), R.id.item_goods_order_comment));
        items.get(0).findViewById(R.id.item_goods_order_comment).performClick();
        OrderCommentActivity first = openStarted(OrderCommentActivity.class);
        assertEquals("同仁堂牛黄解毒片", text(first, R.id.order_goods_comment_title));
        first.findViewById(R.id.order_comment_finish).performClick();
        // An empty review is refused with a toast.
        assertEquals("请输入评价", toast());
        fill(first, R.id.order_goods_comment_content, "效果不错");
        first.findViewById(R.id.order_comment_finish).performClick();
        Intent result = waitStarted(OrderCommentResultActivity.class);
        // The result screen gets score and coupon as string extras, and the comment screen
        // finishes itself.
        assertEquals("20/1", result.getExtras().getString("score") + "/" + result.getExtras().getString("coupon"));
        assertEquals("评价成功", toast());
        assertTrue(first.isFinishing());
        // The reviewed line, orderinfo 32, gets iscomment 1 and a comments row is added for
        // product 4. The order stays at 3 while one item is unreviewed.
        assertEquals("1", field(shop.find("orderinfo", "id", "32"), "iscomment"));
        JsonObject comment = shop.where("comments", "productId", "4").get(0);
        assertEquals("效果不错/张三", field(comment, "content") + "/" + field(comment, "nickname"));
        assertEquals("3", field(shop.find("orders", "id", "22"), "status"));

        slow("orders/findOrderProList");
        // With the goods answer delayed by slow, the restart reloads the list while a finger is on
        // the second row. The wait passes only when the reloaded first row reads 已评价.
        controller.pause().stop().restart().resume();
        touch(items.get(1));
        waitUntil("已评价", () -> list.getChildCount() == 2 && text(list.getChildAt(0), R.id.item_goods_order_comment).equals("已评价"));
        // Rows are read again after the reload before any tap.
        items = rows(list, R.id.item_goods_order_title, 2);
        items.get(0).findViewById(R.id.item_goods_order_comment).performClick();
        // A reviewed item's button starts nothing.
        assertNull(shadowOf(goods).getNextStartedActivity());
        items.get(1).findViewById(R.id.item_goods_order_comment).performClick();
        OrderCommentActivity second = openStarted(OrderCommentActivity.class);
        fill(second, R.id.order_goods_comment_content, "还会再买");
        second.findViewById(R.id.order_comment_finish).performClick();
        waitStarted(OrderCommentResultActivity.class);
        assertEquals("4", field(shop.find("orders", "id", "22"), "status"));
        // After the second review, user 1's points total 160.
        assertEquals(160, points("1"));

        // An empty goods answer on a freshly opened screen must still dismiss its loading dialog.
        shop.on("orders/findOrderProList", r -> ShopServer.EMPTY);
        open(OrderGoodsActivity.class, new Intent().putExtras(extras));
        waitUntil("the empty answer", () -> !dialog().isShowing());
    }

    @Test
    public void reviewResultLinksToPointsCouponsAndShopping() {
        OrderCommentResultActivity withCoupon = result("1");
        assertEquals(View.VISIBLE, withCoupon.findViewById(R.id.lingjunazhongxin_tiaozhuan).getVisibility());
        withCoupon.findViewById(R.id.lingjunazhongxin_tiaozhuan).performClick();
        started(GetCouponActivity.class);
        assertTrue(withCoupon.isFinishing());

        OrderCommentResultActivity noCoupon = result("0");
        assertEquals(View.INVISIBLE, noCoupon.findViewById(R.id.lingjunazhongxin_tiaozhuan).getVisibility());
        noCoupon.findViewById(R.id.order_comment_result_detale).performClick();
        started(MyIntegralActivity.class);
        OrderCommentResultActivity shopping = result("0");
        shopping.findViewById(R.id.order_comment_result_go_on).performClick();
        started(MainActivity.class);
        assertTrue(shopping.isFinishing());
    }

    /**
     * Score is fixed at 20; only the coupon flag varies, and both go in as strings.
     */
    private static OrderCommentResultActivity result(String coupon) {
        Bundle extras = new Bundle();
        extras.putString("score", "20");
        extras.putString("coupon", coupon);
        return open(OrderCommentResultActivity.class, new Intent().putExtras(extras));
    }

    /**
     * itemId is the tab index as a string: "0" opens 全部 and "3" the to-review tab.
     */
    private static MyOrderActivity open(String itemId) {
        Bundle extras = new Bundle();
        extras.putString("itemId", itemId);
        return open(MyOrderActivity.class, new Intent().putExtras(extras));
    }

    /** Makes the stand-in answer the path half a second late, as a slow network does. */
    private void slow(String path) {
        // Takes out the current handler and wraps it, so the answer is unchanged but comes after
        // the handling thread has been parked for 500 ms.
        ShopServer.Handler quick = shop.on(path, null);
        shop.on(path, r -> {
            LockSupport.parkNanos(500_000_000L);
            return quick.handle(r);
        });
    }

    /** Puts a finger on the shown row of a list: the window enters touch mode and the row is pressed. */
    private static void touch(View row) {
        ListView list = (ListView) row.getParent();
        // Touch mode comes first. No ACTION_UP follows the down event, so the row stays pressed
        // for the rest of the test.
        list.onTouchModeChanged(true);
        // The y of 10 px below the row's top, in list coordinates, places the touch inside that
        // row.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, row.getTop() + 10, 0));
        // Idling 200 ms on the main looper runs the list's delayed press handling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The shown order rows of a tab's list, once it holds count orders. */
    private static List<View> orderRows(MyOrderActivity orders, int tab, int count) {
        String tag = TAB + tab;
        // The fragment exists only once the pager has created that page, so it is awaited before
        // its view is read.
        waitUntil("tab " + tab, () -> orders.getSupportFragmentManager().findFragmentByTag(tag) != null);
        ListView list = refreshable(orders.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.my_order_fragment_list));
        // For a non-zero count the wait also needs at least one drawn order row, so the views
        // returned are real. A count of 0 needs only the adapter to be empty.
        waitUntil(count + " orders", () -> list.getAdapter() != null && count(list) == count
                && (count == 0 || !rows(list, ORDER_NUMBER).isEmpty()));
        return rows(list, ORDER_NUMBER);
    }
}
