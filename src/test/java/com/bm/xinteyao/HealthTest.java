/*
 * Drives MainActivity's health tab and the article detail screen through Robolectric against the
 * `shop` server fixture inherited from TestSupport. Each test logs a user in, opens an activity,
 * taps views, and then polls with waitUntil-style helpers until the answered requests show in the
 * UI. The pager's pages are found by the tag FragmentPagerAdapter gives its fragments. Their
 * pull-to-refresh lists are reached through ptr and list, and row titles are read from the
 * adapter's HealthSecondaryMessageBean items. Server state is checked afterwards through
 * shop.where and shop.find.
 */
package com.bm.xinteyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bm.xinteyao.activity.HealthArticleDetailActivity;
import com.bm.xinteyao.activity.LodingInActivity;
import com.bm.xinteyao.activity.MainActivity;
import com.bm.xinteyao.bean.HealthSecondaryMessageBean;
import com.bm.xinteyao.fragment.HealthFragment;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shop.ShopServer;

/** Health articles: the tab with categories and pages, subscriptions, reading, favourites and sharing. */
public class HealthTest extends TestSupport {
    /**
     * Set by openHealthTab or by the loop in categoriesOpenWithoutSecondLevelOnes. page, ptr,
     * list, titles and the helpers built on them read it, so they work only after one of those has
     * run.
     */
    private MainActivity main;

    @Test
    public void healthTabPagesArticlesByCategory() {
        openHealthTab();
        assertEquals(Arrays.asList("内科", "外科", "儿科", "妇科"), Arrays.asList(text(main, R.id.tv_top1),
                text(main, R.id.tv_top2), text(main, R.id.tv_top3), text(main, R.id.tv_top4)));
        ViewGroup tabs = main.findViewById(R.id.ll_titleBtn);
        List<String> tabNames = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabNames.add(text(tabs.getChildAt(i), R.id.tab_text));
        }
        assertEquals(Arrays.asList("全部", "健康知识", "用药指南", "饮食养生"), tabNames);

        // "全部" of 内科: the banner articles and the first page of its 13 articles
        main.findViewById(R.id.tv_top1).performClick();
        // Ten rows here and thirteen after one pull-up in the next test: the first page holds ten
        // of 内科's 13 articles.
        waitForRows(0, 10, "降压药的正确服用时间");
        // The banner's ViewPager has no id of its own; it is the first child of the home_arl
        // container in page 0's view.
        ViewPager banner = (ViewPager) ((ViewGroup) page(0).getView().findViewById(R.id.home_arl)).getChildAt(0);
        // Lets outstanding answers arrive before the banner adapter's count is read.
        waitAnswered();
        assertEquals(2, banner.getAdapter().getCount());
        banner.getChildAt(0).performClick();
        assertEquals("114", startedArticle());
        // Clicking list position 2 must start the detail screen with id 113, while the first
        // banner slide gave 114; startedArticle reads the id from the started intent.
        list(0).performItemClick(list(0), 2, 0);
        assertEquals("113", startedArticle());

        // a tapped tab, then a swiped page, show their own second-level category
        tabs.getChildAt(2).performClick();
        // Page 2 shows two articles with the same first title as page 0. The second title tells
        // its own second-level rows from page 0's.
        waitForRows(2, 2, "降压药的正确服用时间");
        assertEquals("感冒药不能混着吃", titles(2).get(1));
        ((ViewPager) main.findViewById(R.id.vp_viewpager)).setCurrentItem(1);
        waitForRows(1, 10, "春季过敏早知道");
        list(1).performItemClick(list(1), 1, 0);
        assertEquals("111", startedArticle());

