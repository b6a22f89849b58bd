/*
 * Tests the shopping flows through Robolectric: the home tab, catalogue, keyword search with
 * paging and sorting, the goods detail with its pictures, tabs, comments and stock by area,
 * favourites and sharing, combos, cart, buy now, and prescription uploads. Tests start logged out
 * and call logIn or logInWhenAsked where a flow needs a user. The `shop` backend stub answers
 * every request. shop.on returns the old handler and installs a new one, which lets tests slow a
 * path, make it fail or restore it, and then check both the screens and the stored rows.
 * openDetail, sort and privateField wrap waits and reflective access the tests repeat.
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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bm.xinteyao.activity.CaptureActivity;
import com.bm.xinteyao.activity.ClassifyActivity;
import com.bm.xinteyao.activity.ConsultActivity;
import com.bm.xinteyao.activity.GetCouponActivity;
import com.bm.xinteyao.activity.GoodsChooseGroupActivity;
import com.bm.xinteyao.activity.GoodsDetailsActivity;
import com.bm.xinteyao.activity.ImageTextDetailsActivity;
import com.bm.xinteyao.activity.KeyWordSearchActivity;
import com.bm.xinteyao.activity.LodingInActivity;
import com.bm.xinteyao.activity.MainActivity;
import com.bm.xinteyao.activity.OrderConfirmActivity;
import com.bm.xinteyao.activity.ShoppingCartActivity;
import com.bm.xinteyao.bean.GoodsBean;
import com.bm.xinteyao.dialog.CuccessQiandaoDialog;
import com.bm.xinteyao.dialog.PayRemindDialog;
import com.bm.xinteyao.views.ViewPagerDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import cn.sharesdk.onekeyshare.OnekeyShare;
import shop.ShopServer;

/** Home tab, catalogue, search, goods detail, favourites and share, combos, cart and buy now, prescription drugs. */
public class GoodsTest extends TestSupport {

    @Test
    public void homeTabOpensGoodsSignsInAndOffersShortcuts() {
        MainActivity main = open(MainActivity.class);
        View home = main.findViewById(R.id.frame_layout);
        AdapterView<?> newGoods = main.findViewById(R.id.list_view_new_goods);
        AdapterView<?> discount = main.findViewById(R.id.list_view_discount_goods);
        // More than one new item is needed because the second one is clicked next.
        waitUntil("the home goods", () -> newGoods.getAdapter().getCount() > 1 && discount.getAdapter().getCount() > 0);
        // Items are clicked with a null view: the second new item opens goods id 2, and the first
        // discount item passes its picture path as sharePath.
        newGoods.performItemClick(null, 1, 1);
        assertEquals("2", started(GoodsDetailsActivity.class).getStringExtra("id"));
        discount.performItemClick(null, 0, 0);
        assertEquals("upload/product/2.jpg", started(GoodsDetailsActivity.class).getStringExtra("sharePath"));

        // The shortcuts are paired with screens by index. The cart shortcut, tapped while logged
        // out, opens the login screen with a log-in-first toast instead of the cart.
        int[] shortcuts = {R.id.et_key_search, R.id.iv_scan, R.id.llayout_type, R.id.llayout_consult, R.id.llayout_shopping_cart};
        Class<?>[] screens = {KeyWordSearchActivity.class, CaptureActivity.class, ClassifyActivity.class, ConsultActivity.class, LodingInActivity.class};
        for (int i = 0; i < shortcuts.length; i++) {
            home.findViewById(shortcuts[i]).performClick();
            started(screens[i]);
        }
        assertEquals("请先登录", toast());

        // Signing in while logged out first asks for a login. After logInWhenAsked the sign-in
        // completes, shows the success dialog and stores one registration row.
        home.findViewById(R.id.iv_sign).performClick();
        logInWhenAsked(main);
        waitUntil("signed in", () -> dialog() instanceof CuccessQiandaoDialog);
        assertEquals(1, shop.where("registration", "usersId", "1").size());
        // A second sign-in the same day is refused with a toast, and no second row is added.
        home.findViewById(R.id.iv_sign).performClick();
        waitToast("今天已签到，请勿重复签到");
        // Now that the user is logged in, the cart shortcut opens the cart itself.
        home.findViewById(R.id.llayout_shopping_cart).performClick();
        started(ShoppingCartActivity.class);
        home.findViewById(R.id.llayout_more).performClick();
        started(GetCouponActivity.class);
    }

