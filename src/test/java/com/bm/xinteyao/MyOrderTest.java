package com.bm.xinteyao;

import static com.bm.xinteyao.OrderTest.field;
import static com.bm.xinteyao.OrderTest.rows;
import static com.bm.xinteyao.OrderTest.rowsNow;
import static com.bm.xinteyao.OrderTest.text;
import static com.bm.xinteyao.OrderTest.waitStarted;
import static com.bm.xinteyao.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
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
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import shop.ShopServer;

/** My orders (tabs, pay, cancel, delete, receipt, logistics, after-sale) and reviewing bought goods. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderTest {
    private static final int ORDER_NUMBER = R.id.my_order_fragment_list_item_order_number;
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
    public void ordersAreListedByTabWithTheirGoods() {
        MyOrderActivity orders = open("0");
        List<View> all = orderRows(orders, 0, 2);
        assertEquals("订单编号:201606150021", text(all.get(0), ORDER_NUMBER));
        assertEquals("待收货", text(all.get(0), R.id.my_order_fragment_list_item_status));
        assertEquals("共2件商品，总价：", text(all.get(0), R.id.my_order_fragment_list_item_goods_number));
        assertEquals("￥61.0", text(all.get(0), R.id.my_order_fragment_list_item_price));
        assertEquals("(含运费￥10.0元)", text(all.get(0), R.id.my_order_fragment_list_item_price_beizhu));
        ListView goods = (ListView) all.get(0).findViewById(R.id.my_order_fragment_list_item_list);
        View item = rows(goods, R.id.my_order_fragment_list_item_list_goods_name, 1).get(0);
        assertEquals("999感冒灵颗粒", text(item, R.id.my_order_fragment_list_item_list_goods_name));
        assertEquals("x2", text(item, R.id.my_order_fragment_list_item_list_goods_number));
        assertEquals("待评价", text(all.get(1), R.id.my_order_fragment_list_item_status));

        orders.findViewById(R.id.tv_guid4).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pager scrolls to the tab
        List<View> toReview = orderRows(orders, 3, 1);
        assertEquals("订单编号:201606100022", text(toReview.get(0), ORDER_NUMBER));
        assertEquals("立即评价", text(toReview.get(0), R.id.my_order_fragment_list_item_pay_money));
        orderRows(orders, 1, 0);
    }

    @Test
    public void payCancelThenDeleteAPendingOrder() {
        JsonObject pending = new JsonObject();
        pending.addProperty("id", "41");
        pending.addProperty("ordernum", "N41");
        pending.addProperty("usersId", "1");
        pending.addProperty("status", "0");
        pending.addProperty("realpay", "30.0");
        pending.addProperty("proNum", "1");
        shop.table("orders").add(pending);
        MyOrderActivity orders = open("1");
        View row = orderRows(orders, 1, 1).get(0);
        assertEquals(View.GONE, row.findViewById(R.id.my_order_fragment_list_item_return_goods).getVisibility());

        row.findViewById(R.id.my_order_fragment_list_item_pay_money).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Intent pay = waitStarted(orders, OrderPayActivity.class);
        assertEquals("N41/30.0", pay.getExtras().getString("orderNum") + "/" + pay.getExtras().getString("realpay"));

        assertEquals("取消订单", text(row, R.id.my_order_fragment_list_item_order_cancel));
        row.findViewById(R.id.my_order_fragment_list_item_order_cancel).performClick();
        confirm("是否确认取消订单？");
        orderRows(orders, 1, 0);
        assertEquals("5", field(pending, "status"));

        View cancelled = orderRows(open("0"), 0, 3).get(0);
        assertEquals("已取消", text(cancelled, R.id.my_order_fragment_list_item_status));
        cancelled.findViewById(R.id.my_order_fragment_list_item_pay_money).performClick();
        confirm("是否删除订单？");
        waitUntil("the order deleted", () -> shop.find("orders", "id", "41") == null);
        waitUntil("已删除", () -> "已删除".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void trackDeliveryAndConfirmReceipt() {
        MyOrderActivity orders = open("2");
        View row = orderRows(orders, 2, 1).get(0);
        row.findViewById(R.id.my_order_fragment_list_item_order_cancel).performClick();
        Intent track = shadowOf(orders).getNextStartedActivity();
        assertEquals("21", track.getStringExtra("id"));
        LogisticsMessageActivity post = Robolectric.buildActivity(LogisticsMessageActivity.class, track).setup().get();
        List<View> trace = rows((ListView) post.findViewById(R.id.logistics_message_list), R.id.logistics_message_list_title, 2);
        assertEquals("快件已到达【广州天河集散中心】", text(trace.get(0), R.id.logistics_message_list_title));
        assertEquals("在途中", text(post.findViewById(R.id.tv_state)));
        assertEquals("承运公司：顺丰速运", text(post.findViewById(R.id.tv_gs)));
        assertEquals("承运代号：SF1000000021", text(post.findViewById(R.id.tv_code)));
        assertEquals("共2件商品", text(post.findViewById(R.id.tv_num)));

        LogisticsMessageActivity none = Robolectric.buildActivity(LogisticsMessageActivity.class,
                new Intent().putExtra("id", "22")).setup().get();
        waitUntil("no logistics", () -> none.findViewById(R.id.tv_wuliu).getVisibility() == View.VISIBLE);
        assertEquals("暂无物流信息", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, none.findViewById(R.id.my_scroll).getVisibility());

        row.findViewById(R.id.my_order_fragment_list_item_pay_money).performClick();
        confirm("是否确认收货？");
        orderRows(orders, 2, 0);
        assertEquals("3", field(shop.find("orders", "id", "21"), "status"));
    }

    @Test
    public void afterSaleRequestIsCheckedAndSubmitted() {
        MyOrderActivity orders = open("3");
        View row = orderRows(orders, 3, 1).get(0);
        View afterSale = row.findViewById(R.id.my_order_fragment_list_item_return_goods);
        assertEquals("售后/退货", text(afterSale));
        afterSale.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText reason = (EditText) dialog.findViewById(R.id.feed_back_content);
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals("售后申请不能为空", ShadowToast.getTextOfLatestToast());
        reason.setText(new String(new char[121]).replace('\0', '药'));
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        assertEquals("输入字数不能超过120个字！", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        reason.setText("包装破损");
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        waitUntil("the request submitted", () -> "售后申请已提交，请及时与客服人员取得联系！".equals(ShadowToast.getTextOfLatestToast()));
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
        List<View> items = rows((ListView) goods.findViewById(R.id.order_goods_list), R.id.item_goods_order_title, 2);
        assertEquals("同仁堂牛黄解毒片", text(items.get(0), R.id.item_goods_order_title));
        assertEquals("评价", text(items.get(0), R.id.item_goods_order_comment));
        items.get(0).findViewById(R.id.item_goods_order_comment).performClick();
        OrderCommentActivity first = Robolectric.buildActivity(OrderCommentActivity.class,
                shadowOf(goods).getNextStartedActivity()).setup().get();
        assertEquals("同仁堂牛黄解毒片", text(first.findViewById(R.id.order_goods_comment_title)));
        first.findViewById(R.id.order_comment_finish).performClick();
        assertEquals("请输入评价", ShadowToast.getTextOfLatestToast());
        ((EditText) first.findViewById(R.id.order_goods_comment_content)).setText("效果不错");
        first.findViewById(R.id.order_comment_finish).performClick();
        Intent result = waitStarted(first, OrderCommentResultActivity.class);
        assertEquals("20/1", result.getExtras().getString("score") + "/" + result.getExtras().getString("coupon"));
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertTrue(first.isFinishing());
        assertEquals("1", field(shop.find("orderinfo", "id", "32"), "iscomment"));
        JsonObject comment = shop.where("comments", "productId", "4").get(0);
        assertEquals("效果不错/张三", field(comment, "content") + "/" + field(comment, "nickname"));
        assertEquals("3", field(shop.find("orders", "id", "22"), "status"));

        controller.pause().stop().restart().resume();
        ListView list = (ListView) goods.findViewById(R.id.order_goods_list);
        waitUntil("已评价", () -> list.getChildCount() == 2
                && text(list.getChildAt(0), R.id.item_goods_order_comment).equals("已评价"));
        items = rows((ListView) goods.findViewById(R.id.order_goods_list), R.id.item_goods_order_title, 2);
        items.get(0).findViewById(R.id.item_goods_order_comment).performClick();
        assertNull(shadowOf(goods).getNextStartedActivity());
        items.get(1).findViewById(R.id.item_goods_order_comment).performClick();
        OrderCommentActivity second = Robolectric.buildActivity(OrderCommentActivity.class,
                shadowOf(goods).getNextStartedActivity()).setup().get();
        ((EditText) second.findViewById(R.id.order_goods_comment_content)).setText("还会再买");
        second.findViewById(R.id.order_comment_finish).performClick();
        waitStarted(second, OrderCommentResultActivity.class);
        assertEquals("4", field(shop.find("orders", "id", "22"), "status"));
        int points = 0;
        for (JsonObject row : shop.where("integrals", "usersId", "1")) {
            points += Integer.parseInt(field(row, "score"));
        }
        assertEquals(160, points);
    }

    @Test
    public void reviewResultLinksToPointsCouponsAndShopping() {
        OrderCommentResultActivity withCoupon = result("1");
        assertEquals(View.VISIBLE, withCoupon.findViewById(R.id.lingjunazhongxin_tiaozhuan).getVisibility());
        withCoupon.findViewById(R.id.lingjunazhongxin_tiaozhuan).performClick();
        assertEquals(GetCouponActivity.class.getName(), shadowOf(withCoupon).getNextStartedActivity().getComponent().getClassName());
        assertTrue(withCoupon.isFinishing());

        OrderCommentResultActivity noCoupon = result("0");
        assertEquals(View.INVISIBLE, noCoupon.findViewById(R.id.lingjunazhongxin_tiaozhuan).getVisibility());
        noCoupon.findViewById(R.id.order_comment_result_detale).performClick();
        assertEquals(MyIntegralActivity.class.getName(), shadowOf(noCoupon).getNextStartedActivity().getComponent().getClassName());

        OrderCommentResultActivity shopping = result("0");
        shopping.findViewById(R.id.order_comment_result_go_on).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(shopping).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shopping.isFinishing());
    }

    private static OrderCommentResultActivity result(String coupon) {
        Bundle extras = new Bundle();
        extras.putString("score", "20");
        extras.putString("coupon", coupon);
        return Robolectric.buildActivity(OrderCommentResultActivity.class, new Intent().putExtras(extras)).setup().get();
    }

    private static MyOrderActivity open(String itemId) {
        Bundle extras = new Bundle();
        extras.putString("itemId", itemId);
        return Robolectric.buildActivity(MyOrderActivity.class, new Intent().putExtras(extras)).setup().get();
    }

    /** The shown order rows of a tab's list, once it holds count orders. */
    private static List<View> orderRows(MyOrderActivity orders, int tab, int count) {
        waitUntil("tab " + tab, () -> orders.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab) != null);
        View page = orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab).getView();
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.my_order_fragment_list)).getRefreshableView();
        waitUntil(count + " orders", () -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count
                && (count == 0 || !rowsNow(list, ORDER_NUMBER).isEmpty()));
        return rowsNow(list, ORDER_NUMBER);
    }

    /** Checks the latest confirm dialog's question and confirms. */
    private static void confirm(String question) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, text(dialog.findViewById(R.id.tv_dialog_content)));
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
    }
}
