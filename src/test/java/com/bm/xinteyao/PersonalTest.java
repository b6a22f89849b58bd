/*
 * Exercises the personal-centre screens against the in-process shop, asserting both the views and
 * the shop rows each action leaves behind. Tests seed rows with add and swap shop handlers with
 * shop.on, which hands back the handler it replaced so that it can be put back. That swap is how
 * failed pages, empty answers and delayed answers are staged. pullDown bundles this for
 * pull-to-refresh lists: wait for rows, swap the handler, pull down, expect the rows gone, wait
 * for the answer, restore. Screens opened from the home screen go through openPersonCentre, and
 * ViewPager pages through page and fragment, which wait until the fragment has a view.
 */
package com.bm.xinteyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bm.xinteyao.activity.AboutUsActivity;
import com.bm.xinteyao.activity.FeedBackActivity;
import com.bm.xinteyao.activity.GetCouponActivity;
import com.bm.xinteyao.activity.GoodsDetailsActivity;
import com.bm.xinteyao.activity.HealthArticleDetailActivity;
import com.bm.xinteyao.activity.HelpActivity;
import com.bm.xinteyao.activity.MainActivity;
import com.bm.xinteyao.activity.MyCouponActivity;
import com.bm.xinteyao.activity.MyFavoriteActivity;
import com.bm.xinteyao.activity.MyFootprintActivity;
import com.bm.xinteyao.activity.MyIntegralActivity;
import com.bm.xinteyao.activity.MyIntegralRuleActivity;
import com.bm.xinteyao.activity.MyOrderActivity;
import com.bm.xinteyao.activity.MyShareActivity;
import com.bm.xinteyao.activity.ServiceActivity;
import com.bm.xinteyao.activity.SettingActivity;
import com.bm.xinteyao.activity.SignInRecordActivity;
import com.bm.xinteyao.activity.TradeDetailActivity;
import com.bm.xinteyao.adapter.MyFragmentPagerAdapter;
import com.bm.xinteyao.dialog.CuccessQiandaoDialog;
import com.bm.xinteyao.fragment.MyFavorityArticleFragment;
import com.bm.xinteyao.fragment.PersonCenterFragment;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Semaphore;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import shop.OrderApi;
import shop.ShopServer;

/** Personal centre: profile, avatar, sign-in, points, coupons, trade history, favourites, footprints, share, settings. */
public class PersonalTest extends TestSupport.LoggedIn {

    @Test
    public void personCentreShowsTheUserAndOpensItsShortcuts() {
        MainActivity main = openPersonCentre();
        // The centre shows user 1's 120 points; the first shortcut opens the order list on tab
        // "1", and the next one opens ServiceActivity.
        assertEquals("积分：120分", text(main, R.id.person_center_jf));
        main.findViewById(R.id.person_center_order_dfk).performClick();
        assertEquals("1", started(MyOrderActivity.class).getExtras().getString("itemId"));
        main.findViewById(R.id.person_center_order_sh).performClick();
        started(ServiceActivity.class);
    }