    @Test
    public void catalogueShowsTypesAndBrandsAndABrandOpensItsGoods() {
        ClassifyActivity classify = open(ClassifyActivity.class);
        ListView left = classify.findViewById(R.id.lv_left_classif);
        ListView right = refreshable(classify.findViewById(R.id.pull_lv_alass));
        // The right list starts with the three level-two types of the first type, and each row
        // carries a grid of brands.
        waitUntil("level-two types of the first type", () -> count(right) == 3);
        assertEquals("中西药品", text(item(left, 0), R.id.tv_name));
        assertEquals("感冒用药", text(item(right, 0), R.id.tv_alss_title));
        GridView brands = item(right, 0).findViewById(R.id.cpml_leirong);
        assertEquals(2, brands.getAdapter().getCount());
        // The second brand of the first row opens the search screen with brandId 5.
        brands.performItemClick(null, 1, 1);
        assertEquals("5", started(KeyWordSearchActivity.class).getStringExtra("brandId"));

        // Picking the second type replaces the right list with its single group.
        left.performItemClick(null, 1, 1);
        waitUntil("the second type's groups", () -> count(right) == 1 && text(item(right, 0), R.id.tv_alss_title).equals("维生素"));

        // A brandId extra limits the search screen to that brand's goods, three of them.
        KeyWordSearchActivity goods = open(KeyWordSearchActivity.class, new Intent().putExtra("brandId", "3"));
        ListView list = refreshable(goods.findViewById(R.id.pull_lv_keyword_search));
        waitUntil("the brand's goods", () -> count(list) == 3);
        assertEquals("汤臣倍健维生素C片", text(item(list, 0), R.id.tv_name));
    }

    @Test
    public void searchSortsPagesAndOpensTheDetail() {
        KeyWordSearchActivity search = open(KeyWordSearchActivity.class);
        PullToRefreshListView pull = search.findViewById(R.id.pull_lv_keyword_search);
        ListView list = pull.getRefreshableView();
        EditText key = search.findViewById(R.id.et_key_search);
        // A key that matches nothing shows the empty view.
        key.setText("不存在的药");
        search.findViewById(R.id.iv_right_operate).performClick();
        waitUntil("no goods", () -> search.findViewById(R.id.li_not_product).getVisibility() == View.VISIBLE);

        // An empty key lists all twelve goods, ten per page, ordered by price. The first pull-up
        // adds two; the next finds no more, toasts and leaves twelve.
        key.setText("");
        search.findViewById(R.id.iv_right_operate).performClick();
        waitUntil("page one by price", () -> count(list) == 10);
        assertEquals("同仁堂牛黄解毒片", text(item(list, 0), R.id.tv_name));
        assertEquals("￥9.90", text(item(list, 0), R.id.tv_price));
        assertEquals("410", text(item(list, 0), R.id.tv_sell));
        search.onPullUpToRefresh(pull);
        waitUntil("page two", () -> count(list) == 12);
        search.onPullUpToRefresh(pull);
        assertEquals("已经是最后一页", toast());
        assertEquals(12, count(list));

        // a new search or sort starts again from page one (before the mend they fetched the current page of the new query)
        key.setText("感冒");
        // A new key must restart at page one, so exactly its two matches show and the empty view
        // is hidden.
        search.findViewById(R.id.iv_right_operate).performClick();
        waitUntil("two cold remedies", () -> count(list) == 2);
        assertEquals(View.GONE, search.findViewById(R.id.li_not_product).getVisibility());
        key.setText("");
        search.findViewById(R.id.iv_right_operate).performClick();
        waitUntil("page one", () -> count(list) == 10);
        search.onPullUpToRefresh(pull);
        waitUntil("page two", () -> count(list) == 12);
        // A sort also restarts at page one, so the list drops from twelve rows back to ten.
        search.findViewById(R.id.ll_price).performClick();
        waitUntil("price ascending", () -> count(list) == 10);
        // A second tap on the same button flips the order, and the first tap on another button
        // sorts ascending.
        sort(search, R.id.ll_price, "price descending", "欧姆龙电子血压计");
        sort(search, R.id.llayout_sales, "least sold first", "欧姆龙电子血压计");
        sort(search, R.id.llayout_sales, "best sellers first", "白云山板蓝根颗粒");
        sort(search, R.id.llayout_popular, "least popular first", "白云山阿莫西林胶囊");
        // Pulling down on page one toasts that this is the first page, yet still reloads ten rows.
        search.onPullDownToRefresh(pull);
        assertEquals("已经是第一页", toast());
        waitUntil("page one again", () -> count(list) == 10);

        // The list is now in ascending popularity, where position 1 is goods id 6.
        list.performItemClick(null, 1, 1);
        assertEquals("6", started(GoodsDetailsActivity.class).getStringExtra("id"));
    }

