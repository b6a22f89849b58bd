package com.bm.xinteyao;

import static com.bm.xinteyao.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.bm.xinteyao.fragment.PersonCenterFragment;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import shop.OrderApi;
import shop.ShopServer;

/** Personal centre: profile, avatar, sign-in, points, coupons, trade history, favourites, footprints, share, settings. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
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
    public void personCentreShowsTheUserAndOpensItsShortcuts() {
        MainActivity main = openPersonCentre();
        assertEquals("积分：120分", text(main, R.id.person_center_jf));
        main.findViewById(R.id.person_center_order_dfk).performClick();
        Intent orders = shadowOf(main).getNextStartedActivity();
        assertEquals(MyOrderActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("1", orders.getExtras().getString("itemId"));
        main.findViewById(R.id.person_center_order_sh).performClick();
        assertEquals(ServiceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void takingAPhotoChangesTheAvatar() {
        MainActivity main = openPersonCentre();
        main.findViewById(R.id.person_center_change_head).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_popup_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        JsonObject user = shop.find("users", "id", "1");
        waitUntil("the head uploaded", () -> user.get("head").getAsString().startsWith("xtys_server_upload/"));
        main.findViewById(R.id.rlyout_main).performClick();
        main.findViewById(R.id.rlayout_person_center).performClick();
        waitUntil("findByUserId answers the new head", () -> user.get("head").getAsString()
                .equals(main.getSharedPreferences("user_info", 0).getString("UserHead", "")));
        for (File file : new File(PersonCenterFragment.IMAGE_PATH).listFiles()) {
            file.delete();
        }
    }

    @Test
    public void dailySignInEarnsPointsOnceADay() {
        MainActivity main = openPersonCentre();
        main.findViewById(R.id.person_center_qiandao).performClick();
        waitUntil("the success dialog", () -> ShadowDialog.getLatestDialog() instanceof CuccessQiandaoDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("签到成功！获得5积分", text(dialog.findViewById(R.id.dialog_jf)));
        dialog.findViewById(R.id.dialog_success_ok_qiandao_else).performClick();
        waitUntil("the new points", () -> text(main, R.id.person_center_jf).equals("积分：125分"));
        assertEquals(1, shop.where("registration", "usersId", "1").size());

        main.findViewById(R.id.person_center_qiandao).performClick();
        assertEquals("今天已签到，请勿重复签到", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shop.where("registration", "usersId", "1").size());
    }

    @Test
    public void repeatedSignInIsRefusedByTheShop() {
        MainActivity main = openPersonCentre();
        JsonObject signedElsewhere = new JsonObject();
        signedElsewhere.addProperty("usersId", "1");
        signedElsewhere.addProperty("createTime", day(0) + " 08:00:00");
        shop.table("registration").add(signedElsewhere);
        main.findViewById(R.id.person_center_qiandao).performClick();
        waitUntil("the refusal", () -> "今天已签到，请勿重复签到".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("积分：120分", text(main, R.id.person_center_jf));
    }

    @Test
    public void signInRecordListsTheDaysPageByPage() {
        JsonObject old = new JsonObject();
        old.addProperty("usersId", "1");
        old.addProperty("createTime", day(-25) + " 09:00:00");
        shop.table("registration").add(old);
        SignInRecordActivity record = Robolectric.buildActivity(SignInRecordActivity.class).setup().get();
        AbsListView list = refreshable(record, R.id.sign_in_record_list);
        List<View> rows = rows(list, R.id.sign_in_record_tv_time, 20);
        assertEquals(day(0), text(rows.get(0), R.id.sign_in_record_tv_time));
        assertEquals(R.mipmap.sign_in_record_no, icon(rows.get(0), R.id.sign_in_record_iv_statuds));
        record.onPullUpToRefresh(null);
        View first = rows(list, R.id.sign_in_record_tv_time, 26).get(25);
        assertEquals(day(-25), text(first, R.id.sign_in_record_tv_time));
        assertEquals(R.mipmap.sign_in_record_ok, icon(first, R.id.sign_in_record_iv_statuds));
    }

    @Test
    public void pointsShowTheTotalTheHistoryAndTheRules() {
        MyIntegralActivity points = Robolectric.buildActivity(MyIntegralActivity.class).setup().get();
        List<View> rows = rows(refreshable(points, R.id.my_integral_list), R.id.item_my_integral_way, 2);
        waitUntil("the total", () -> text(points, R.id.my_integral_all).equals("120"));
        assertEquals("评价商品", text(rows.get(0), R.id.item_my_integral_way));
        assertEquals("+100", text(rows.get(1), R.id.item_my_integral_number));
        points.findViewById(R.id.tv_right_operate).performClick();
        Intent rules = shadowOf(points).getNextStartedActivity();
        assertEquals(MyIntegralRuleActivity.class.getName(), rules.getComponent().getClassName());
        MyIntegralRuleActivity page = Robolectric.buildActivity(MyIntegralRuleActivity.class, rules).setup().get();
        WebView web = (WebView) page.findViewById(R.id.my_integral_web_view);
        waitUntil("the rules", () -> shadowOf(web).getLastLoadData() != null);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("积分规则"));
    }

    @Test
    public void myCouponsByState() {
        MyCouponActivity coupons = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
        View unused = rows(couponList(coupons, 0), R.id.item_my_coupon_tv_money, 1).get(0);
        assertEquals("￥10", text(unused, R.id.item_my_coupon_tv_money));
        assertEquals("满0元可使用", text(unused, R.id.item_my_coupon_tiaojian));
        assertEquals("X1", text(unused, R.id.item_my_coupon_num));
        assertEquals("￥15", text(rows(couponList(coupons, 1), R.id.item_my_coupon_tv_money, 1).get(0), R.id.item_my_coupon_tv_money));
        coupons.findViewById(R.id.my_favority_tv_guid3).performClick();
        assertEquals("有效期：2016-01-01至2016-12-31",
                text(rows(couponList(coupons, 2), R.id.item_my_coupon_time, 1).get(0), R.id.item_my_coupon_time));

        TestSupport.logIn(shop, "2");
        MyCouponActivity none = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
        View empty = page(none, 0).findViewById(R.id.my_coupon_list_null);
        waitUntil("the empty view", () -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void couponCentreClaimsCoupons() {
        GetCouponActivity centre = Robolectric.buildActivity(GetCouponActivity.class).setup().get();
        centre.findViewById(R.id.get_coupon_register_ll).performClick();
        AbsListView register = (AbsListView) centre.findViewById(R.id.get_coupon_register_lv);
        assertEquals("无限", text(rows(register, R.id.item_get_coupon_number, 1).get(0), R.id.item_get_coupon_number));
        centre.findViewById(R.id.get_coupon_order_ll).performClick();
        rows((AbsListView) centre.findViewById(R.id.get_coupon_order_lv), R.id.item_get_coupon_title, 1).get(0).performClick();
        waitUntil("the claim", () -> "成功领取优惠券，请到优惠券页面查看。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("199", shop.find("coupon", "id", "2").get("number").getAsString());
        assertEquals(1, shop.where("usercoupon", "couponId", "2").stream().filter(c -> c.get("status").getAsString().equals("0")).count());
        rows(register, R.id.item_get_coupon_title, 1).get(0).performClick();
        waitUntil("the second claim", () -> shop.where("usercoupon", "couponId", "1").size() == 2);

        centre.findViewById(R.id.get_coupon_new_ll).performClick();
        waitUntil("the empty kind", () -> "此类型暂无可领取优惠券".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aUsedUpCouponCannotBeClaimedAgain() {
        GetCouponActivity centre = Robolectric.buildActivity(GetCouponActivity.class).setup().get();
        centre.findViewById(R.id.get_coupon_share_ll).performClick();
        AbsListView share = (AbsListView) centre.findViewById(R.id.get_coupon_share_lv);
        assertEquals("1", text(rows(share, R.id.item_get_coupon_number, 1).get(0), R.id.item_get_coupon_number));
        rows(share, R.id.item_get_coupon_number, 1).get(0).performClick();
        waitUntil("none left", () -> text(rows(share, R.id.item_get_coupon_number, 1).get(0), R.id.item_get_coupon_number).equals("0"));
        rows(share, R.id.item_get_coupon_number, 1).get(0).performClick();
        waitUntil("the refusal", () -> "优惠券已领完".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, shop.where("usercoupon", "couponId", "3").size());
    }

    @Test
    public void tradeHistoryListsPaidGoods() {
        JsonObject order = new JsonObject();
        order.addProperty("id", "900");
        order.addProperty("ordernum", "N900");
        order.addProperty("usersId", "1");
        order.addProperty("status", "0");
        shop.table("orders").add(order);
        JsonObject item = new JsonObject();
        item.addProperty("orderId", "900");
        item.addProperty("objectId", "2");
        item.addProperty("count", "3");
        item.addProperty("productName", "板蓝根颗粒");
        item.addProperty("productPath", "upload/product/2.jpg");
        shop.table("orderinfo").add(item);
        OrderApi.markPaid(shop, "N900");
        TradeDetailActivity trades = Robolectric.buildActivity(TradeDetailActivity.class).setup().get();
        View row = rows(refreshable(trades, R.id.trade_detail_list), R.id.trade_detail_list_title, 4).get(0);
        assertEquals("板蓝根颗粒", text(row, R.id.trade_detail_list_title));
        assertEquals("x3", text(row, R.id.trade_detail_list_number));
        row.performClick();
        assertEquals("2", openedWith(trades, GoodsDetailsActivity.class).getStringExtra("id"));
    }

    @Test
    public void favouriteGoodsAndArticles() {
        JsonObject article = new JsonObject();
        article.addProperty("usersId", "1");
        article.addProperty("objectId", "101");
        article.addProperty("objectType", "1");
        shop.table("collects").add(article);
        MyFavoriteActivity favourites = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
        AbsListView goods = refreshable(page(favourites, R.id.my_my_favorite_viewpager, 0), R.id.my_favorite_goods_grid);
        View product = rows(goods, R.id.my_favorite_goods_title, 1).get(0);
        assertEquals("加入我的药箱", text(product, R.id.my_favorite_goods_add_car));
        product.findViewById(R.id.my_favorite_goods_add_car).performClick();
        waitUntil("added to the cart", () -> "已经成功加入购物车，请查看购物车。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("7", shop.find("shopcar", "usersId", "1").get("objectId").getAsString());
        product.performClick();
        assertEquals("7", openedWith(favourites, GoodsDetailsActivity.class).getStringExtra("id"));
        product.findViewById(R.id.my_favorite_goods_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        waitUntil("the goods removed", () -> goods.getAdapter().getCount() == 0);

        AbsListView articles = refreshable(page(favourites, R.id.my_my_favorite_viewpager, 1), R.id.my_favorite_article_list);
        View row = rows(articles, R.id.my_favorite_article_title, 1).get(0);
        assertEquals("感冒了该怎么办", text(row, R.id.my_favorite_article_title));
        row.performClick();
        assertEquals("101", openedWith(favourites, HealthArticleDetailActivity.class).getExtras().getString("id"));
        row.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        waitUntil("the article removed", () -> shop.where("collects", "usersId", "1").isEmpty());
    }

    @Test
    public void footprintsAreListedAndCleared() {
        for (String productId : new String[]{"3", "5"}) {
            JsonObject footprint = new JsonObject();
            footprint.addProperty("usersId", "1");
            footprint.addProperty("productId", productId);
            footprint.addProperty("createTime", "2016-06-0" + productId + " 10:00:00");
            shop.table("footprints").add(footprint);
        }
        MyFootprintActivity footprints = Robolectric.buildActivity(MyFootprintActivity.class).setup().get();
        AbsListView grid = refreshable(footprints, R.id.my_footprint_grid);
        View last = rows(grid, R.id.my_footprint_title, 2).get(0);
        last.performClick();
        assertEquals("5", openedWith(footprints, GoodsDetailsActivity.class).getStringExtra("id"));
        footprints.findViewById(R.id.tv_right_operate).performClick();
        waitUntil("cleared", () -> "足迹已清空".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shop.where("footprints", "usersId", "1").isEmpty());
        assertEquals("足迹已清除", text(footprints, R.id.tv_right_operate));
        footprints.findViewById(R.id.tv_right_operate).performClick();
        assertEquals("你没有浏览记录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingTheAppEarnsSharePoints() {
        MyShareActivity share = Robolectric.buildActivity(MyShareActivity.class).setup().get();
        waitUntil("the share points", () -> text(share, R.id.my_share_jf_number).equals("0"));
        OnekeyShare.pick(QQ.NAME);
        share.findViewById(R.id.my_share_finish).performClick();
        waitUntil("the failed share", () -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", text(share, R.id.my_share_jf_number));

        Platform.authorize(QQ.NAME, "qq-1", "张三", "");
        OnekeyShare.pick(QQ.NAME);
        share.findViewById(R.id.my_share_finish).performClick();
        waitUntil("the points for sharing", () -> text(share, R.id.my_share_jf_number).equals("10"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        Platform.authorize(QQ.NAME, null, null, null);
    }

    @Test
    public void settingsOpenFeedbackAboutUsAndHelp() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_about_us).performClick();
        Activity about = Robolectric.buildActivity(AboutUsActivity.class, openedWith(settings, AboutUsActivity.class)).setup().get();
        assertEquals("关于我们", text(about, R.id.tv_title));
        assertTrue(texts(about.getWindow().getDecorView()).contains(about.getString(R.string.about_us_content)));
        settings.findViewById(R.id.setting_help).performClick();
        Activity help = Robolectric.buildActivity(HelpActivity.class, openedWith(settings, HelpActivity.class)).setup().get();
        assertEquals("帮助", text(help, R.id.tv_title));
        assertTrue(texts(help.getWindow().getDecorView()).contains(help.getString(R.string.help_content)));

        settings.findViewById(R.id.setting_feed_back).performClick();
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, openedWith(settings, FeedBackActivity.class)).setup().get();
        feedback.findViewById(R.id.feed_back_over).performClick();
        assertEquals("您提交的反馈不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(shop.table("feedback").isEmpty());
        ((EditText) feedback.findViewById(R.id.feed_back_content)).setText("希望增加夜间送药");
        feedback.findViewById(R.id.feed_back_over).performClick();
        waitUntil("the thanks", () -> feedback.isFinishing());
        assertEquals("您提交的反馈已经收到，感谢您宝贵的意见，我们将会尽快处理", ShadowToast.getTextOfLatestToast());
        assertEquals("希望增加夜间送药", shop.find("feedback", "usersId", "1").get("content").getAsString());
    }

    /** The home screen with the personal tab tapped, once the profile is shown. */
    private static MainActivity openPersonCentre() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rlayout_person_center).performClick();
        waitUntil("the profile", () -> main.findViewById(R.id.person_center_name) != null
                && text(main, R.id.person_center_name).equals("张三"));
        return main;
    }

    private static Intent openedWith(Activity from, Class<?> target) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A page of a screen's ViewPager (fragments of MyFragmentPagerAdapter), once it has its view. */
    private static View page(Activity activity, int pagerId, int index) {
        ViewPager pager = (ViewPager) activity.findViewById(pagerId);
        waitUntil("page " + index, () -> ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(index).getView() != null);
        return ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    private static View page(MyCouponActivity coupons, int index) {
        return page(coupons, R.id.my_favority_viewpager, index);
    }

    private static AbsListView couponList(MyCouponActivity coupons, int index) {
        return refreshable(page(coupons, index), R.id.my_coupon_fragment_list);
    }

    private static AbsListView refreshable(Object parent, int id) {
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return (AbsListView) ((PullToRefreshBase<? extends View>) view).getRefreshableView();
    }

    /** The list's rows (views its adapter makes that hold the view id), once there are that many. */
    private static List<View> rows(AbsListView list, int id, int count) {
        waitUntil(count + " rows", () -> rows(list, id).size() == count);
        return rows(list, id);
    }

    private static List<View> rows(AbsListView list, int id) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(id) != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(text(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** yyyy-MM-dd of today plus the days given. */
    private static String day(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }
}
