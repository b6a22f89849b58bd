/*
 * Drives the cart, order confirmation, payment and payment-result screens against the in-process
 * shop, checking both what each screen shows and which rows the shop ends up holding. Orders are
 * staged either as shop cart rows through cartRow or as beans built by goods, which openConfirm
 * passes as JSON. They are placed through submit, which keeps tapping the submit button until the
 * order's background checks let a dialog with the wanted button appear. Sub-screens such as the
 * goods list, coupons, remark, address chooser and scanner are reached through the intents the
 * confirmation screen starts, and their results are handed back with receiveResult.
 */
package com.bm.xinteyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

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

import org.junit.Test;

import java.util.List;

import shop.ShopServer;

/** Cart, order confirmation (address, coupon, code, points, invoice, remark, checks), payment page and result. */
public class OrderTest extends TestSupport.LoggedIn {

    @Test
    public void cartTicksItemsShowsTheTotalAndChecksOut() {
        // Both rows belong to user 1 and point at objectId 1: c1 is objectType 0 with count 2, and
        // c2 is objectType 1 with count 1.
        cartRow("c1", "0", "1", "2");
        cartRow("c2", "1", "1", "1");
        ShoppingCartActivity cart = open(ShoppingCartActivity.class);
        List<View> rows = rows((ListView) cart.findViewById(R.id.lv_cart), R.id.cb_check, 2);
        assertEquals("999感冒灵颗粒", text(rows.get(0), R.id.tv_name));
        assertEquals("x2", text(rows.get(0), R.id.tv_count));
        assertEquals("感冒组合装", text(rows.get(1), R.id.tv_name));

        // With no row ticked, settling only shows a toast and starts no screen.
        cart.findViewById(R.id.tv_settle).performClick();
        assertEquals("请选择要结算的商品", toast());
        assertNull(shadowOf(cart).getNextStartedActivity());

        // The total is the sum of unit price × count over the ticked rows: c1 gives 2 × 25.50 =
        // 51.00, and adding c2 gives 86.00, so c2 adds 35.00.
        rows.get(0).findViewById(R.id.cb_check).performClick();
        assertEquals("合计：￥51.00", text(cart, R.id.tv_total));
        rows.get(1).findViewById(R.id.cb_check).performClick();
        assertEquals("合计：￥86.00", text(cart, R.id.tv_total));
        cart.findViewById(R.id.tv_settle).performClick();
        Intent confirm = started(OrderConfirmActivity.class);
        // With rows of both object types ticked, the group extra is empty; once only the
        // objectType 1 row is left, it becomes "1".
        assertEquals("", confirm.getStringExtra("goodsGroup"));
        GoodsBean[] goods = new Gson().fromJson(confirm.getStringExtra("goodsList"), GoodsBean[].class);
        // Each ticked row becomes one GoodsBean that carries its cart id and object type; the unit
        // price is checked only for the first row.
        assertEquals("1/2/25.5/c1/0", goods[0].id + "/" + goods[0].num + "/" + goods[0].price + "/"
                + goods[0].shopcarIds + "/" + goods[0].objectType);
        assertEquals("1/1/c2/1", goods[1].id + "/" + goods[1].num + "/" + goods[1].shopcarIds + "/" + goods[1].objectType);

        // Unticking c1 leaves c2 alone, so the total falls from 86.00 to its 35.00.
        rows.get(0).findViewById(R.id.cb_check).performClick();
        assertEquals("合计：￥35.00", text(cart, R.id.tv_total));
        cart.findViewById(R.id.tv_settle).performClick();
        assertEquals("1", started(OrderConfirmActivity.class).getStringExtra("goodsGroup"));
    }