    @Test
    public void detailShowsTheProductItsPicturesTabsCommentsAndStockByArea() throws Exception {
        // a phone's slow network: the goods' details and comments take 300 ms each, so the second details answer
        // (onResume) sets the tabs again while the 评价 tab's first page is still loading
        AtomicInteger commentAnswers = new AtomicInteger();
        // For each path, shop.on with null returns the current handler, which the wrapper then
        // delegates to. The handler must be captured before the wrapper replaces it.
        for (String path : new String[]{"product/findInfo", "comments/findByProductId"}) {
            ShopServer.Handler quick = shop.on(path, null);
            shop.on(path, r -> {
                // 300 ms in nanoseconds delays each answer so that the details and comment
                // requests overlap.
                LockSupport.parkNanos(300_000_000L);
                Object answer = quick.handle(r);
                if (path.startsWith("comments")) {
                    commentAnswers.incrementAndGet();
                }
                return answer;
            });
        }
        // Logging in first makes the visit record a footprint for user 1.
        logIn("1");
        GoodsDetailsActivity detail = openDetail(new Intent().putExtra("id", "1"));
        // the screen and its 评价 tab each load the comments after each details answer
        waitUntil("every comments answer", () -> commentAnswers.get() == 4);
        // Waiting for every outstanding answer makes sure the last ones are applied before the
        // views are read.
        waitAnswered();
        assertEquals("999感冒灵颗粒", text(detail, R.id.tv_name));
        assertEquals("￥25.50", text(detail, R.id.tv_price));
        // The address shows the default city under its province.
        assertEquals("广东省-广州", text(detail, R.id.tv_address));
        assertEquals("1", field(shop.where("footprints", "usersId", "1").get(0), "productId"));
        // The cart badge stays hidden while the cart is empty.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_num).getVisibility());

        // tapping the second picture opens the viewer at that picture
        ((List<ImageView>) privateField(detail, "imageViews")).get(1).performClick();
        // The viewer's pager starts on the tapped picture. Its counter is 1-based, so index 1 of
        // three pictures shows 2/3.
        Dialog viewer = dialog();
        assertTrue(viewer instanceof ViewPagerDialog);
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.vp_image)).getCurrentItem());
        assertEquals("2/3", text(viewer.findViewById(android.R.id.content), R.id.tv_index));
        viewer.dismiss();

        // The tab pager holds WebViews: the first shows the description containing the name, the
        // second the specification.
        List<WebView> pages = all(detail.findViewById(R.id.carpool_viewpager), WebView.class);
        assertTrue(shadowOf(pages.get(0)).getLastLoadDataWithBaseURL().data.contains("999感冒灵颗粒"));
        assertTrue(shadowOf(pages.get(1)).getLastLoadDataWithBaseURL().data.contains("【规格】10g*9袋"));

        PullToRefreshListView comments = detail.findViewById(R.id.plv_comment);
        ListView list = comments.getRefreshableView();
        // Ten rows means one page, with no comment added twice by the overlapping loads.
        waitUntil("first page of comments, each comment once", () -> count(list) == 10);
        assertEquals("还会再买", text(item(list, 0), R.id.tv_content));
        AdapterView<?> commentImages = item(list, 0).findViewById(R.id.hlv_img);
        assertEquals(2, commentImages.getAdapter().getCount());
        commentImages.getAdapter().getView(1, null, commentImages); // drawn again: the viewer still holds each picture once
        commentImages.getChildAt(0).performClick();
        assertEquals(0, ((ViewPager) dialog().findViewById(R.id.vp_image)).getCurrentItem());
        assertEquals("1/2", text(dialog().findViewById(android.R.id.content), R.id.tv_index));
        dialog().dismiss();
        ((PullToRefreshBase.OnRefreshListener2<ListView>) privateField(comments, "mOnRefreshListener2")).onPullUpToRefresh(comments);
        // The refresh listener is private to the view, so it is read by reflection. The second
        // page adds the eleventh comment.
        waitUntil("second page of comments", () -> count(list) == 11);

        // another delivery area: none in stock in 深圳
        detail.findViewById(R.id.rlayout_address).performClick();
        // The area screen is never opened. The test sets App's city statics itself and returns
        // RESULT_OK, as the picker would.
        Intent area = shadowOf(detail).getNextStartedActivity();
        App.CityId = "201";
        App.CityName = "深圳";
        shadowOf(detail).receiveResult(area, Activity.RESULT_OK, null);
        // Returning from the area picker queries stock for the new city and updates the address
        // line.
        waitUntil("stock in 深圳", () -> text(detail, R.id.tv_has).equals("无货"));
        assertEquals("广东省-深圳", text(detail, R.id.tv_address));

        // A barcode extra finds the product just as an id does.
        assertEquals("白云山板蓝根颗粒", text(openDetail(new Intent().putExtra("barcode", "6900000000002")), R.id.tv_name));
        // openDetail is not used here because an unknown id never fills the detail, so only the
        // toast is awaited.
        open(GoodsDetailsActivity.class, new Intent().putExtra("id", "999"));
        waitToast("该商品不存在");
    }

    @Test
    public void favouriteAndShareAfterLoggingIn() {
        // Favouriting while logged out toasts and stores nothing. After logInWhenAsked the pending
        // favourite goes through by itself.
        GoodsDetailsActivity detail = openDetail(new Intent().putExtra("id", "2").putExtra("sharePath", "upload/product/2.jpg"));
        detail.findViewById(R.id.iv_right_operate2).performClick();
        assertEquals("请先登录", toast());
        assertTrue(shop.where("collects", "objectId", "2").isEmpty());
        logInWhenAsked(detail);
        waitToast("收藏成功");
        JsonObject collect = shop.where("collects", "objectId", "2").get(0);
        // A product favourite is stored with the user's id and objectType 0.
        assertEquals("1/0", field(collect, "usersId") + "/" + field(collect, "objectType"));
        // The icon switches to the collected image, and a second tap removes the row again.
        assertEquals(R.mipmap.goods_collected, icon(detail.findViewById(R.id.iv_right_operate2)));
        detail.findViewById(R.id.iv_right_operate2).performClick();
        waitToast("取消收藏成功");
        assertTrue(shop.where("collects", "objectId", "2").isEmpty());

        // Points rows are counted before sharing so the test can await exactly one new row.
        int points = shop.where("integrals", "usersId", "1").size();
        shareThroughQQ(detail.findViewById(R.id.iv_right_operate));
        waitUntil("points for sharing", () -> shop.where("integrals", "usersId", "1").size() == points + 1);
        assertEquals("分享成功", toast());
        // The share URL is built from the product id, and the image URL from the sharePath extra
        // under the site's base address.
        assertEquals("http://www.shop.example/wap/website/product/detail?id=2", OnekeyShare.getLastShown().get("url"));
        assertEquals("http://www.shop.example/upload/product/2.jpg", OnekeyShare.getLastShown().get("imageUrl"));
    }

    @Test
    public void aDetailThatFailedToLoadStillSharesAndTakesAnArea() {
        logIn("1");
        // With the details request failing, sharing still earns its toast.
        shop.on("product/findInfo", null);
        GoodsDetailsActivity detail = open(GoodsDetailsActivity.class, new Intent().putExtra("id", "2"));
        shareThroughQQ(detail.findViewById(R.id.iv_right_operate));
        waitToast("分享成功");
        detail.findViewById(R.id.rlayout_address).performClick();
        // The result changes no city statics, so the default city is used. With no details loaded,
        // the address shows just the city name without a province.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals("广州", text(detail, R.id.tv_address));
    }

    @Test
    public void imageTextCommentsPageOnAfterAFailedLoad() throws Exception {
        // Tapping the name row opens the image-text page, which loads its own comments.
        openDetail(new Intent().putExtra("id", "1")).findViewById(R.id.rlayout_name).performClick();
        PullToRefreshListView comments = openStarted(ImageTextDetailsActivity.class).findViewById(R.id.plv_comment);
        ListView list = comments.getRefreshableView();
        waitUntil("first page of comments", () -> count(list) == 10);
        // Removing the handler makes the next page fail with the no-network toast.
        ShopServer.Handler old = shop.on("comments/findByProductId", null);
        PullToRefreshBase.OnRefreshListener2<ListView> pull = privateField(comments, "mOnRefreshListener2");
        pull.onPullUpToRefresh(comments);
        waitToast("当前无网络连接，请检查网络");
        // Restoring the saved handler and pulling again still brings page two, so the failed load
        // did not move the page forward.
        shop.on("comments/findByProductId", old);
        pull.onPullUpToRefresh(comments);
        waitUntil("second page of comments", () -> count(list) == 11);
    }

    @Test
    public void imageTextDetailShowsTheTabsAndTogglesTheFavourite() {
        logIn("1");
        GoodsDetailsActivity detail = openDetail(new Intent().putExtra("id", "7"));
        // Product 7 is already a favourite of user 1, so the icon shows collected on opening.
        assertEquals(R.mipmap.goods_collected, icon(detail.findViewById(R.id.iv_right_operate2)));
        detail.findViewById(R.id.rlayout_name).performClick();
        ImageTextDetailsActivity page = openStarted(ImageTextDetailsActivity.class);
        ListView comments = refreshable(page.findViewById(R.id.plv_comment));
        waitUntil("the comment", () -> count(comments) == 1);
        // Only the comment count is awaited before this, so the page's own details answers may
        // still be pending.
        waitAnswered(); // the page's own details answers set the favourite icon
        assertEquals("味道不错", text(item(comments, 0), R.id.tv_content));
        assertEquals(R.mipmap.goods_collected, icon(page.findViewById(R.id.iv_right_operate2)));
        WebView details = all(page.findViewById(R.id.carpool_viewpager), WebView.class).get(0);
        assertTrue(shadowOf(details).getLastLoadDataWithBaseURL().data.contains("汤臣倍健维生素C片"));

        // The page toggles the favourite itself: the first tap removes the row, the second adds it
        // back.
        page.findViewById(R.id.iv_right_operate2).performClick();
        waitToast("取消收藏成功");
        assertTrue(shop.where("collects", "objectId", "7").isEmpty());
        page.findViewById(R.id.iv_right_operate2).performClick();
        waitToast("收藏成功");
        assertEquals(1, shop.where("collects", "objectId", "7").size());
    }

    @Test
    public void chooseAComboAndQuantityThenAddItToTheCartOrBuyIt() {
        logIn("1");
        GoodsDetailsActivity detail = openDetail(new Intent().putExtra("id", "1"));
        detail.findViewById(R.id.rlayout_num).performClick();
        // The detail starts the combo chooser, which the test then opens with the same intent.
        Intent request = started(GoodsChooseGroupActivity.class);
        GoodsChooseGroupActivity choose = open(GoodsChooseGroupActivity.class, request);
        ExpandableListView combos = choose.findViewById(R.id.exp_list_view);
        // Both the two combos and the first stock answer must arrive before anything is clicked.
        waitUntil("combos and stock", () -> combos.getExpandableListAdapter().getGroupCount() == 2
                && text(choose, R.id.tv_has).equals("有货"));

        // The second combo has no stock, so adding it to the cart only toasts.
        combos.performItemClick(null, 1, 1);
        waitUntil("family pack out of stock", () -> text(choose, R.id.tv_has).equals("无货"));
        choose.findViewById(R.id.tv_cart).performClick();
        assertEquals("该商品库存不足", toast());

        // The first combo costs 35.00 and is in stock. The plus button raises the quantity from 1
        // to 2.
        combos.performItemClick(null, 0, 0);
        assertEquals("￥35.00", text(choose, R.id.tv_price));
        waitUntil("combo in stock", () -> text(choose, R.id.tv_has).equals("有货"));
        choose.findViewById(R.id.tv_add).performClick();
        assertEquals("2", text(choose, R.id.et_num));
        // Going back sets the result: groupStock "2" and a JSON array whose first bean has
        // objectType 1 and num 2.
        choose.onBackPressed();
        Intent result = shadowOf(choose).getResultIntent();
        assertEquals("2", result.getStringExtra("groupStock"));
        GoodsBean chosen = new Gson().fromJson(result.getStringExtra("json"), GoodsBean[].class)[0];
        assertEquals("1/2", chosen.objectType + "/" + chosen.num);

        // The detail then labels the choice with the combo name and x2. The cart row stores
        // objectType 1 with count 2, and buying passes goodsGroup 1.
        shadowOf(detail).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("组合感冒组合装x2", text(detail, R.id.tv_standard));
        detail.findViewById(R.id.tv_cart).performClick();
        waitToast("恭喜你，商品已加入购物车");
        JsonObject car = shop.where("shopcar", "usersId", "1").get(0);
        assertEquals("1/2", field(car, "objectType") + "/" + field(car, "count"));
        detail.findViewById(R.id.tv_buy).performClick();
        assertEquals("1", started(OrderConfirmActivity.class).getStringExtra("goodsGroup"));

        // bought by a user who logs in first, it is still the combo
        detail.getSharedPreferences("user_info", 0).edit().putString("isLoding", "false").commit();
        // With isLoding set to "false" in user_info, the screen treats the user as logged out and
        // asks for a login. After logging in, the purchase keeps the combo.
        detail.findViewById(R.id.tv_buy).performClick();
        logInWhenAsked(detail);
        assertEquals("1", started(OrderConfirmActivity.class).getStringExtra("goodsGroup"));
    }

    @Test
    public void addASingleProductToTheCartBuyItNowOrMeetNoStock() {
        logIn("1");
        GoodsDetailsActivity detail = openDetail(new Intent().putExtra("id", "2"));
        detail.findViewById(R.id.tv_cart).performClick();
        // The badge must both read 1 and be shown after the first add.
        waitUntil("badge", () -> text(detail, R.id.tv_num).equals("1") && detail.findViewById(R.id.tv_num).isShown());
        detail.findViewById(R.id.tv_cart).performClick();
        // A second add of the same product raises the count on the existing row instead of adding
        // a row.
        waitUntil("same row counted up", () -> field(shop.where("shopcar", "usersId", "1").get(0), "count").equals("2"));
        assertEquals(1, shop.where("shopcar", "usersId", "1").size());

        detail.findViewById(R.id.tv_buy).performClick();
        Intent order = started(OrderConfirmActivity.class);
        // Buying a single product now passes an empty goodsGroup, plus a goods list with id 2,
        // quantity 1 and price 12.00.
        assertEquals("", order.getStringExtra("goodsGroup"));
        GoodsBean goods = new Gson().fromJson(order.getStringExtra("goodsList"), GoodsBean[].class)[0];
        assertEquals("2/1/12.00", goods.id + "/" + goods.num + "/" + goods.price);

        // Product 3 has no stock in the default city, so both cart and buy only toast, and the
        // cart keeps its single row.
        GoodsDetailsActivity none = openDetail(new Intent().putExtra("id", "3"));
        waitUntil("none in 广州", () -> text(none, R.id.tv_has).equals("无货"));
        none.findViewById(R.id.tv_cart).performClick();
        assertEquals("该商品库存不足", toast());
        none.findViewById(R.id.tv_buy).performClick();
        assertEquals("该商品库存不足", toast());
        assertEquals(1, shop.where("shopcar", "usersId", "1").size());
    }

    @Test
    public void aPrescriptionDrugNeedsAnUploadedPrescription() {
        // Product 6 needs a prescription. Buying while logged out asks for a login first, then
        // shows the reminder dialog.
        GoodsDetailsActivity detail = openDetail(new Intent().putExtra("id", "6"));
        detail.findViewById(R.id.tv_buy).performClick();
        logInWhenAsked(detail);
        waitUntil("prescription reminder", () -> dialog() instanceof PayRemindDialog);
        assertEquals("该商品属于处方药，需要上传处方图片方可购买。", text(dialog().findViewById(android.R.id.content), R.id.tv_content));
        // Confirming the reminder opens a popup whose camera option starts an image capture.
        dialog().findViewById(R.id.tv_confirm).performClick();
        popup().findViewById(R.id.tv_popup_camera).performClick();
        Intent camera = shadowOf(detail).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The bitmap goes back in the "data" extra, where a camera capture without an output file
        // puts its thumbnail.
        Bitmap photo = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        waitToast("处方上传成功");
        // The upload stores a prescription row for product 6 under user 1.
        assertEquals("1", field(shop.where("prescription", "productId", "6").get(0), "usersId"));
        // it was "buy now", so the order opens (it went to the cart before the mend)
        waitStarted(OrderConfirmActivity.class);
        // Buying now leaves the cart empty. Once a prescription exists, adding to the cart is
        // allowed.
        assertTrue(shop.where("shopcar", "usersId", "1").isEmpty());
        detail.findViewById(R.id.tv_cart).performClick();
        waitUntil("now allowed into the cart", () -> shop.where("shopcar", "usersId", "1").size() == 1);

        // the choose screen checks the prescription of a single drug too
        logIn("2");
        // User 2 has no prescription. The chooser is opened directly with recipelType "0" and the
        // product's fields as extras.
        GoodsChooseGroupActivity choose = open(GoodsChooseGroupActivity.class, new Intent().putExtra("recipelType", "0")
                .putExtra("goodsPrice", "15.60").putExtra("goodsName", "0.25g*24粒").putExtra("goodsId", "6").putExtra("goodsHead", ""));
        waitUntil("stock", () -> text(choose, R.id.tv_has).equals("有货"));
        choose.findViewById(R.id.tv_cart).performClick();
        waitUntil("prescription reminder", () -> dialog() instanceof PayRemindDialog && dialog().isShowing());
        // The reminder also shows the slogan, and nothing reaches user 2's cart before the upload.
        assertEquals("安全保障口号", text(dialog().findViewById(android.R.id.content), R.id.tv_slogan));
        assertTrue(shop.where("shopcar", "usersId", "2").isEmpty());
        dialog().findViewById(R.id.tv_confirm).performClick();
        popup().findViewById(R.id.tv_popup_camera).performClick();
        shadowOf(choose).receiveResult(shadowOf(choose).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // After the upload, the pending cart add completes with product 6.
        waitUntil("into the cart once uploaded", () -> shop.where("shopcar", "usersId", "2").size() == 1);
        assertEquals("6", field(shop.where("shopcar", "usersId", "2").get(0), "objectId"));
    }

    private static GoodsDetailsActivity openDetail(Intent intent) {
        GoodsDetailsActivity detail = open(GoodsDetailsActivity.class, intent);
        // Both checks must pass: the stock line visible and the name filled, so the details and
        // stock answers have both arrived.
        waitUntil("goods detail and stock", () -> detail.findViewById(R.id.tv_has).getVisibility() == View.VISIBLE
                && !text(detail, R.id.tv_name).isEmpty());
        return detail;
    }

    /** The screen asked for a login: user 1 logs in and the login answers the screen. */
    private void logInWhenAsked(Activity screen) {
        // The screen must already have started the login screen. User 1 is logged in, then
        // RESULT_OK with an empty intent is delivered back.
        Intent login = started(LodingInActivity.class);
        logIn("1");
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, new Intent());
    }

    /** Taps a sort button and waits for page one sorted with the product first. */
    private static void sort(KeyWordSearchActivity search, int button, String order, String first) {
        search.findViewById(button).performClick();
        // Polling stops only once page one is full and headed by the expected product, so a stale
        // list from the previous sort does not pass.
        ListView list = refreshable(search.findViewById(R.id.pull_lv_keyword_search));
        waitUntil(order, () -> count(list) == 10 && text(item(list, 0), R.id.tv_name).equals(first));
    }

    @SuppressWarnings("unchecked")
    private static <T> T privateField(Object owner, String name) throws Exception {
        // The search walks up the class chain because the field may be declared in a superclass,
        // such as a library base view.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                // The cast is unchecked, so a wrong T only fails where the caller uses the value.
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached when no class in the chain declares a field of that name.
        throw new NoSuchFieldException(name);
    }
}