        // another first-level category
        main.findViewById(R.id.tv_top2).performClick();
        // After the switch to the second first-level category, page 0 reloads with that category's
        // single article.
        waitForRows(0, 1, "伤口愈合期间吃什么");
    }

    @Test
    public void loadingMorePagesAddsRowsUntilTheLastPage() {
        openHealthTab();
        main.findViewById(R.id.tv_top1).performClick();
        waitForRows(0, 10, "降压药的正确服用时间");
        pullUp(0);
        waitForRows(0, 13, "降压药的正确服用时间");
        pullUp(0);
        assertEquals("已到最后一页", toast());
        // Idling the main looper runs any posted work, so the count of 13 afterwards shows nothing
        // was appended past the last page.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, titles(0).size());

        ((ViewGroup) main.findViewById(R.id.ll_titleBtn)).getChildAt(1).performClick();
        waitForRows(1, 10, "春季过敏早知道");
        // a page that failed to load is asked for again by the next pull
        ShopServer.Handler articles = shop.on("information/list", null);
        pullUp(1);
        waitToast("当前无网络连接，请检查网络");
        shop.on("information/list", articles);
        pullUp(1);
        // Eleven rows, not ten plus a skipped page: the retried pull fetched the page that had
        // failed, and page 1 ends with its 11th title.
        waitForRows(1, 11, "春季过敏早知道");
        assertEquals("感冒了该怎么办", titles(1).get(10));
        pullUp(1);
        assertEquals("已到最后一页", toast());
        // The page itself is the refresh listener, so calling its pull-down callback restarts at
        // the first page and the rows drop from 11 back to 10.
        listener(1).onPullDownToRefresh(ptr(1));
        waitForRows(1, 10, "春季过敏早知道");
    }

    @Test
    public void categoriesOpenWithoutSecondLevelOnes() {
        // there are none, then they fail to load: the tab shows "全部" alone and a tapped category its articles
        for (ShopServer.Handler listTwo : new ShopServer.Handler[]{r -> ShopServer.list(new ArrayList<>()), null}) {
            // The first pass answers an empty list and the second, with a null handler, makes the
            // request fail. main is replaced on each pass, and the final toast check belongs to
            // the failing pass.
            shop.on("informationtype/listTwo", listTwo);
            logIn("1");
            main = open(MainActivity.class);
            main.findViewById(R.id.rlayout_health).performClick();
            waitUntil("the first page", () -> "内科".equals(text(main, R.id.tv_top1)) && !titles(0).isEmpty());
            assertEquals(1, ((ViewGroup) main.findViewById(R.id.ll_titleBtn)).getChildCount());
            main.findViewById(R.id.tv_top2).performClick();
            waitForRows(0, 1, "伤口愈合期间吃什么");
        }
        assertEquals("当前无网络连接，请检查网络", toast());
    }

    @Test
    public void subscriptionsAreListedChangedAndPicked() {
        openHealthTab();
        main.findViewById(R.id.health_dy_pop).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup chips = pop.getContentView().findViewById(R.id.gv_dialog);
        // Five chips are user 1's current subscriptions.
        waitUntil("my categories", () -> chips.getChildCount() == 5);
        assertEquals("皮肤科", text(chip(chips, 4)));

        // tv_text2 switches the grid to all six categories, with the user's subscriptions already
        // checked.
        pop.getContentView().findViewById(R.id.tv_text2).performClick();
        waitUntil("all categories", () -> chips.getChildCount() == 6);
        assertTrue(chip(chips, 0).isChecked());
        assertFalse(chip(chips, 5).isChecked());
        // Unchecking the first chip and checking the sixth keeps five chosen categories; the
        // bottom button saves them.
        chip(chips, 0).setChecked(false);
        chip(chips, 5).setChecked(true);
        pop.getContentView().findViewById(R.id.dialog_science_bottom_button).performClick();
        assertEquals("保存成功", toast());
        assertFalse(pop.isShowing());
        waitUntil("the saved subscriptions", () -> "外科".equals(text(main, R.id.tv_top1)));
        List<String> saved = new ArrayList<>();
        for (JsonObject sub : shop.where("usersinfotypes", "usersId", "1")) {
            saved.add(field(sub, "typeId"));
        }
        // The saved usersinfotypes rows now hold typeIds 12 to 16. The static
        // HealthFragment.rankOneId takes the first of them, matching 外科 now heading the labels.
        assertEquals(Arrays.asList("12", "13", "14", "15", "16"), saved);
        assertEquals("12", HealthFragment.rankOneId);

        // "我的": a tapped category becomes the current one
        main.findViewById(R.id.health_dy_pop).performClick();
        PopupWindow mine = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup myChips = mine.getContentView().findViewById(R.id.gv_dialog);
        waitUntil("my categories", () -> myChips.getChildCount() == 5);
        // A tap on a chip of the user's own list closes the popup, makes 13 the current category,
        // and loads its single article on page 0.
        chip(myChips, 1).performClick();
        assertFalse(mine.isShowing());
        assertEquals("13", HealthFragment.rankOneId);
        waitForRows(0, 1, "小儿发烧的护理");
    }

    @Test
    public void articleShowsItsContentAndIsFavouritedAndShared() {
        logIn("1");
        HealthArticleDetailActivity detail = openArticle("112");
        assertEquals("用药指南", text(detail, R.id.tv_science_title));
        assertEquals("2016-05-12 09:00:00", text(detail, R.id.tv_science_time));
        WebView web = detail.findViewById(R.id.wb_science);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>感冒药不能混着吃</p>"));
        // a link in the article opens outside the app, not in the page's own view
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/");
        // The view's own client is called with a URL; the check is that it starts an ACTION_VIEW
        // intent for that URL.
        Intent link = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://www.example.com/", link.getAction() + " " + link.getDataString());
        View favourite = detail.findViewById(R.id.iv_right_operate);
        // article_share_no marks a non-favourited article.
        assertEquals(R.mipmap.article_share_no, icon(favourite));

        favourite.performClick();
        waitToast("收藏成功");
        JsonObject collect = shop.where("collects", "objectId", "112").get(0);
        assertEquals("1/1", field(collect, "usersId") + "/" + field(collect, "objectType"));
        // A freshly opened screen for the same id shows article_share_ok, so the icon follows the
        // saved collect row and not only the tapped view.
        assertEquals(R.mipmap.article_share_ok, icon(openArticle("112").findViewById(R.id.iv_right_operate)));
        favourite.performClick();
        waitToast("取消收藏");
        assertTrue(shop.where("collects", "objectId", "112").isEmpty());

        // share: fails while QQ is not signed in, then succeeds and earns points
        int points = shop.where("integrals", "usersId", "1").size();
        shareThroughQQ(detail.findViewById(R.id.artivle_share_button_new));
        // The new integrals row is polled for, and the success toast is read only after it
        // appears.
        waitUntil("the share points", () -> shop.where("integrals", "usersId", "1").size() == points + 1);
        assertEquals("分享成功", toast());
    }

    @Test
    public void favouriteAndShareWhileLoggedOutAskForLogin() {
        HealthArticleDetailActivity detail = openArticle("112");
        Intent login = null;
        for (int button : new int[]{R.id.iv_right_operate, R.id.artivle_share_button_new}) {
            detail.findViewById(button).performClick();
            assertEquals("请先登录", toast());
            // Keeps the last started login intent so it can be handed back as the result the
            // detail screen is waiting for.
            login = started(LodingInActivity.class);
            assertEquals("1", login.getStringExtra("type"));
        }
        assertTrue(shop.where("collects", "objectId", "112").isEmpty());

        // logged in there and back, the favourite is saved for that user
        logIn("2");
        // receiveResult returns the started intent with RESULT_OK as if the login screen had
        // finished; logIn has already switched the user to 2.
        shadowOf(detail).receiveResult(login, Activity.RESULT_OK, new Intent());
        detail.findViewById(R.id.iv_right_operate).performClick();
        waitToast("收藏成功");
        assertEquals("2", field(shop.where("collects", "objectId", "112").get(0), "usersId"));
    }

    /**
     * Logs in user 1, opens MainActivity and switches to the health tab. It returns only once the
     * first label, the four tabs and page 0's first load are in.
     */
    private void openHealthTab() {
        logIn("1");
        main = open(MainActivity.class);
        main.findViewById(R.id.rlayout_health).performClick();
        waitUntil("the health tab", () -> "内科".equals(text(main, R.id.tv_top1))
                && ((ViewGroup) main.findViewById(R.id.ll_titleBtn)).getChildCount() == 4);
        // the first page's own load answers before a tap reloads it
        waitUntil("the first page", () -> !titles(0).isEmpty());
        // Called last so that no request from the first load is still pending when a test starts
        // tapping.
        waitAnswered();
    }

    /**
     * Opens the detail screen for an id, waits for its title, and checks that title against the
     * informations row with the same id.
     */
    private HealthArticleDetailActivity openArticle(String id) {
        HealthArticleDetailActivity detail = open(HealthArticleDetailActivity.class, new Intent().putExtra("id", id));
        waitUntil("the article", () -> text(detail, R.id.tv_science).length() > 0);
        assertEquals(field(shop.find("informations", "id", id), "title"), text(detail, R.id.tv_science));
        return detail;
    }

    /**
     * Tags follow "android:switcher:" + pager id + ":" + position. The result is null until the
     * pager has created that page.
     */
    private Fragment page(int position) {
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_viewpager + ":" + position);
    }

    private PullToRefreshListView ptr(int position) {
        // Page 0's layout names its list pull_lv_details; every other page uses mPListView.
        return page(position).getView().findViewById(position == 0 ? R.id.pull_lv_details : R.id.mPListView);
    }

    private ListView list(int position) {
        return ptr(position).getRefreshableView();
    }

    @SuppressWarnings("unchecked")
    private PullToRefreshBase.OnRefreshListener2<ListView> listener(int position) {
        // The page fragments implement OnRefreshListener2 themselves, so the cast lets tests call
        // the refresh callbacks instead of dragging the list.
        return (PullToRefreshBase.OnRefreshListener2<ListView>) page(position);
    }

    private void pullUp(int position) {
        listener(position).onPullUpToRefresh(ptr(position));
    }

    /**
     * Returns an empty list while the page or its view does not exist yet, so it can be polled
     * from the start.
     */
    private List<String> titles(int position) {
        List<String> titles = new ArrayList<>();
        if (page(position) == null || page(position).getView() == null) {
            return titles;
        }
        ListAdapter adapter = list(position).getAdapter();
        // The adapter is null before the list is first filled; the loop then adds nothing. Items
        // that are not HealthSecondaryMessageBean are skipped.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof HealthSecondaryMessageBean) {
                titles.add(((HealthSecondaryMessageBean) adapter.getItem(i)).title);
            }
        }
        return titles;
    }

    /**
     * Requiring the first title as well as the count tells a freshly loaded page from rows left
     * over from the previous category.
     */
    private void waitForRows(int position, int count, String first) {
        waitUntil(count + " rows on page " + position, () -> titles(position).size() == count && first.equals(titles(position).get(0)));
    }

    private String startedArticle() {
        return started(HealthArticleDetailActivity.class).getExtras().getString("id");
    }

    /**
     * Each grid child is an item layout, and the CheckBox health_item_tv inside it carries both
     * the label and the checked state.
     */
    private static CheckBox chip(ViewGroup chips, int index) {
        return chips.getChildAt(index).findViewById(R.id.health_item_tv);
    }
}