    @Test
    public void confirmOrderWithCouponPointsInvoiceAndRemark() {
        // c1 is the row this order consumes, while c9 belongs to user 1 but is left out of the
        // order, so it has to survive placing it.
        cartRow("c1", "0", "1", "2");
        cartRow("c9", "0", "2", "1");
        // Two units at 25.20 come to 50.40, and with the 10.00 freight asserted below the payable
        // amount the test waits for is 60.40.
        OrderConfirmActivity order = openConfirm("2", goods("1", "2", "25.20", "c1"));
        // Address, coupon hint, payable amount and point balance all arrive in the background, so
        // the test waits for all four together before reading anything.
        waitUntil("the address and coupons", () -> text(order, R.id.tv_name).equals("张三")
                && text(order, R.id.tv_commoup).equals("有可用优惠券")
                && text(order, R.id.tv_pay_in_fact).equals("￥60.40元")
                && text(order, R.id.tv_score).startsWith("您总计现有120积分"));
        assertEquals("共2件", text(order, R.id.tv_count));
        assertEquals("￥10.00元", text(order, R.id.tv_freight));

        order.findViewById(R.id.llayout_order).performClick();
        OrderGoodsDetailsActivity list = openStarted(OrderGoodsDetailsActivity.class);
        // The goods-details list shows the ordered quantity as "x2".
        assertEquals("x2", text(rows((ListView) list.findViewById(R.id.listview_goods), R.id.tv_num, 1).get(0), R.id.tv_num));

        order.findViewById(R.id.rlayout_discount).performClick();
        // The coupon picker's result intent is handed to the order screen by hand; taking the ￥10
        // coupon lowers 60.40 to 50.40.
        Intent pick = shadowOf(order).getNextStartedActivity();
        WorkableCouponActivity coupons = open(WorkableCouponActivity.class, pick);
        View coupon = rows(refreshable(coupons.findViewById(R.id.workable_coupon_fragment_list)), R.id.item_my_coupon_tv_money, 1).get(0);
        assertEquals("￥10", text(coupon, R.id.item_my_coupon_tv_money));
        coupon.performClick();
        shadowOf(order).receiveResult(pick, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
        assertEquals("￥50.40元", text(order, R.id.tv_pay_in_fact));

        // Asking for 200 points is refused because only 120 are held; 80 points take 0.80 off, so
        // 50.40 becomes 49.60.
        order.findViewById(R.id.cb_integral).performClick();
        type("200");
        assertEquals("最多只能使用120积分", toast());
        type("80");
        assertEquals("80", text(order, R.id.tv_userscore));
        assertEquals("￥49.60元", text(order, R.id.tv_pay_in_fact));

        // An empty invoice title is refused with a toast; the title is then entered and the box
        // tapped again.
        order.findViewById(R.id.cb_invoice).performClick();
        type("");
        assertEquals("请输入发票抬头", toast());
        type("某某公司");
        order.findViewById(R.id.cb_invoice).performClick();

        order.findViewById(R.id.rlayout_remark).performClick();
        // The remark travels back through RemarkActivity's result intent, and the placed order is
        // expected to store it.
        Intent remarkIntent = shadowOf(order).getNextStartedActivity();
        RemarkActivity remark = open(RemarkActivity.class, remarkIntent);
        fill(remark, R.id.et_remark, "请尽快发货");
        remark.findViewById(R.id.btn_ok).performClick();
        shadowOf(order).receiveResult(remarkIntent, Activity.RESULT_OK, shadowOf(remark).getResultIntent());

        submit(order, R.id.tv_dialog_confirm).findViewById(R.id.tv_dialog_confirm).performClick(); // 未填优惠码，继续提交
        dialog().findViewById(R.id.tv_confirm).performClick(); // 支付提醒
        // The pay screen's orderNum extra is the key used to find the stored order row.
        Intent pay = waitStarted(OrderPayActivity.class);
        JsonObject placed = shop.find("orders", "ordernum", pay.getExtras().getString("orderNum"));
        assertEquals("49.600002", pay.getExtras().getString("realpay")); // the app's float sum
        // Joined in this order are status, couponId, isInvoice, invoice, score, remark, realpay,
        // expenses and proNum; the stored realpay has two decimals, while the intent extra above
        // carries the raw float sum.
        assertEquals("0/1/1//80/请尽快发货/49.60/10.00/2", field(placed, "status") + "/" + field(placed, "couponId") + "/"
                + field(placed, "isInvoice") + "/" + field(placed, "invoice") + "/" + field(placed, "score") + "/"
                + field(placed, "remark") + "/" + field(placed, "realpay") + "/" + field(placed, "expenses") + "/" + field(placed, "proNum"));
        // Placing the order sets the used coupon's status to 1 and removes only the ordered cart
        // row c1, leaving 120 − 80 = 40 points.
        assertEquals("1", field(shop.find("usercoupon", "id", "1"), "status"));
        assertNull(shop.find("shopcar", "id", "c1"));
        assertNotNull(shop.find("shopcar", "id", "c9"));
        assertEquals(40, points("1"));
        // The order's detail line carries the two ordered units.
        assertEquals("2", field(shop.where("orderinfo", "orderId", field(placed, "id")).get(0), "count"));
    }

    @Test
    public void discountCodeTypedOrScannedLowersThePriceAndBindsTheDoctor() {
        // Two units at 12.00 make 24.00 with no cart row behind them; after the 5.00 buy-give
        // discount the screen is expected to show 29.00 payable.
        OrderConfirmActivity order = openConfirm("", goods("2", "2", "12.00", null));
        waitUntil("the buy-give discount", () -> text(order, R.id.tv_discount_money).equals("-￥5.00元")
                && text(order, R.id.tv_pay_in_fact).equals("￥29.00元"));

        order.findViewById(R.id.tv_code).performClick();
        // An empty code is refused on the spot, but an unknown code is refused by the shop, so
        // that toast is waited for.
        type("");
        assertEquals("请输入优惠码", toast());
        type("XX0000");
        waitToast("优惠码无效");

        order.findViewById(R.id.iv_scan).performClick();
        // The scanner is started with type "3" and its result carries the code under "code"; the
        // code's 4.0 discount takes 29.00 down to 25.00, and a dialog states that price.
        Intent scan = shadowOf(order).getNextStartedActivity();
        assertEquals("3", scan.getStringExtra("type"));
        shadowOf(order).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("code", "YS2003"));
        waitUntil("the code's price", () -> text(order, R.id.tv_pay_in_fact).equals("￥25.00元"));
        assertEquals("4.0元", text(order, R.id.tv_discount));
        assertEquals("优惠价格￥4.0", dialogText());

        submit(order, R.id.tv_confirm).findViewById(R.id.tv_confirm).performClick(); // 已填优惠码：直接支付提醒
        Intent pay = waitStarted(OrderPayActivity.class);
        // The placed order keeps the code and its cash-back value, and placing it links user 1 to
        // user 203 in usersgroups in the background, which is why that link is polled.
        JsonObject placed = shop.find("orders", "ordernum", pay.getExtras().getString("orderNum"));
        assertEquals("YS2003/9.0", field(placed, "discountCode") + "/" + field(placed, "cashBack"));
        waitUntil("the doctor bound", () -> shop.where("usersgroups", "usersIdOne", "1").stream()
                .anyMatch(row -> field(row, "usersIdTwo").equals("203")));

        // A bad code entered after a good one puts the prices back: the payable amount returns to
        // 29.00 and the code-discount text is emptied.
        order.findViewById(R.id.tv_code).performClick();
        type("XX0000"); // a rejected code takes the applied code and its discount away
        waitUntil("the rejected code cleared", () -> text(order, R.id.tv_code).isEmpty());
        assertEquals("￥29.00元", text(order, R.id.tv_pay_in_fact));
        assertEquals("", text(order, R.id.tv_discount));
    }