    @Test
    public void takingAPhotoChangesTheAvatar() {
        MainActivity main = openPersonCentre();
        // The avatar popup's camera entry starts an ACTION_IMAGE_CAPTURE intent for a result.
        main.findViewById(R.id.person_center_change_head).performClick();
        popup().findViewById(R.id.tv_popup_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A 100 × 80 bitmap comes back under "data", the way a camera thumbnail result is
        // delivered.
        Bitmap photo = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        JsonObject user = shop.find("users", "id", "1");
        // The upload rewrites the users row's head field in the background, so it is polled until
        // it carries the upload prefix.
        waitUntil("the head uploaded", () -> field(user, "head").startsWith("xtys_server_upload/"));
        // Switching to another tab and back reloads the profile, after which the stored UserHead
        // preference has to match the new head.
        main.findViewById(R.id.rlyout_main).performClick();
        main.findViewById(R.id.rlayout_person_center).performClick();
        waitUntil("findByUserId answers the new head", () -> field(user, "head").equals(prefs("UserHead")));
        // Files written under PersonCenterFragment.IMAGE_PATH by this test are deleted.
        for (File file : new File(PersonCenterFragment.IMAGE_PATH).listFiles()) {
            file.delete();
        }
    }

    @Test
    public void dailySignInEarnsPointsOnceADay() {
        MainActivity main = openPersonCentre();
        // The first sign-in of the day is expected to add 5 points, taking 120 to 125, and to
        // store exactly one registration row.
        main.findViewById(R.id.person_center_qiandao).performClick();
        waitUntil("the success dialog", () -> dialog() instanceof CuccessQiandaoDialog);
        Dialog dialog = dialog();
        assertEquals("签到成功！获得5积分", text(dialog.findViewById(R.id.dialog_jf)));
        dialog.findViewById(R.id.dialog_success_ok_qiandao_else).performClick();
        waitUntil("the new points", () -> text(main, R.id.person_center_jf).equals("积分：125分"));
        assertEquals(1, shop.where("registration", "usersId", "1").size());

        // A second tap is refused at once, since the toast is read without waiting, and no second
        // row is stored.
        main.findViewById(R.id.person_center_qiandao).performClick();
        assertEquals("今天已签到，请勿重复签到", toast());
        assertEquals(1, shop.where("registration", "usersId", "1").size());
    }

    @Test
    public void aProfileAnswerAfterLeavingTheHomeScreenIsDropped() {
        // The home screen is built through a controller so that it can be paused, stopped and
        // destroyed in the middle of the test.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = openPersonCentre(home.get());
        waitAnswered(); // the home page loaded
        // the profile reload after a sign-in is answered only once the user has left the home screen
        Semaphore left = new Semaphore(0);
        // The original profile handler is kept so that the delayed handler can answer with it.
        ShopServer.Handler profile = shop.on("usersinfo/findByUserId", null);
        // The replacement blocks the answer on a semaphore with no permits, so the profile reload
        // after the sign-in cannot finish until release.
        shop.on("usersinfo/findByUserId", r -> {
            left.acquireUninterruptibly();
            return profile.handle(r);
        });
        main.findViewById(R.id.person_center_qiandao).performClick();
        waitUntil("the success dialog", () -> dialog() instanceof CuccessQiandaoDialog);
        // The home screen is destroyed before the permit is released, so the profile answer
        // reaches an activity that is already gone, and the test passes if that answer is handled
        // without failing.
        home.pause().stop().destroy();
        left.release();
        waitAnswered(); // the profile answered
    }

    @Test
    public void repeatedSignInIsRefusedByTheShop() {
        MainActivity main = openPersonCentre();
        // A registration row stamped today makes the shop refuse the sign-in; the refusal arrives
        // as a toast and the points stay at 120.
        add("registration", "usersId", "1", "createTime", day(0) + " 08:00:00");
        main.findViewById(R.id.person_center_qiandao).performClick();
        waitToast("今天已签到，请勿重复签到");
        assertEquals("积分：120分", text(main, R.id.person_center_jf));
    }

    @Test
    public void signInRecordListsTheDaysPageByPage() {
        // A single sign-in 25 days ago against a list that covers each day back from today.
        add("registration", "usersId", "1", "createTime", day(-25) + " 09:00:00");
        SignInRecordActivity record = open(SignInRecordActivity.class);
        AbsListView list = refreshable(record.findViewById(R.id.sign_in_record_list));
        // The first page holds 20 days with today on top, marked unsigned; paging up makes 26
        // rows, and the last one, 25 days back, is marked signed.
        View today = items(list, 20).get(0);
        assertEquals(day(0), text(today, R.id.sign_in_record_tv_time));
        assertEquals(R.mipmap.sign_in_record_no, icon(today.findViewById(R.id.sign_in_record_iv_statuds)));
        record.onPullUpToRefresh(null);
        View first = items(list, 26).get(25);
        assertEquals(day(-25), text(first, R.id.sign_in_record_tv_time));
        assertEquals(R.mipmap.sign_in_record_ok, icon(first.findViewById(R.id.sign_in_record_iv_statuds)));
        // After the empty pull-down has cleared the list, paging up starts again from the first
        // page with today on top.
        pullDown(record, list, R.id.sign_in_record_tv_time, "registration/findByUsersId", r -> ShopServer.EMPTY);
        record.onPullUpToRefresh(null);
        assertEquals(day(0), text(items(list, 20).get(0), R.id.sign_in_record_tv_time));
    }

    @Test
    public void pointsShowTheTotalTheHistoryAndTheRules() {
        MyIntegralActivity points = open(MyIntegralActivity.class);
        // The seeded history has two rows, and the total of 120 loads separately, which is why it
        // is waited for.
        List<View> rows = items(refreshable(points.findViewById(R.id.my_integral_list)), 2);
        waitUntil("the total", () -> text(points, R.id.my_integral_all).equals("120"));
        assertEquals("评价商品", text(rows.get(0), R.id.item_my_integral_way));
        assertEquals("+100", text(rows.get(1), R.id.item_my_integral_number));
        // The rules screen loads its content as data with a base URL, and that content must
        // contain the rules title.
        points.findViewById(R.id.tv_right_operate).performClick();
        WebView web = openStarted(MyIntegralRuleActivity.class).findViewById(R.id.my_integral_web_view);
        waitUntil("the rules", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("积分规则"));
        // A null handler makes the refresh fail as an HTTP error, and the rows still go at once.
        pullDown(points, refreshable(points.findViewById(R.id.my_integral_list)), R.id.item_my_integral_way, "integrals/findByUsersId", null);
    }

    @Test
    public void pointsHistoryPagesOnAfterAFailedPage() {
        // Nine more rows added to the seeded history make 11 in all; with "2016-01-0" + i, i runs
        // 1 to 9 so every date stays valid.
        for (int i = 1; i <= 9; i++) {
            add("integrals", "usersId", "1", "score", "+5", "createTime", "2016-01-0" + i);
        }
        MyIntegralActivity points = open(MyIntegralActivity.class);
        AbsListView list = refreshable(points.findViewById(R.id.my_integral_list));
        // The first page shows 10 rows.
        items(list, 10);
        // With the handler removed, the next page fails; the test waits for the loading dialog to
        // close before putting the handler back.
        ShopServer.Handler old = shop.on("integrals/findByUsersId", null);
        points.onPullUpToRefresh(null);
        waitUntil("the failed page", () -> !dialog().isShowing());
        shop.on("integrals/findByUsersId", old);
        // The retry has to fetch the page that failed, bringing the list to 11 rows, so a failed
        // page does not move the paging on.
        points.onPullUpToRefresh(null);
        items(list, 11);
    }

    @Test
    public void myCouponsByState() {
        MyCouponActivity coupons = open(MyCouponActivity.class);
        // Tab 0 lists user 1's unused coupon with its value, threshold and count; tab 1 has the
        // ￥15 coupon.
        View unused = items(couponList(coupons, 0), 1).get(0);
        assertEquals("￥10", text(unused, R.id.item_my_coupon_tv_money));
        assertEquals("满0元可使用", text(unused, R.id.item_my_coupon_tiaojian));
        assertEquals("X1", text(unused, R.id.item_my_coupon_num));
        assertEquals("￥15", text(items(couponList(coupons, 1), 1).get(0), R.id.item_my_coupon_tv_money));
        // The third tab is selected before its list is read, and that list shows a coupon's
        // validity range.
        coupons.findViewById(R.id.my_favority_tv_guid3).performClick();
        assertEquals("有效期：2016-01-01至2016-12-31", text(items(couponList(coupons, 2), 1).get(0), R.id.item_my_coupon_time));

        // User 2 has no coupons, so the first tab shows its empty view.
        logIn("2");
        View empty = page(open(MyCouponActivity.class), R.id.my_favority_viewpager, 0).findViewById(R.id.my_coupon_list_null);
        waitUntil("the empty view", () -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void myCouponsGoAtOnceWhenTheShopHasNoneLeft() {
        // Built through a controller so that a pause and resume can trigger a reload.
        ActivityController<MyCouponActivity> coupons = Robolectric.buildActivity(MyCouponActivity.class).setup();
        AbsListView unused = couponList(coupons.get(), 0);
        rows(unused, R.id.item_my_coupon_tv_money, 1);
        // With every usercoupon row gone, the reload on resume has to drop the shown row right
        // away and show the empty view.
        shop.table("usercoupon").clear();
        coupons.pause().resume();
        rows(unused, R.id.item_my_coupon_tv_money, 0);
        View empty = page(coupons.get(), R.id.my_favority_viewpager, 0).findViewById(R.id.my_coupon_list_null);
        waitUntil("the empty view", () -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void couponCentreClaimsCouponsWhileAnyAreLeft() {
        GetCouponActivity centre = open(GetCouponActivity.class);
        // Coupons in the register tab have no limit and show "无限".
        centre.findViewById(R.id.get_coupon_register_ll).performClick();
        assertEquals("无限", text(items(centre.findViewById(R.id.get_coupon_register_lv), 1).get(0), R.id.item_get_coupon_number));
        centre.findViewById(R.id.get_coupon_order_ll).performClick();
        AbsListView order = centre.findViewById(R.id.get_coupon_order_lv);
        // Claiming a coupon from the order tab decrements its stock to 199 and gives user 1 one
        // unused usercoupon row.
        items(order, 1).get(0).performClick();
        waitToast("成功领取优惠券，请到优惠券页面查看。");
        assertEquals("199", field(shop.find("coupon", "id", "2"), "number"));
        assertEquals(1, shop.where("usercoupon", "couponId", "2").stream().filter(c -> field(c, "status").equals("0")).count());

        // the last coupon of a kind, then none is left
        centre.findViewById(R.id.get_coupon_share_ll).performClick();
        AbsListView share = centre.findViewById(R.id.get_coupon_share_lv);
        // The share-tab coupon has one left: the first claim takes its count to 0, and the second
        // is refused, so coupon 3 ends up with a single usercoupon row.
        assertEquals("1", text(items(share, 1).get(0), R.id.item_get_coupon_number));
        items(share, 1).get(0).performClick();
        waitUntil("none left", () -> text(items(share, 1).get(0), R.id.item_get_coupon_number).equals("0"));
        items(share, 1).get(0).performClick();
        waitToast("优惠券已领完");
        assertEquals(1, shop.where("usercoupon", "couponId", "3").size());

        // The new tab has no claimable coupons and says so in a toast.
        centre.findViewById(R.id.get_coupon_new_ll).performClick();
        waitToast("此类型暂无可领取优惠券");

        // a claim after which the shop lists none of the kind: its rows go
        shop.on("coupon/list", r -> ShopServer.list(new ArrayList<>()));
        rows(order, R.id.item_get_coupon_number, 1).get(0).performClick();
        rows(order, R.id.item_get_coupon_number, 0);
    }

    @Test
    public void tradeHistoryListsPaidGoods() {
        // An order for user 1 with one detail line: product 2, three units.
        add("orders", "id", "900", "ordernum", "N900", "usersId", "1", "status", "0");
        add("orderinfo", "orderId", "900", "objectId", "2", "count", "3", "productName", "板蓝根颗粒", "productPath", "upload/product/2.jpg");
        // Once N900 is marked paid it shows up in the trade history; four rows are expected, with
        // this one first.
        OrderApi.markPaid(shop, "N900");
        TradeDetailActivity trades = open(TradeDetailActivity.class);
        View row = items(refreshable(trades.findViewById(R.id.trade_detail_list)), 4).get(0);
        assertEquals("板蓝根颗粒", text(row, R.id.trade_detail_list_title));
        assertEquals("x3", text(row, R.id.trade_detail_list_number));
        row.performClick();
        // Tapping a trade row opens the details of its objectId.
        assertEquals("2", started(GoodsDetailsActivity.class).getStringExtra("id"));
        pullDown(trades, refreshable(trades.findViewById(R.id.trade_detail_list)), R.id.trade_detail_list_title, "tradeinfo/findByUsersId", r -> ShopServer.EMPTY);
    }

    @Test
    public void favouriteGoodsAndArticles() {
        // Collects article 101 (objectType 1) for user 1, alongside the goods collected in the
        // seed data.
        add("collects", "usersId", "1", "objectId", "101", "objectType", "1");
        MyFavoriteActivity favourites = open(MyFavoriteActivity.class);
        AbsListView goods = refreshable(page(favourites, R.id.my_my_favorite_viewpager, 0).findViewById(R.id.my_favorite_goods_grid));
        View product = items(goods, 1).get(0);
        assertEquals("加入我的药箱", text(product, R.id.my_favorite_goods_add_car));
        // Adding the favourite product to the cart stores a cart row for product 7, and tapping
        // the product opens its details.
        product.findViewById(R.id.my_favorite_goods_add_car).performClick();
        waitToast("已经成功加入购物车，请查看购物车。");
        assertEquals("7", field(shop.find("shopcar", "usersId", "1"), "objectId"));
        product.performClick();
        assertEquals("7", started(GoodsDetailsActivity.class).getStringExtra("id"));
        // Cancelling the favourite asks for confirmation and then empties the goods grid.
        product.findViewById(R.id.my_favorite_goods_cancel).performClick();
        dialog().findViewById(R.id.tv_dialog_confirm).performClick();
        waitUntil("the goods removed", () -> count(goods) == 0);

        // Articles sit on the second pager page; a tap opens the article by id, and a long press
        // followed by confirmation removes its collects row, leaving user 1 with none.
        AbsListView articles = refreshable(page(favourites, R.id.my_my_favorite_viewpager, 1).findViewById(R.id.my_favorite_article_list));
        View row = items(articles, 1).get(0);
        assertEquals("感冒了该怎么办", text(row, R.id.my_favorite_article_title));
        row.performClick();
        assertEquals("101", started(HealthArticleDetailActivity.class).getExtras().getString("id"));
        row.performLongClick();
        dialog().findViewById(R.id.tv_dialog_confirm).performClick();
        waitUntil("the article removed", () -> shop.where("collects", "usersId", "1").isEmpty());
    }

    @Test
    public void favouriteArticlesPageOnAfterAFailedPageAndGoAtOnceOnPullDown() {
        // Eleven article favourites, 101 to 111, spill onto a second page.
        for (int id = 101; id <= 111; id++) {
            add("collects", "usersId", "1", "objectId", String.valueOf(id), "objectType", "1");
        }
        MyFavoriteActivity favourites = open(MyFavoriteActivity.class);
        MyFavorityArticleFragment articles = (MyFavorityArticleFragment) fragment(favourites, R.id.my_my_favorite_viewpager, 1);
        AbsListView list = refreshable(articles.getView().findViewById(R.id.my_favorite_article_list));
        items(list, 10);
        // With the handler removed, the next page fails with the no-network toast.
        ShopServer.Handler old = shop.on("collects/list", null);
        articles.onPullUpToRefresh(null);
        waitToast("当前无网络连接，请检查网络");
        shop.on("collects/list", old);
        // The retry brings the list to 11 rows, so the failed page was fetched again and not
        // skipped.
        articles.onPullUpToRefresh(null);
        items(list, 11);
        // A pull-down that fails has to clear the rows right away as well.
        shop.on("collects/list", null);
        articles.onPullDownToRefresh(null);
        rows(list, R.id.my_favorite_article_title, 0);
    }

    @Test
    public void footprintsAreListedAndCleared() {
        // Two footprints whose createTime puts product 5 after product 3.
        add("footprints", "usersId", "1", "productId", "3", "createTime", "2016-06-03 10:00:00");
        add("footprints", "usersId", "1", "productId", "5", "createTime", "2016-06-05 10:00:00");
        MyFootprintActivity footprints = open(MyFootprintActivity.class);
        AbsListView grid = refreshable(footprints.findViewById(R.id.my_footprint_grid));
        // An empty pull-down clears the grid; afterwards the list is reloaded below.
        pullDown(footprints, grid, R.id.my_footprint_title, "footprints/findByUsersId", r -> ShopServer.EMPTY);
        // While footprints/del answers ShopServer.EMPTY, tapping clear leaves both rows, so a
        // refresh still shows two with product 5 first.
        ShopServer.Handler del = shop.on("footprints/del", r -> ShopServer.EMPTY);
        footprints.findViewById(R.id.tv_right_operate).performClick();
        footprints.onPullDownToRefresh(null);
        items(grid, 2).get(0).performClick();
        waitAnswered();
        // The real delete handler is restored only after the row tap's request has been answered.
        shop.on("footprints/del", del);
        assertEquals("5", started(GoodsDetailsActivity.class).getStringExtra("id"));
        // With the real handler, clearing empties user 1's footprints and relabels the button;
        // another tap then only shows a toast.
        footprints.findViewById(R.id.tv_right_operate).performClick();
        waitToast("足迹已清空");
        assertTrue(shop.where("footprints", "usersId", "1").isEmpty());
        assertEquals("足迹已清除", text(footprints, R.id.tv_right_operate));
        footprints.findViewById(R.id.tv_right_operate).performClick();
        assertEquals("你没有浏览记录", toast());
    }

    /** Pulls the shown list down while the shop answers the path so (null: HTTP error): the rows go at once. */
    private void pullDown(PullToRefreshBase.OnRefreshListener2<?> screen, AbsListView list, int rowId, String path, ShopServer.Handler answer) {
        // Waits for rows first, so the emptiness checked afterwards is caused by the pull-down and
        // not by a list that never loaded.
        waitUntil("rows shown", () -> !rows(list, rowId).isEmpty());
        // The swapped handler stays in place until the answer is in, so the refresh is served by
        // it.
        ShopServer.Handler old = shop.on(path, answer);
        screen.onPullDownToRefresh(null);
        // The rows are expected to go before the answer comes, not when it arrives.
        rows(list, rowId, 0);
        waitUntil("the answer", () -> !dialog().isShowing());
        shop.on(path, old);
    }

    @Test
    public void sharingTheAppEarnsSharePoints() {
        MyShareActivity share = open(MyShareActivity.class);
        waitUntil("the share points", () -> text(share, R.id.my_share_jf_number).equals("0"));
        // Picking QQ before it is authorized makes sharing fail and leaves 0 share points.
        OnekeyShare.pick(QQ.NAME);
        share.findViewById(R.id.my_share_finish).performClick();
        waitToast("分享失败");
        assertEquals("0", text(share, R.id.my_share_jf_number));

        // Once QQ is authorized, sharing succeeds and earns 10 points.
        Platform.authorize(QQ.NAME, "qq-1", "张三", "");
        OnekeyShare.pick(QQ.NAME);
        share.findViewById(R.id.my_share_finish).performClick();
        waitUntil("the points for sharing", () -> text(share, R.id.my_share_jf_number).equals("10"));
        assertEquals("分享成功", toast());
    }

    @Test
    public void settingsOpenFeedbackAboutUsAndHelp() {
        SettingActivity settings = open(SettingActivity.class);
        settings.findViewById(R.id.setting_about_us).performClick();
        Activity about = openStarted(AboutUsActivity.class);
        assertEquals("关于我们", text(about, R.id.tv_title));
        // The about and help screens only need one TextView whose text equals the content string
        // exactly.
        assertTrue(shows(about, about.getString(R.string.about_us_content)));
        settings.findViewById(R.id.setting_help).performClick();
        Activity help = openStarted(HelpActivity.class);
        assertEquals("帮助", text(help, R.id.tv_title));
        assertTrue(shows(help, help.getString(R.string.help_content)));

        settings.findViewById(R.id.setting_feed_back).performClick();
        FeedBackActivity feedback = openStarted(FeedBackActivity.class);
        // Empty feedback is refused with a toast and stores nothing; filled feedback stores a row
        // for user 1, thanks the user and finishes the screen.
        feedback.findViewById(R.id.feed_back_over).performClick();
        assertEquals("您提交的反馈不能为空！", toast());
        assertTrue(shop.table("feedback").isEmpty());
        fill(feedback, R.id.feed_back_content, "希望增加夜间送药");
        feedback.findViewById(R.id.feed_back_over).performClick();
        waitUntil("the thanks", feedback::isFinishing);
        assertEquals("您提交的反馈已经收到，感谢您宝贵的意见，我们将会尽快处理", toast());
        assertEquals("希望增加夜间送药", field(shop.find("feedback", "usersId", "1"), "content"));
    }

    /** The home screen with the personal tab tapped, once the profile is shown. */
    private static MainActivity openPersonCentre() {
        // Opens the home screen with the plain open helper.
        return openPersonCentre(open(MainActivity.class));
    }

    private static MainActivity openPersonCentre(MainActivity main) {
        // Taps the personal tab and waits until the name view exists and shows user 1's name; this
        // overload also works with a screen built by a controller.
        main.findViewById(R.id.rlayout_person_center).performClick();
        waitUntil("the profile", () -> main.findViewById(R.id.person_center_name) != null
                && text(main, R.id.person_center_name).equals("张三"));
        return main;
    }

    /** A page of a screen's ViewPager (fragments of MyFragmentPagerAdapter), once it has its view. */
    private static View page(Activity activity, int pagerId, int index) {
        // Returns the fragment's root view; callers look up their list inside it.
        return fragment(activity, pagerId, index).getView();
    }

    /** The fragment of that page, once it has its view. */
    private static Fragment fragment(Activity activity, int pagerId, int index) {
        // The pager's adapter is cast to MyFragmentPagerAdapter, so this only serves screens whose
        // pager uses that adapter.
        MyFragmentPagerAdapter pages = (MyFragmentPagerAdapter) ((ViewPager) activity.findViewById(pagerId)).getAdapter();
        // getItem is called again once the wait is over, and that fragment is the one returned.
        waitUntil("page " + index, () -> pages.getItem(index).getView() != null);
        return pages.getItem(index);
    }

    private static AbsListView couponList(MyCouponActivity coupons, int index) {
        // Index 0, 1 and 2 are the coupon tabs, in the order they are read in myCouponsByState.
        return refreshable(page(coupons, R.id.my_favority_viewpager, index).findViewById(R.id.my_coupon_fragment_list));
    }

    private static boolean shows(Activity activity, String text) {
        // Searches every TextView under the decor view for an exact match.
        return all(activity.getWindow().getDecorView(), TextView.class).stream().anyMatch(view -> text(view).equals(text));
    }

    /** yyyy-MM-dd of today plus the days given. */
    private static String day(int days) {
        // Adds the offset to the current date in the default calendar, so day(-25) is 25 days
        // back, formatted yyyy-MM-dd.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }
}
