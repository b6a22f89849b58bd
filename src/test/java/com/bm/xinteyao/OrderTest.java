package com.bm.xinteyao;

import static com.bm.xinteyao.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.xinteyao.activity.ConfirmSuccessActivity;
import com.bm.xinteyao.activity.MainActivity;
import com.bm.xinteyao.activity.MyOrderActivity;
import com.bm.xinteyao.activity.OrderConfirmActivity;
import com.bm.xinteyao.activity.OrderGoodsDetailsActivity;
import com.bm.xinteyao.activity.OrderPayActivity;
import com.bm.xinteyao.activity.RemarkActivity;
import com.bm.xinteyao.activity.ShoppingCartActivity;
import com.bm.xinteyao.activity.WorkableCouponActivity;
import com.bm.xinteyao.bean.GoodsBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import shop.OrderApi;
import shop.ShopServer;

/** Cart, order confirmation (address, coupon, code, points, invoice, remark, checks), payment page and result. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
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
    public void cartTicksItemsShowsTheTotalAndChecksOut() {
        cartRow("c1", "0", "1", "2");
        cartRow("c2", "1", "1", "1");
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        List<View> rows = rows((ListView) cart.findViewById(R.id.lv_cart), R.id.cb_check, 2);
        assertEquals("999感冒灵颗粒", text(rows.get(0), R.id.tv_name));
        assertEquals("x2", text(rows.get(0), R.id.tv_count));
        assertEquals("感冒组合装", text(rows.get(1), R.id.tv_name));

        cart.findViewById(R.id.tv_settle).performClick();
        assertEquals("请选择要结算的商品", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart).getNextStartedActivity());

        rows.get(0).findViewById(R.id.cb_check).performClick();
        assertEquals("合计：￥51.00", text(cart.findViewById(R.id.tv_total)));
        rows.get(1).findViewById(R.id.cb_check).performClick();
        assertEquals("合计：￥86.00", text(cart.findViewById(R.id.tv_total)));
        cart.findViewById(R.id.tv_settle).performClick();
        Intent confirm = shadowOf(cart).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("", confirm.getStringExtra("goodsGroup"));
        List<GoodsBean> goods = new Gson().fromJson(confirm.getStringExtra("goodsList"),
                new TypeToken<ArrayList<GoodsBean>>() { }.getType());
        assertEquals("1/2/25.5/c1/0", goods.get(0).id + "/" + goods.get(0).num + "/" + goods.get(0).price + "/"
                + goods.get(0).shopcarIds + "/" + goods.get(0).objectType);
        assertEquals("1/1/c2/1", goods.get(1).id + "/" + goods.get(1).num + "/" + goods.get(1).shopcarIds + "/"
                + goods.get(1).objectType);

        rows.get(0).findViewById(R.id.cb_check).performClick();
        assertEquals("合计：￥35.00", text(cart.findViewById(R.id.tv_total)));
        cart.findViewById(R.id.tv_settle).performClick();
        assertEquals("1", shadowOf(cart).getNextStartedActivity().getStringExtra("goodsGroup"));
    }

    @Test
    public void confirmOrderWithCouponPointsInvoiceAndRemark() {
        cartRow("c1", "0", "1", "2");
        cartRow("c9", "0", "2", "1");
        OrderConfirmActivity order = openConfirm("2", goods("1", "2", "25.50", "c1"));
        waitUntil("the address and coupons", () -> text(order.findViewById(R.id.tv_name)).equals("张三")
                && text(order.findViewById(R.id.tv_commoup)).equals("有可用优惠券")
                && text(order.findViewById(R.id.tv_pay_in_fact)).equals("￥61.00元")
                && text(order.findViewById(R.id.tv_score)).startsWith("您总计现有120积分"));
        assertEquals("共2件", text(order.findViewById(R.id.tv_count)));
        assertEquals("￥10.00元", text(order.findViewById(R.id.tv_freight)));

        order.findViewById(R.id.llayout_order).performClick();
        Intent details = shadowOf(order).getNextStartedActivity();
        assertEquals(OrderGoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
        OrderGoodsDetailsActivity list = Robolectric.buildActivity(OrderGoodsDetailsActivity.class, details).setup().get();
        assertEquals("x2", text(rows((ListView) list.findViewById(R.id.listview_goods), R.id.tv_num, 1).get(0), R.id.tv_num));

        order.findViewById(R.id.rlayout_discount).performClick();
        Intent pick = shadowOf(order).getNextStartedActivity();
        WorkableCouponActivity coupons = Robolectric.buildActivity(WorkableCouponActivity.class, pick).setup().get();
        ListView couponList = ((PullToRefreshListView) coupons.findViewById(R.id.workable_coupon_fragment_list)).getRefreshableView();
        View coupon = rows(couponList, R.id.item_my_coupon_tv_money, 1).get(0);
        assertEquals("￥10", text(coupon, R.id.item_my_coupon_tv_money));
        coupon.performClick();
        shadowOf(order).receiveResult(pick, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
        assertEquals("￥51.00元", text(order.findViewById(R.id.tv_pay_in_fact)));

        order.findViewById(R.id.cb_integral).performClick();
        enter("200", R.id.et_dialog_nickname, R.id.tv_dialog_confirm);
        assertEquals("最多只能使用120积分", ShadowToast.getTextOfLatestToast());
        enter("100", R.id.et_dialog_nickname, R.id.tv_dialog_confirm);
        assertEquals("100", text(order.findViewById(R.id.tv_userscore)));
        assertEquals("￥50.00元", text(order.findViewById(R.id.tv_pay_in_fact)));

        order.findViewById(R.id.cb_invoice).performClick();
        enter("", R.id.et_dialog_nickname, R.id.tv_dialog_confirm);
        assertEquals("请输入发票抬头", ShadowToast.getTextOfLatestToast());
        enter("某某公司", R.id.et_dialog_nickname, R.id.tv_dialog_confirm);
        order.findViewById(R.id.cb_invoice).performClick();

        order.findViewById(R.id.rlayout_remark).performClick();
        Intent remarkIntent = shadowOf(order).getNextStartedActivity();
        RemarkActivity remark = Robolectric.buildActivity(RemarkActivity.class, remarkIntent).setup().get();
        ((EditText) remark.findViewById(R.id.et_remark)).setText("请尽快发货");
        remark.findViewById(R.id.btn_ok).performClick();
        shadowOf(order).receiveResult(remarkIntent, Activity.RESULT_OK, shadowOf(remark).getResultIntent());

        submit(order, R.id.tv_dialog_confirm).findViewById(R.id.tv_dialog_confirm).performClick(); // 未填优惠码，继续提交
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick(); // 支付提醒
        Intent pay = waitStarted(order, OrderPayActivity.class);
        JsonObject placed = shop.find("orders", "ordernum", pay.getExtras().getString("orderNum"));
        assertEquals("50.0", pay.getExtras().getString("realpay"));
        assertEquals("0/1/1//100/请尽快发货/50.0/2", field(placed, "status") + "/" + field(placed, "couponId") + "/"
                + field(placed, "isInvoice") + "/" + field(placed, "invoice") + "/" + field(placed, "score") + "/"
                + field(placed, "remark") + "/" + field(placed, "realpay") + "/" + field(placed, "proNum"));
        assertEquals("1", field(shop.find("usercoupon", "id", "1"), "status"));
        assertNull(shop.find("shopcar", "id", "c1"));
        assertTrue(shop.find("shopcar", "id", "c9") != null);
        assertEquals(20, points("1"));
        assertEquals("2", field(shop.where("orderinfo", "orderId", field(placed, "id")).get(0), "count"));
    }

    @Test
    public void discountCodeTypedOrScannedLowersThePriceAndBindsTheDoctor() {
        OrderConfirmActivity order = openConfirm("", goods("2", "2", "12.00", null));
        waitUntil("the buy-give discount", () -> text(order.findViewById(R.id.tv_discount_money)).equals("-￥5.00元")
                && text(order.findViewById(R.id.tv_pay_in_fact)).equals("￥29.00元"));

        order.findViewById(R.id.tv_code).performClick();
        enter("", R.id.et_dialog_nickname, R.id.tv_dialog_confirm);
        assertEquals("请输入优惠码", ShadowToast.getTextOfLatestToast());
        enter("XX0000", R.id.et_dialog_nickname, R.id.tv_dialog_confirm);
        waitUntil("the unknown code refused", () -> "优惠码无效".equals(ShadowToast.getTextOfLatestToast()));

        order.findViewById(R.id.iv_scan).performClick();
        Intent scan = shadowOf(order).getNextStartedActivity();
        assertEquals("3", scan.getStringExtra("type"));
        shadowOf(order).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("code", "YS2003"));
        waitUntil("the code's price", () -> text(order.findViewById(R.id.tv_pay_in_fact)).equals("￥25.00元"));
        assertEquals("4.0元", text(order.findViewById(R.id.tv_discount)));
        assertEquals("优惠价格￥4.0", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content)));

        submit(order, R.id.tv_confirm).findViewById(R.id.tv_confirm).performClick(); // 已填优惠码：直接支付提醒
        Intent pay = waitStarted(order, OrderPayActivity.class);
        JsonObject placed = shop.find("orders", "ordernum", pay.getExtras().getString("orderNum"));
        assertEquals("YS2003/9.0", field(placed, "discountCode") + "/" + field(placed, "cashBack"));
        waitUntil("the doctor bound", () -> shop.where("usersgroups", "usersIdOne", "1").stream()
                .anyMatch(row -> field(row, "usersIdTwo").equals("203")));
    }

    @Test
    public void submitChecksAddressDeliveryAndWhatProductsAllow() {
        TestSupport.logIn(shop, "2");
        OrderConfirmActivity noAddress = openConfirm("", goods("1", "1", "25.50", null));
        waitUntil("no address", () -> "请先添加收货地址".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, noAddress.findViewById(R.id.rlayout_address_click).getVisibility());
        noAddress.findViewById(R.id.tv_submit).performClick();
        assertEquals("请添加收货地址", ShadowToast.getTextOfLatestToast());

        TestSupport.logIn(shop, "1");
        OrderConfirmActivity order = openConfirm("", goods("8", "1", "198.00", null));
        waitUntil("the address", () -> text(order.findViewById(R.id.tv_name)).equals("张三")
                && text(order.findViewById(R.id.tv_score)).startsWith("您总计"));
        waitUntil("points not allowed for this product", () -> !order.findViewById(R.id.cb_integral).isEnabled());
        submit(order, R.id.tv_dialog_confirm).dismiss(); // 可配送：未填优惠码的提示

        order.findViewById(R.id.li_jiajia).performClick();
        Intent choose = shadowOf(order).getNextStartedActivity();
        assertEquals("order", choose.getStringExtra("order"));
        String beijing = new Gson().toJson(shop.find("address", "id", "2"));
        shadowOf(order).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("json", beijing));
        assertEquals("张小明", text(order.findViewById(R.id.tv_name)));
        ShadowToast.reset();
        waitUntil("delivery refused for the new address", () -> {
            order.findViewById(R.id.tv_submit).performClick();
            return "该产品暂不能配送至您所选地区".equals(ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void payPageLoadsUnpaidAndTheResultLeadsToOrders() {
        JsonObject unpaid = new JsonObject();
        unpaid.addProperty("id", "91");
        unpaid.addProperty("ordernum", "N91");
        unpaid.addProperty("usersId", "1");
        unpaid.addProperty("status", "0");
        unpaid.addProperty("realpay", "61.0");
        shop.table("orders").add(unpaid);
        Bundle extras = new Bundle();
        extras.putString("orderNum", "N91");
        extras.putString("realpay", "61.0");
        OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, new Intent().putExtras(extras)).setup().get();
        WebView web = (WebView) pay.findViewById(R.id.order_pay_web);
        waitUntil("the payment page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("http://www.shop.example/xtys/service/common/payPage?ordernum=N91&way=0", shadowOf(web).getLastLoadedUrl());
        assertEquals("0", field(unpaid, "status"));

        OrderApi.markPaid(shop, "N91");
        assertEquals("1", field(unpaid, "status"));
        ConfirmSuccessActivity result = Robolectric.buildActivity(ConfirmSuccessActivity.class).setup().get();
        assertEquals("订单编号：N91", text(result.findViewById(R.id.tv_biaohao)));
        assertEquals("￥61.0", text(result.findViewById(R.id.tv_jiage)));
        result.findViewById(R.id.btnConfirm).performClick();
        Intent orders = shadowOf(result).getNextStartedActivity();
        assertEquals(MyOrderActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("0", orders.getExtras().getString("itemId"));
        assertTrue(result.isFinishing());

        ConfirmSuccessActivity again = Robolectric.buildActivity(ConfirmSuccessActivity.class).setup().get();
        again.findViewById(R.id.goshop).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    private void cartRow(String id, String objectType, String objectId, String count) {
        JsonObject row = new JsonObject();
        row.addProperty("id", id);
        row.addProperty("usersId", "1");
        row.addProperty("objectId", objectId);
        row.addProperty("objectType", objectType);
        row.addProperty("count", count);
        row.addProperty("cityId", "200");
        shop.table("shopcar").add(row);
    }

    private static GoodsBean goods(String id, String num, String price, String shopcarIds) {
        GoodsBean bean = new GoodsBean();
        bean.id = id;
        bean.num = num;
        bean.price = price;
        bean.name = "商品" + id;
        bean.path = "upload/product/" + id + ".jpg";
        bean.objectType = "0";
        bean.cityId = "200";
        bean.shopcarIds = shopcarIds;
        return bean;
    }

    private static OrderConfirmActivity openConfirm(String goodsGroup, GoodsBean... goods) {
        Intent intent = new Intent().putExtra("goodsList", new Gson().toJson(goods)).putExtra("goodsGroup", goodsGroup);
        return Robolectric.buildActivity(OrderConfirmActivity.class, intent).setup().get();
    }

    /** Taps submit until the order passes its checks (the stock answer comes in the background) and a dialog with the button opens. */
    private static Dialog submit(OrderConfirmActivity order, int buttonId) {
        waitUntil("the order to pass its checks", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(buttonId) != null) {
                return true;
            }
            order.findViewById(R.id.tv_submit).performClick();
            return false;
        });
        return ShadowDialog.getLatestDialog();
    }

    private int points(String usersId) {
        int points = 0;
        for (JsonObject row : shop.where("integrals", "usersId", usersId)) {
            points += Integer.parseInt(field(row, "score"));
        }
        return points;
    }

    /** Types into the latest dialog's edit text and taps its button. */
    private static void enter(String value, int editId, int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(editId)).setText(value);
        dialog.findViewById(buttonId).performClick();
    }

    static Intent waitStarted(Activity activity, Class<?> screen) {
        waitUntil(screen.getSimpleName(), () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String field(JsonObject row, String name) {
        return row.has(name) ? row.get(name).getAsString() : "";
    }

    /** The list's rows that hold the view id, once there are count of them. */
    static List<View> rows(ListView list, int id, int count) {
        waitUntil(count + " rows", () -> rowsNow(list, id).size() == count);
        return rowsNow(list, id);
    }

    static List<View> rowsNow(ListView list, int id) {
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