    @Test
    public void submitChecksAddressDeliveryAndWhatProductsAllow() {
        // User 2 has no address, so loading shows a toast and the add-address row, and submit is
        // refused at once with a toast.
        logIn("2");
        OrderConfirmActivity noAddress = openConfirm("", goods("1", "1", "25.50", null));
        waitToast("请先添加收货地址");
        assertEquals(View.VISIBLE, noAddress.findViewById(R.id.rlayout_address_click).getVisibility());
        noAddress.findViewById(R.id.tv_submit).performClick();
        assertEquals("请添加收货地址", toast());

        logIn("1");
        // Product 8 does not allow points, so once the screen has loaded the points checkbox is
        // disabled.
        OrderConfirmActivity order = openConfirm("", goods("8", "1", "198.00", null));
        waitUntil("the address", () -> text(order, R.id.tv_name).equals("张三") && text(order, R.id.tv_score).startsWith("您总计"));
        waitUntil("points not allowed for this product", () -> !order.findViewById(R.id.cb_integral).isEnabled());
        submit(order, R.id.tv_dialog_confirm).dismiss(); // 可配送：未填优惠码的提示

        order.findViewById(R.id.li_jiajia).performClick();
        // The address chooser is started with the extra "order"; its result carries a whole shop
        // address row as JSON under "json".
        Intent choose = shadowOf(order).getNextStartedActivity();
        assertEquals("order", choose.getStringExtra("order"));
        String beijing = new Gson().toJson(shop.find("address", "id", "2"));
        shadowOf(order).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("json", beijing));
        assertEquals("张小明", text(order, R.id.tv_name));
        // The delivery check for the newly chosen address is answered in the background, so each
        // poll taps submit again until the refusal toast appears.
        waitUntil("delivery refused for the new address", () -> {
            order.findViewById(R.id.tv_submit).performClick();
            return "该产品暂不能配送至您所选地区".equals(toast());
        });
    }

    @Test
    public void payPageLoadsAndTheResultLeadsToOrders() {
        // An unpaid order N91 for user 1 with 61.0 to pay is stored, and the same two values are
        // passed as extras.
        add("orders", "id", "91", "ordernum", "N91", "usersId", "1", "status", "0", "realpay", "61.0");
        Bundle extras = new Bundle();
        extras.putString("orderNum", "N91");
        extras.putString("realpay", "61.0");
        OrderPayActivity pay = open(OrderPayActivity.class, new Intent().putExtras(extras));
        WebView web = pay.findViewById(R.id.order_pay_web);
        // The payment page URL is built from the ordernum extra with way=0.
        waitUntil("the payment page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("http://www.shop.example/xtys/service/common/payPage?ordernum=N91&way=0", shadowOf(web).getLastLoadedUrl());

        // Although opened without extras, the result screen is expected to show N91 and 61.0, the
        // values of the payment screen opened just before it.
        ConfirmSuccessActivity result = open(ConfirmSuccessActivity.class);
        assertEquals("订单编号：N91", text(result, R.id.tv_biaohao));
        assertEquals("￥61.0", text(result, R.id.tv_jiage));
        // Confirming opens the order list on tab "0" and finishes the screen, while goshop on a
        // second copy returns to MainActivity.
        result.findViewById(R.id.btnConfirm).performClick();
        assertEquals("0", started(MyOrderActivity.class).getExtras().getString("itemId"));
        assertTrue(result.isFinishing());

        ConfirmSuccessActivity again = open(ConfirmSuccessActivity.class);
        again.findViewById(R.id.goshop).performClick();
        started(MainActivity.class);

        // With common/list answered by ShopServer.EMPTY, the reopened pay screen still has to
        // close its dialog.
        shop.on("common/list", r -> ShopServer.EMPTY);
        open(OrderPayActivity.class, new Intent().putExtras(extras));
        waitUntil("the empty answer", () -> !dialog().isShowing());
    }

    /** Types into the order screen's input dialog and confirms. */
    private static void type(String value) {
        enter(value, R.id.et_dialog_nickname, R.id.tv_dialog_confirm);
    }

    private void cartRow(String id, String objectType, String objectId, String count) {
        // Every cart row belongs to user 1 in city 200; objectType is passed on unchanged to the
        // beans the cart hands to the confirmation screen.
        add("shopcar", "id", id, "usersId", "1", "objectId", objectId, "objectType", objectType, "count", count, "cityId", "200");
    }

    private static GoodsBean goods(String id, String num, String price, String shopcarIds) {
        // Builds a bean as the cart would pass it: objectType "0", city "200", and a name and
        // image path derived from the id (id "2" gives "商品2" and "upload/product/2.jpg");
        // shopcarIds is null when no cart row stands behind it.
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
        // The goods go as a JSON array under "goodsList" and the group string under "goodsGroup",
        // the same extras the cart sets when it settles.
        return open(OrderConfirmActivity.class, new Intent().putExtra("goodsList", new Gson().toJson(goods))
                .putExtra("goodsGroup", goodsGroup));
    }

    /** Taps submit until the order passes its checks (the stock answer comes in the background) and a dialog with the button opens. */
    private static Dialog submit(OrderConfirmActivity order, int buttonId) {
        // The check comes before the tap so that no extra submit follows once the wanted dialog is
        // open; tapping again on each poll covers submits refused while the stock answer is still
        // pending.
        waitUntil("the order to pass its checks", () -> {
            if (dialog() != null && dialog().isShowing() && dialog().findViewById(buttonId) != null) {
                return true;
            }
            order.findViewById(R.id.tv_submit).performClick();
            return false;
        });
        // Returns the dialog that passed the check, so the caller can tap its button or dismiss
        // it.
        return dialog();
    }
}
