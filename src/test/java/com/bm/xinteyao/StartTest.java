package com.bm.xinteyao;

import static com.bm.xinteyao.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bm.xinteyao.activity.GoodsDetailsActivity;
import com.bm.xinteyao.activity.GuideActivity;
import com.bm.xinteyao.activity.HealthArticleDetailActivity;
import com.bm.xinteyao.activity.LodingInActivity;
import com.bm.xinteyao.activity.MainActivity;
import com.bm.xinteyao.activity.SplishActivity;
import com.bm.xinteyao.bean.GoodsBean;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import shop.ShopServer;

/** The start: splash, first-start guide, the home tab with the stand-in's data, and the login gate of the other tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private ShopServer shop;

    @Before
    public void setUp() {
        shop = TestSupport.startShop();
    }

    @After
    public void tearDown() {
        shop.stop();
    }

    @Test
    public void firstStartGoesThroughTheGuideToTheHomeTab() throws Exception {
        Activity splash = Start.launch();
        assertTrue(splash instanceof SplishActivity);
        Activity guide = Start.next(splash);
        assertTrue(guide instanceof GuideActivity);
        assertTrue(splash.isFinishing());
        guide.findViewById(R.id.btn_start).performClick();
        final Activity main = Start.next(guide);
        assertTrue(main instanceof MainActivity);
        assertTrue(guide.isFinishing());

        final AdapterView<?> newGoods = (AdapterView<?>) main.findViewById(R.id.list_view_new_goods);
        final AdapterView<?> discount = (AdapterView<?>) main.findViewById(R.id.list_view_discount_goods);
        final ViewGroup news = (ViewGroup) main.findViewById(R.id.vertical_vp);
        waitUntil("the home lists", () -> newGoods.getAdapter().getCount() > 0 && discount.getAdapter().getCount() > 0 && news.getChildCount() > 0);
        assertEquals(names(shop.where("product", "isNew", "1")), names(newGoods));
        assertEquals(names(shop.where("product", "isDiscount", "1")), names(discount));
        assertEquals("999感冒灵颗粒", text(main, R.id.tv_name));
        assertEquals("￥25.50", text(main, R.id.tv_price));
        assertEquals("10g*9袋", text(main, R.id.tv_standard));
        assertEquals("白云山板蓝根颗粒", text(main, R.id.tv_name1));
        assertEquals(5, news.getChildCount());
        assertEquals("小儿发烧的护理", ((TextView) news.getChildAt(0)).getText().toString());

        // a banner with a product opens it, one without opens nothing; a news line opens the article
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.home_arl)).getChildAt(0);
        assertEquals(3, banner.getAdapter().getCount());
        banner.getChildAt(0).performClick();
        Intent goods = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("1", goods.getStringExtra("id"));
        banner.setCurrentItem(2, false);
        banner.getChildAt(banner.getChildCount() - 1).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        news.getChildAt(0).performClick();
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(HealthArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("115", article.getStringExtra("id"));
    }

    @Test
    public void secondStartSkipsTheGuide() throws Exception {
        Start.next(Start.launch());
        Activity main = Start.next(Start.launch());
        assertTrue(main instanceof MainActivity);
    }

    @Test
    public void lockedTabsAskForLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int tab : new int[]{R.id.rlayout_doctor_talk, R.id.rlayout_health, R.id.rlayout_person_center}) {
            main.findViewById(tab).performClick();
            assertEquals(LodingInActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        }

        TestSupport.logIn(shop, "1");
        main.findViewById(R.id.rlayout_health).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        waitUntil("the health tab", () -> "内科".equals(text(main, R.id.tv_top1)));
    }

    private static List<String> names(List<JsonObject> products) {
        List<String> names = new ArrayList<>();
        for (JsonObject product : products) {
            names.add(product.get("name").getAsString());
        }
        return names;
    }

    private static List<String> names(AdapterView<?> list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((GoodsBean) list.getItemAtPosition(i)).name);
        }
        return names;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
