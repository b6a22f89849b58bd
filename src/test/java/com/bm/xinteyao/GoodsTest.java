package com.bm.xinteyao;

import static com.bm.xinteyao.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import shop.ShopServer;

/** Home tab, catalogue, search, goods detail, favourites and share, combos, cart and buy now, prescription drugs. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
    private ShopServer shop;

    @Before
    public void setUp() {
        shop = TestSupport.startShop();
    }

    @After
    public void tearDown() {
        ShareSDK.getPlatform(QQ.NAME).removeAccount();
        shop.stop();
    }

    @Test
    public void homeTabOpensGoodsSignsInAndOffersShortcuts() {
        MainActivity main = open(MainActivity.class, new Intent());
        View home = main.findViewById(R.id.frame_layout);
        AdapterView<?> newGoods = main.findViewById(R.id.list_view_new_goods);
        AdapterView<?> discount = main.findViewById(R.id.list_view_discount_goods);
        waitUntil("the home goods", () -> newGoods.getAdapter().getCount() > 1 && discount.getAdapter().getCount() > 0);
        newGoods.performItemClick(null, 1, 1);
        assertEquals("2", next().getStringExtra("id"));
        discount.performItemClick(null, 0, 0);
        Intent detail = next();
        assertEquals(GoodsDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("upload/product/2.jpg", detail.getStringExtra("sharePath"));

        int[] shortcuts = {R.id.et_key_search, R.id.iv_scan, R.id.llayout_type, R.id.llayout_consult, R.id.llayout_shopping_cart};
        Class<?>[] screens = {KeyWordSearchActivity.class, CaptureActivity.class, ClassifyActivity.class, ConsultActivity.class, LodingInActivity.class};
        for (int i = 0; i < shortcuts.length; i++) {
            home.findViewById(shortcuts[i]).performClick();
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        home.findViewById(R.id.iv_sign).performClick();
        Intent login = next();
        assertEquals(LodingInActivity.class.getName(), login.getComponent().getClassName());
        TestSupport.logIn(shop, "1");
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());
        waitUntil("signed in", () -> ShadowDialog.getLatestDialog() instanceof CuccessQiandaoDialog);
        assertEquals(1, shop.where("registration", "usersId", "1").size());
        home.findViewById(R.id.iv_sign).performClick();
        waitUntil("once a day", () -> "今天已签到，请勿重复签到".equals(ShadowToast.getTextOfLatestToast()));
        home.findViewById(R.id.llayout_shopping_cart).performClick();
        assertEquals(ShoppingCartActivity.class.getName(), next().getComponent().getClassName());
        home.findViewById(R.id.llayout_more).performClick();
        assertEquals(GetCouponActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void catalogueShowsTypesAndBrandsAndABrandOpensItsGoods() {
        ClassifyActivity classify = open(ClassifyActivity.class, new Intent());
        ListView left = classify.findViewById(R.id.lv_left_classif);
        ListView right = ((PullToRefreshListView) classify.findViewById(R.id.pull_lv_alass)).getRefreshableView();
        waitUntil("level-two types of the first type", () -> count(right) == 3);
        assertEquals("中西药品", text(row(left, 0), R.id.tv_name));
        assertEquals("感冒用药", text(row(right, 0), R.id.tv_alss_title));
        GridView brands = row(right, 0).findViewById(R.id.cpml_leirong);
        assertEquals(2, brands.getAdapter().getCount());
        brands.performItemClick(null, 1, 1);
        Intent search = next();
        assertEquals(KeyWordSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("5", search.getStringExtra("brandId"));

        left.performItemClick(null, 1, 1);
        waitUntil("the second type's groups", () -> count(right) == 1 && text(row(right, 0), R.id.tv_alss_title).equals("维生素"));

        KeyWordSearchActivity goods = open(KeyWordSearchActivity.class, new Intent().putExtra("brandId", "3"));
        ListView list = ((PullToRefreshListView) goods.findViewById(R.id.pull_lv_keyword_search)).getRefreshableView();
        waitUntil("the brand's goods", () -> count(list) == 3);
        assertEquals("汤臣倍健维生素C片", text(row(list, 0), R.id.tv_name));
    }

    @Test
    public void searchSortsPagesAndOpensTheDetail() {
        KeyWordSearchActivity search = open(KeyWordSearchActivity.class, new Intent());
        PullToRefreshListView pull = search.findViewById(R.id.pull_lv_keyword_search);
        ListView list = pull.getRefreshableView();
        EditText key = search.findViewById(R.id.et_key_search);
        key.setText("不存在的药");
        search.findViewById(R.id.iv_right_operate).performClick();
        waitUntil("no goods", () -> search.findViewById(R.id.li_not_product).getVisibility() == View.VISIBLE);

        key.setText("");
        search.findViewById(R.id.iv_right_operate).performClick();
        waitUntil("page one by price", () -> count(list) == 10);
        assertEquals("同仁堂牛黄解毒片", text(row(list, 0), R.id.tv_name));
        assertEquals("￥9.90", text(row(list, 0), R.id.tv_price));
        assertEquals("410", text(row(list, 0), R.id.tv_sell));
        search.onPullUpToRefresh(pull);
        waitUntil("page two", () -> count(list) == 12);
        search.onPullUpToRefresh(pull);
        assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
        assertEquals(12, count(list));

        // a new search or sort starts again from page one (before the mend they fetched the current page of the new query)
        key.setText("感冒");
        search.findViewById(R.id.iv_right_operate).performClick();
        waitUntil("two cold remedies", () -> count(list) == 2);
        assertEquals(View.GONE, search.findViewById(R.id.li_not_product).getVisibility());
        key.setText("");
        search.findViewById(R.id.iv_right_operate).performClick();
        waitUntil("page one", () -> count(list) == 10);
        search.onPullUpToRefresh(pull);
        waitUntil("page two", () -> count(list) == 12);
        search.findViewById(R.id.ll_price).performClick();
        waitUntil("price ascending", () -> count(list) == 10);
        search.findViewById(R.id.ll_price).performClick();
        waitUntil("price descending", () -> count(list) == 10 && text(row(list, 0), R.id.tv_name).equals("欧姆龙电子血压计"));
        search.findViewById(R.id.llayout_sales).performClick();
        waitUntil("least sold first", () -> count(list) == 10 && text(row(list, 0), R.id.tv_name).equals("欧姆龙电子血压计"));
        search.findViewById(R.id.llayout_sales).performClick();
        waitUntil("best sellers first", () -> count(list) == 10 && text(row(list, 0), R.id.tv_name).equals("白云山板蓝根颗粒"));
        search.findViewById(R.id.llayout_popular).performClick();
        waitUntil("least popular first", () -> count(list) == 10 && text(row(list, 0), R.id.tv_name).equals("白云山阿莫西林胶囊"));
        search.onPullDownToRefresh(pull);
        assertEquals("已经是第一页", ShadowToast.getTextOfLatestToast());
        waitUntil("page one again", () -> count(list) == 10);

        list.performItemClick(null, 1, 1);
        Intent detail = next();
        assertEquals(GoodsDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("6", detail.getStringExtra("id"));
    }

    @Test
    public void detailShowsTheProductItsPicturesTabsCommentsAndStockByArea() throws Exception {
        TestSupport.logIn(shop, "1");
        GoodsDetailsActivity detail = openDetail(new Intent().putExtra("id", "1"));
        assertEquals("999感冒灵颗粒", text(detail, R.id.tv_name));
        assertEquals("￥25.50", text(detail, R.id.tv_price));
        assertEquals("广东省-广州", text(detail, R.id.tv_address));
        assertEquals("1", shop.where("footprints", "usersId", "1").get(0).get("productId").getAsString());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_num).getVisibility());

        // tapping the second picture opens the viewer at that picture
        ((List<ImageView>) field(detail, "imageViews")).get(1).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer instanceof ViewPagerDialog);
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.vp_image)).getCurrentItem());
        assertEquals("2/3", text(viewer.findViewById(android.R.id.content), R.id.tv_index));
        viewer.dismiss();

        List<String> pages = new ArrayList<>();
        for (View web : all(detail.findViewById(R.id.carpool_viewpager), WebView.class)) {
            pages.add(shadowOf((WebView) web).getLastLoadDataWithBaseURL().data);
        }
        assertTrue(pages.get(0).contains("999感冒灵颗粒"));
        assertTrue(pages.get(1).contains("【规格】10g*9袋"));

        PullToRefreshListView comments = detail.findViewById(R.id.plv_comment);
        ListView list = comments.getRefreshableView();
        waitUntil("first page of comments", () -> count(list) == 10);
        assertEquals("还会再买", text(row(list, 0), R.id.tv_content));
        assertEquals(2, ((AdapterView<?>) row(list, 0).findViewById(R.id.hlv_img)).getAdapter().getCount());
        pullUp(comments);
        waitUntil("second page of comments", () -> count(list) == 11);

        // another delivery area: none in stock in 深圳
        detail.findViewById(R.id.rlayout_address).performClick();
        Intent area = next();
        App.CityId = "201";
        App.CityName = "深圳";
        shadowOf(detail).receiveResult(area, Activity.RESULT_OK, null);
        waitUntil("stock in 深圳", () -> text(detail, R.id.tv_has).equals("无货"));
        assertEquals("广东省-深圳", text(detail, R.id.tv_address));

        GoodsDetailsActivity scanned = openDetail(new Intent().putExtra("barcode", "6900000000002"));
        assertEquals("白云山板蓝根颗粒", text(scanned, R.id.tv_name));
        open(GoodsDetailsActivity.class, new Intent().putExtra("id", "999"));
        waitUntil("unknown goods", () -> "该商品不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void favouriteAndShareAfterLoggingIn() {
        GoodsDetailsActivity detail = openDetail(new Intent().putExtra("id", "2").putExtra("sharePath", "upload/product/2.jpg"));
        detail.findViewById(R.id.iv_right_operate2).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Intent login = next();
        assertEquals(LodingInActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(shop.where("collects", "objectId", "2").isEmpty());

        TestSupport.logIn(shop, "1");
        shadowOf(detail).receiveResult(login, Activity.RESULT_OK, new Intent());
        waitUntil("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject collect = shop.where("collects", "objectId", "2").get(0);
        assertEquals("1", collect.get("usersId").getAsString());
        assertEquals("0", collect.get("objectType").getAsString());
        assertEquals(R.mipmap.goods_collected, icon(detail, R.id.iv_right_operate2));
        detail.findViewById(R.id.iv_right_operate2).performClick();
        waitUntil("uncollected", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shop.where("collects", "objectId", "2").isEmpty());

        int points = shop.where("integrals", "usersId", "1").size();
        OnekeyShare.pick(QQ.NAME);
        detail.findViewById(R.id.iv_right_operate).performClick();
        waitUntil("share refused", () -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
        Platform.authorize(QQ.NAME, "qq1", "张三", "");
        OnekeyShare.pick(QQ.NAME);
        detail.findViewById(R.id.iv_right_operate).performClick();
        waitUntil("points for sharing", () -> shop.where("integrals", "usersId", "1").size() == points + 1);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals("http://www.shop.example/wap/website/product/detail?id=2", OnekeyShare.getLastShown().get("url"));
        assertEquals("http://www.shop.example/upload/product/2.jpg", OnekeyShare.getLastShown().get("imageUrl"));
    }

    @Test
    public void imageTextDetailShowsTheTabsAndTogglesTheFavourite() {
        TestSupport.logIn(shop, "1");
        GoodsDetailsActivity detail = openDetail(new Intent().putExtra("id", "7"));
        assertEquals(R.mipmap.goods_collected, icon(detail, R.id.iv_right_operate2));
        detail.findViewById(R.id.rlayout_name).performClick();
        ImageTextDetailsActivity page = open(ImageTextDetailsActivity.class, next());
        ListView comments = ((PullToRefreshListView) page.findViewById(R.id.plv_comment)).getRefreshableView();
        waitUntil("the comment", () -> count(comments) == 1);
        assertEquals("味道不错", text(row(comments, 0), R.id.tv_content));
        assertEquals(R.mipmap.goods_collected, icon(page, R.id.iv_right_operate2));
        WebView details = (WebView) all(page.findViewById(R.id.carpool_viewpager), WebView.class).get(0);
        assertTrue(shadowOf(details).getLastLoadDataWithBaseURL().data.contains("汤臣倍健维生素C片"));

        page.findViewById(R.id.iv_right_operate2).performClick();
        waitUntil("uncollected", () -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shop.where("collects", "objectId", "7").isEmpty());
        page.findViewById(R.id.iv_right_operate2).performClick();
        waitUntil("collected", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, shop.where("collects", "objectId", "7").size());
    }

    @Test
    public void chooseAComboAndQuantityThenAddItToTheCartOrBuyIt() {
        TestSupport.logIn(shop, "1");
        GoodsDetailsActivity detail = openDetail(new Intent().putExtra("id", "1"));
        detail.findViewById(R.id.rlayout_num).performClick();
        Intent request = next();
        GoodsChooseGroupActivity choose = open(GoodsChooseGroupActivity.class, request);
        ExpandableListView combos = choose.findViewById(R.id.exp_list_view);
        waitUntil("combos and stock", () -> combos.getExpandableListAdapter().getGroupCount() == 2
                && text(choose, R.id.tv_has).equals("有货"));

        combos.performItemClick(null, 1, 1);
        waitUntil("family pack out of stock", () -> text(choose, R.id.tv_has).equals("无货"));
        choose.findViewById(R.id.tv_cart).performClick();
        assertEquals("该商品库存不足", ShadowToast.getTextOfLatestToast());

        combos.performItemClick(null, 0, 0);
        assertEquals("￥35.00", text(choose, R.id.tv_price));
        waitUntil("combo in stock", () -> text(choose, R.id.tv_has).equals("有货"));
        choose.findViewById(R.id.tv_add).performClick();
        assertEquals("2", text(choose, R.id.et_num));
        choose.onBackPressed();
        Intent result = shadowOf(choose).getResultIntent();
        assertEquals("2", result.getStringExtra("groupStock"));
        GoodsBean chosen = new Gson().fromJson(result.getStringExtra("json"), GoodsBean[].class)[0];
        assertEquals("1", chosen.objectType);
        assertEquals("2", chosen.num);

        shadowOf(detail).receiveResult(request, Activity.RESULT_OK, result);
        assertEquals("组合感冒组合装x2", text(detail, R.id.tv_standard));
        detail.findViewById(R.id.tv_cart).performClick();
        waitUntil("combo in the cart", () -> "恭喜你，商品已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject car = shop.where("shopcar", "usersId", "1").get(0);
        assertEquals("1", car.get("objectType").getAsString());
        assertEquals("2", car.get("count").getAsString());
        detail.findViewById(R.id.tv_buy).performClick();
        Intent order = next();
        assertEquals(OrderConfirmActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("1", order.getStringExtra("goodsGroup"));
    }

    @Test
    public void addASingleProductToTheCartBuyItNowOrMeetNoStock() {
        TestSupport.logIn(shop, "1");
        GoodsDetailsActivity detail = openDetail(new Intent().putExtra("id", "2"));
        detail.findViewById(R.id.tv_cart).performClick();
        waitUntil("badge", () -> text(detail, R.id.tv_num).equals("1") && detail.findViewById(R.id.tv_num).isShown());
        detail.findViewById(R.id.tv_cart).performClick();
        waitUntil("same row counted up", () -> shop.where("shopcar", "usersId", "1").get(0).get("count").getAsString().equals("2"));
        assertEquals(1, shop.where("shopcar", "usersId", "1").size());

        detail.findViewById(R.id.tv_buy).performClick();
        Intent order = next();
        assertEquals(OrderConfirmActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("", order.getStringExtra("goodsGroup"));
        GoodsBean goods = new Gson().fromJson(order.getStringExtra("goodsList"), GoodsBean[].class)[0];
        assertEquals("2", goods.id);
        assertEquals("1", goods.num);
        assertEquals("12.00", goods.price);

        GoodsDetailsActivity none = openDetail(new Intent().putExtra("id", "3"));
        waitUntil("none in 广州", () -> text(none, R.id.tv_has).equals("无货"));
        none.findViewById(R.id.tv_cart).performClick();
        assertEquals("该商品库存不足", ShadowToast.getTextOfLatestToast());
        none.findViewById(R.id.tv_buy).performClick();
        assertEquals("该商品库存不足", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shop.where("shopcar", "usersId", "1").size());
    }

    @Test
    public void aPrescriptionDrugNeedsAnUploadedPrescription() {
        GoodsDetailsActivity detail = openDetail(new Intent().putExtra("id", "6"));
        detail.findViewById(R.id.tv_buy).performClick();
        Intent login = next();
        assertEquals(LodingInActivity.class.getName(), login.getComponent().getClassName());
        TestSupport.logIn(shop, "1");
        shadowOf(detail).receiveResult(login, Activity.RESULT_OK, new Intent());
        waitUntil("prescription reminder", () -> ShadowDialog.getLatestDialog() instanceof PayRemindDialog);
        Dialog remind = ShadowDialog.getLatestDialog();
        assertEquals("该商品属于处方药，需要上传处方图片方可购买。", text(remind.findViewById(android.R.id.content), R.id.tv_content));
        remind.findViewById(R.id.tv_confirm).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_popup_camera).performClick();
        Intent camera = next();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        waitUntil("uploaded", () -> "处方上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", shop.where("prescription", "productId", "6").get(0).get("usersId").getAsString());
        // it was "buy now", so the order opens (it went to the cart before the mend)
        waitUntil("order", () -> {
            Intent order = next();
            return order != null && OrderConfirmActivity.class.getName().equals(order.getComponent().getClassName());
        });
        assertTrue(shop.where("shopcar", "usersId", "1").isEmpty());
        detail.findViewById(R.id.tv_cart).performClick();
        waitUntil("now allowed into the cart", () -> shop.where("shopcar", "usersId", "1").size() == 1);

        // the choose screen checks the prescription of a single drug too
        TestSupport.logIn(shop, "2");
        GoodsChooseGroupActivity choose = open(GoodsChooseGroupActivity.class, new Intent().putExtra("recipelType", "0")
                .putExtra("goodsPrice", "15.60").putExtra("goodsName", "0.25g*24粒").putExtra("goodsId", "6").putExtra("goodsHead", ""));
        waitUntil("stock", () -> text(choose, R.id.tv_has).equals("有货"));
        choose.findViewById(R.id.tv_cart).performClick();
        waitUntil("prescription reminder", () -> ShadowDialog.getLatestDialog() instanceof PayRemindDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("安全保障口号", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.tv_slogan));
        assertTrue(shop.where("shopcar", "usersId", "2").isEmpty());
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static GoodsDetailsActivity openDetail(Intent intent) {
        GoodsDetailsActivity detail = open(GoodsDetailsActivity.class, intent);
        waitUntil("goods detail and stock", () -> detail.findViewById(R.id.tv_has).getVisibility() == View.VISIBLE
                && !text(detail, R.id.tv_name).isEmpty());
        return detail;
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Rows of a list without the pull-to-refresh header and footer. */
    private static Adapter rows(ListView list) {
        Adapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static int count(ListView list) {
        return rows(list).getCount();
    }

    private static View row(ListView list, int index) {
        return rows(list).getView(index, null, list);
    }

    private static List<View> all(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Plays the user pulling the list up past its end. */
    @SuppressWarnings("unchecked")
    private static void pullUp(PullToRefreshListView list) {
        try {
            ((PullToRefreshBase.OnRefreshListener2<ListView>) field(list, "mOnRefreshListener2")).onPullUpToRefresh(list);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
