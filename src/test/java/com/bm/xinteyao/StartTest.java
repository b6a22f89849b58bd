/*
 * Walks the app from launch through the splash and the guide to MainActivity, using Start's launch
 * and next, which advance the main looper two seconds per step. The home tab's lists, hot goods,
 * banner and news ticker are compared with rows queried from the shop server, and clicks are
 * judged by the intents they start. The other tests cover a second start, the tabs that need
 * login, home replies that arrive after the screen is destroyed, and a ticker step taken before
 * layout.
 */
package com.bm.xinteyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bm.xinteyao.activity.GoodsDetailsActivity;
import com.bm.xinteyao.activity.GuideActivity;
import com.bm.xinteyao.activity.HealthArticleDetailActivity;
import com.bm.xinteyao.activity.LodingInActivity;
import com.bm.xinteyao.activity.MainActivity;
import com.bm.xinteyao.activity.SplishActivity;
import com.bm.xinteyao.bean.GoodsBean;
import com.bm.xinteyao.views.verticalviewpager.VerticalViewPager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import shop.ShopServer;

/** The start: splash, first-start guide, the home tab with the stand-in's data, and the login gate of the other tabs. */
public class StartTest extends TestSupport {

    @Test
    public void firstStartGoesThroughTheGuideToTheHomeTab() throws Exception {
        // The launch intent must resolve to the splash, and next must reach the guide while the
        // splash finishes.
        Activity splash = Start.launch();
        assertTrue(splash instanceof SplishActivity);
        Activity guide = Start.next(splash);
        assertTrue(guide instanceof GuideActivity);
        assertTrue(splash.isFinishing());
        guide.findViewById(R.id.btn_start).performClick();
        Activity main = Start.next(guide);
        assertTrue(main instanceof MainActivity);
        assertTrue(guide.isFinishing());

        AdapterView<?> newGoods = main.findViewById(R.id.list_view_new_goods);
        AdapterView<?> discount = main.findViewById(R.id.list_view_discount_goods);
        ViewGroup news = main.findViewById(R.id.vertical_vp);
        // The lists fill asynchronously and are awaited; waitAnswered then lets the banner and
        // hot-goods requests complete before anything is compared.
        waitUntil("the home lists", () -> newGoods.getAdapter().getCount() > 0 && discount.getAdapter().getCount() > 0 && news.getChildCount() > 0);
        waitAnswered(); // the banner and the hot goods
        // Order matters: the names must follow the server's order of product rows flagged isNew
        // and isDiscount.
        assertEquals(names(shop.where("product", "isNew", "1")), names(newGoods));
        assertEquals(names(shop.where("product", "isDiscount", "1")), names(discount));
        // The first hot product fills tv_name, tv_price (yuan sign, two decimals) and tv_standard,
        // and the second fills tv_name1.
        assertEquals("999感冒灵颗粒", text(main, R.id.tv_name));
        assertEquals("￥25.50", text(main, R.id.tv_price));
        assertEquals("10g*9袋", text(main, R.id.tv_standard));
        assertEquals("白云山板蓝根颗粒", text(main, R.id.tv_name1));
        assertEquals(5, news.getChildCount());
        assertEquals("小儿发烧的护理", text(news.getChildAt(0)));

        // a banner with a product opens it, one without opens nothing; a news line opens the article
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.home_arl)).getChildAt(0);
        // Three pages: page 0 carries product 1, while the last page, reached by a jump without
        // animation, carries no product and starts nothing.
        assertEquals(3, banner.getAdapter().getCount());
        banner.getChildAt(0).performClick();
        assertEquals("1", started(GoodsDetailsActivity.class).getStringExtra("id"));
        banner.setCurrentItem(2, false);
        banner.getChildAt(banner.getChildCount() - 1).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        news.getChildAt(0).performClick();
        assertEquals("115", started(HealthArticleDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void secondStartSkipsTheGuide() throws Exception {
        // Reaching the guide once, without pressing start, is enough for the next launch to go
        // from the splash straight to MainActivity.
        Start.next(Start.launch());
        assertTrue(Start.next(Start.launch()) instanceof MainActivity);
    }

    @Test
    public void lockedTabsAskForLogin() {
        MainActivity main = open(MainActivity.class);
        // While logged out, each of the three tabs shows a toast and opens the login screen.
        for (int tab : new int[]{R.id.rlayout_doctor_talk, R.id.rlayout_health, R.id.rlayout_person_center}) {
            main.findViewById(tab).performClick();
            started(LodingInActivity.class);
            assertEquals("请先登录", toast());
        }
    }

    @Test
    public void homeRepliesArrivingAfterTheAppIsLeftAreDropped() {
        logIn("1");
        // Every home request and the sign-in block on left, so no reply can arrive before the
        // activity is destroyed; answers counts the replies.
        CompletableFuture<Void> left = new CompletableFuture<>();
        AtomicInteger answers = new AtomicInteger();
        for (String path : new String[]{"rollimg/index", "information/findByIndex", "product/news", "registration/add"}) {
            // shop.on returns the handler it replaces, so registering null first captures the
            // normal handler that the blocking wrapper then delegates to.
            ShopServer.Handler quick = shop.on(path, null);
            shop.on(path, r -> {
                left.join();
                answers.incrementAndGet();
                return quick.handle(r);
            });
        }
        // setup runs create, start and resume, and the sign-in click adds one more request to the
        // count.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.iv_sign).performClick();
        home.pause().stop().destroy();
        left.complete(null);
        // two loads (created, resumed) of the banner, news and new goods, and the sign-in
        waitUntil("the home replies", () -> answers.get() == 7);
        // Lets the late replies reach the destroyed activity; the test passes only if handling
        // them throws nothing.
        waitAnswered();
    }

    @Test
    public void newsTickerStepTakenBeforeTheHomeTabIsLaidOutShowsItsPage() {
        // Resumed but not made visible, so the window is not laid out yet and the pager's height
        // is still zero.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        VerticalViewPager news = home.get().findViewById(R.id.vertical_vp);
        waitUntil("the news", () -> news.getChildCount() > 0);
        waitAnswered(); // both loads of the news
        news.setCurrentItem(1); // the ticker's step while the window is not shown yet
        // After layout the page chosen earlier must be shown: one page per pager height puts page
        // 1 at scrollY equal to the height.
        home.visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(news.getHeight() > 0);
        assertEquals(news.getHeight(), news.getScrollY());
    }

    /**
     * The name field of each product row, in row order.
     */
    private static List<String> names(List<JsonObject> products) {
        return products.stream().map(product -> field(product, "name")).collect(Collectors.toList());
    }

    /**
     * The names of the adapter's items, each cast to GoodsBean, in adapter order.
     */
    private static List<String> names(AdapterView<?> list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((GoodsBean) list.getItemAtPosition(i)).name);
        }
        return names;
    }
}
