/*
 * Shows one product's detail screen, with a square image carousel and summary on the upper snap
 * page and tabbed detail, instruction and comment fragments on the lower page. A successful
 * product load over Retrofit turns the product into a one-line order list: a single item with
 * quantity 1. It then asks for stock and comments, and for the cart count when the user is logged
 * in. Results from the spec, address, login and photo screens come back through onActivityResult,
 * which updates the shared order list, stock state and prompts. Cart and buy share one gate
 * (login, then stock from groupStock and stock, then a prescription check when recipelType is
 * "0"), and CheckType decides whether a passed check or uploaded prescription ends in a cart add
 * or in order confirmation.
 */
package com.bm.xinteyao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bm.xinteyao.App;
import com.bm.xinteyao.R;
import com.bm.xinteyao.adapter.AdPagerAdapter;
import com.bm.xinteyao.adapter.CommentAdapter;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.AdvertBean;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.CommentBean;
import com.bm.xinteyao.bean.GoodsBean;
import com.bm.xinteyao.bean.GoodsDetailsBean;
import com.bm.xinteyao.bean.ImageBean;
import com.bm.xinteyao.bean.UserBean;
import com.bm.xinteyao.dialog.PayRemindDialog;
import com.bm.xinteyao.fragment.CommentFragment;
import com.bm.xinteyao.fragment.ProductDeteailsFragment;
import com.bm.xinteyao.fragment.SpecificationFragment;
import com.bm.xinteyao.picasso.PicassoFactory;
import com.bm.xinteyao.utils.FastDialogUtils;
import com.bm.xinteyao.utils.Tools;
import com.bm.xinteyao.views.ViewPagerDialog;
import com.bm.xinteyao.views.verticalviewpager.PagerAdapter;
import com.bm.xinteyao.views.verticalviewpager.VerticalViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mcoy.snapscrollview.McoyProductContentPage;
import com.mcoy.snapscrollview.McoyProductDetailInfoPage;
import com.mcoy.snapscrollview.McoySnapPageLayout;
import com.mob.tools.utils.UIHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * 产品详情
 */
public class GoodsDetailsActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

    /**
     * Carousel pager on the upper page; ScrollTask also locks on this object while it advances the
     * page.
     */
    private ViewPager vp_event_pager;
    private ImageView image;
    /**
     * One ImageView per product image, rebuilt by initTopViewPager; its size is the divisor
     * ScrollTask uses to wrap the page index.
     */
    private List<ImageView> imageViews;
    private ImageView iv_right_operate, iv_right_operate2;
    private RelativeLayout rl_lunbo, rlayout_consult;
    private RelativeLayout rlayout_name, rlayout_num, rlayout_address, rlayout_detail, rlayout_instruction, rlayout_cart;
    private TextView tv_cart, tv_buy, tv_abstract, tv_address, tv_has, tv_name, tv_num, tv_price, tv_standard;
    private View view_consult, view_detail, view_instruction;
    private WebView webview, webview1;
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Request codes are the keys onActivityResult switches on, so each must stay distinct from the
     * others, including GOODS_COLLECT_REQUEST_SHARE declared further down; the camera and gallery
     * codes have no case of their own and are handled in the default branch.
     */
    private static final int GOODS_GROUP_REQUEST_CODE = 1; //选择组合或商品
    private static final int CHOOSE_ADDRESS_REQUEST_CODE = 2; //选择配送地址
    private static final int BUY_NOW_REQUEST_CODE = 3;  //立即购买
    private static final int ADD_CART_REQUEST_CODE = 4; //添加到购物车
    public static final int PHOTO_REQUEST_CAMERA = 5;// 相机拍照
    public static final int PHOTO_REQUEST_GALLERY = 6;// 从相册中选择
    public  static final int GOODS_COLLECT_REQUEST_CODE=7;  //商品收藏请求
    private static final int SHOP_CART_REQUEST_CODE = 9;  //查看购物车
    /**
     * Directory where bitmapTofile writes the prescription JPEG before upload; it is created on
     * demand.
     */
    public final static String IMAGE_PATH = "/sdcard/com.bm.qingyiwang/data/image/";
    public static final String IMAGE_BASE_NAME = "tmp";
    public static final String IMAGE_BASE_TYPE = ".jpeg";
    /**
     * Static product id set by each successful getGoodsDetails and used by the comment refresh
     * listener to page comments.
     */
    public static String resultId = "";

    private LinearLayout llayout_doctor, llayout_service;   //联系客服、联系医生
    /**
     * Filled from the product before getFragment builds the tab pages, as is details below.
     */
    public static String instructions="";    //说明书

    private String goodsId;
    /**
     * Sized by NOF_TABS and filled by getFragment with one tab layout per entry of TAB_NAMES, each
     * tagged with its TabHolder.
     */
    private LinearLayout[] mTabs = new LinearLayout[NOF_TABS];
    /**
     * Index of the highlighted tab; starts at 0, so the first tab is highlighted when getFragment
     * runs.
     */
    private int mSelectedTab;
    /**
     * The order fixes the pager positions (0 product details, 1 instructions, 2 comments) and must
     * match getItem in the adapter and tabReses in getFragment.
     */
    static final String[] TAB_NAMES = { "产品详情", "说明书","评价"};
    public static String details="";  //商品详情
    /**
     * Declared after TAB_NAMES so the array already exists when its length is read during static
     * initialisation.
     */
    static final int NOF_TABS = TAB_NAMES.length;
    private ViewPager mViewPager;
    /**
     * Stock state of the chosen option: "2" means a combination in stock, "1" a combination out of
     * stock, and "" or "0" mean a single item whose stock count decides. The cart and buy gates
     * and onResume all read it.
     */
    private String groupStock;  //商品组合库存
    private Fragment[] subPages = new Fragment[NOF_TABS];
    private int currentItem = 0;  //当前索引
    /**
     * Order lines sent to the cart or to order confirmation. getGoodsDetails seeds one single-item
     * line and the spec chooser replaces it; cart adds read only the first entry.
     */
    private List<GoodsBean> paramsGoodsList;
    private String barcode="";
    /**
     * Image path from the launching intent; it is appended to the site base for the share image
     * and passed on to the image-text detail screen.
     */
    private String sharePath;
    /**
     * Product from the last successful details call; null until that call succeeds.
     */
    private GoodsDetailsBean bean;

    private McoySnapPageLayout mcoySnapPageLayout=null;
    private McoyProductContentPage bottomPage=null;
    private View topView=null;
    private McoyProductDetailInfoPage topPage=null;
    private View bottomView=null;

    public static final int GOODS_COLLECT_REQUEST_SHARE=8;  //商品分享请求
    /**
     * 0 when not collected, 1 when collected; it decides whether a tap on the second title icon
     * collects or uncollects.
     */
    private int iCollect=0;
    /**
     * Product spec text from the details response, sent to the spec chooser under the goodsName
     * key.
     */
    private String dosage="";
    /**
     * Either "cart" or "buy"; read after a passed prescription check or an upload to choose the
     * next step.
     */
    private String CheckType="cart";
    private String goodsHead="";
    private String goodsPrice="";
    /**
     * Last stock count received from either stock request.
     */
    private   int stock= 0;
    private LinearLayout ll_point;
    private String usersId="";
    private UserBean userBean=new UserBean();

    private int curentImgIndex=0;
    /**
     * Comment paging state: pageSize stays 10, and pageNum is moved by the pull-to-refresh
     * listener.
     */
    private int pageSize=10;
    private int pageNum=1;
    /**
     * "0" sends cart and buy through checkPre first; any other value skips the prescription check.
     */
    private String recipelType="";  //是否需要开具处方
    List<ImageBean> imgList=new ArrayList<ImageBean>();
    private String isLogin="";

    @Override
    public int inflateContentView() {
        return R.layout.activity_goods_details;
    }

    @Override
    public void findViews() {
        // The two pages are inflated separately and handed to the snap layout, so views on them
        // are looked up through topView or bottomView rather than the activity.
        mcoySnapPageLayout = (McoySnapPageLayout) findViewById(R.id.flipLayout);


        topView = getLayoutInflater().inflate(R.layout.mcoy_produt_detail_layout, null);
        topPage = new McoyProductDetailInfoPage(this, topView);
        rl_lunbo = (RelativeLayout) topView.findViewById(R.id.rl_lunbo);
        // The display width is used for both sides, so the carousel is square: on a
        // 1080-pixel-wide screen it is 1080 by 1080.
        int W = getWindowManager().getDefaultDisplay().getWidth();// 获取屏幕宽度
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(W, W);
        rl_lunbo.setLayoutParams(params);
        bottomView = getLayoutInflater().inflate(R.layout.mcoy_product_content_page, null);
        bottomPage = new McoyProductContentPage(this, bottomView);
        mcoySnapPageLayout.setSnapPages(topPage, bottomPage);

        ll_point = (LinearLayout) topView.findViewById(R.id.ll_point);
        vp_event_pager = (ViewPager) topView.findViewById(R.id.vp_event_pager);


        iv_right_operate = (ImageView) findViewById(R.id.iv_right_operate);
        iv_right_operate2 = (ImageView) findViewById(R.id.iv_right_operate2);
        mViewPager = (ViewPager) bottomView.findViewById(R.id.carpool_viewpager);




        rlayout_name = (RelativeLayout) topView.findViewById(R.id.rlayout_name);
        rlayout_num = (RelativeLayout) topView.findViewById(R.id.rlayout_num);
        rlayout_address = (RelativeLayout) topView.findViewById(R.id.rlayout_address);
        tv_cart = (TextView) findViewById(R.id.tv_cart);
        tv_buy = (TextView) findViewById(R.id.tv_buy);
        tv_num = (TextView) findViewById(R.id.tv_num); //购物车数量
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_abstract = (TextView) findViewById(R.id.tv_abstract);  //商品简述
        tv_price = (TextView) findViewById(R.id.tv_price);   //商品价格
        tv_standard = (TextView) findViewById(R.id.tv_standard);
        tv_address = (TextView) findViewById(R.id.tv_address); //配送地址
        tv_has = (TextView) findViewById(R.id.tv_has);     //商品库存
        llayout_doctor = (LinearLayout) findViewById(R.id.llayout_doctor);  //联系医生
        llayout_service = (LinearLayout) findViewById(R.id.llayout_service);   //联系客服
        rlayout_cart = (RelativeLayout) findViewById(R.id.rlayout_cart); //点击进入购物车
    }

    @Override
    public void init() {
        // An empty groupStock makes the gates treat the product as a single item and is the value
        // onResume checks before reloading details.
        groupStock="";
        setTitleText("产品详情");
        // Seeds the shared province and city names and ids on the App singleton with fixed
        // defaults; the stock, collect and cart requests send these ids until something else
        // changes them.
        tv_address.setText("广州");
        App.getInstance().ProvinceName="广东省";
        App.getInstance().ProvinceId="19";
        App.getInstance().CityName="广州";
        App.getInstance().CityId="200";
        goodsId = getIntent().getStringExtra("id");  //商品id
        barcode = getIntent().getStringExtra("barcode");
        sharePath= getIntent().getStringExtra("sharePath");

        // Missing extras become empty strings, so the request map never carries null for id or
        // barcode.
        if(goodsId==null)
        {
            goodsId="";
        }
        if(barcode==null)
        {
            barcode="";
        }
        Log.e("==goodsId===",goodsId);


        // usersId is empty when no user bean is stored; onActivityResult later reloads it from the
        // UserId preference.
        userBean= Tools.getUserBean(getApplicationContext());
        usersId=userBean==null?"":userBean.id;

        setRightOperateIcon(R.mipmap.goods_share);
        setRightOperateIcon2(R.mipmap.goods_uncollect);
        // The lists are created before getGoodsDetails runs, because its callback clears and fills
        // them.
        imageViews = new ArrayList<>();
        paramsGoodsList = new ArrayList<>();
        listComment= new ArrayList<>();
        getGoodsDetails();
    }



    @Override
    public void addListeners() {
        iv_right_operate.setOnClickListener(this);
        iv_right_operate2.setOnClickListener(this);
        rlayout_name.setOnClickListener(this);
        rlayout_num.setOnClickListener(this);
        rlayout_address.setOnClickListener(this);
        tv_cart.setOnClickListener(this);
        tv_buy.setOnClickListener(this);
        llayout_service.setOnClickListener(this);
        llayout_doctor.setOnClickListener(this);
        rlayout_cart.setOnClickListener(this);


    }



    /**
     * Rebuilds the carousel from the product's images. Old dots and lists are cleared first, so a
     * repeated details load does not double them.
     */
    private void initTopViewPager(List<AdvertBean> imageBean) {

        ll_point.removeAllViews();

        imageViews.clear();
        imgList.clear();
        for (int i = 0; i < imageBean.size(); i++) {
            image = new ImageView(this);
            // A per-iteration final copy lets each image's click open the viewer at its own index;
            // the field with the same name is left untouched.
            final int curentImgIndex=i;
            // Picasso shows the default icon while the image at the site base plus the image path
            // loads.
            PicassoFactory.createPicasso(this).load("http://www.shop.example/" + imageBean.get(i).path).placeholder(R.mipmap.default_icon).into(image);

            image.setScaleType(ImageView.ScaleType.FIT_XY);
            imageViews.add(image);
            // imgList is kept parallel to imageViews, so index i in both lists refers to the same
            // picture, which the viewer and the adapter rely on.
            imgList.add(new ImageBean(imageBean.get(i).path));
            final String productId = imageBean.get(i).productId;

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    ViewPagerDialog dlg = new ViewPagerDialog(GoodsDetailsActivity.this, imgList,curentImgIndex);
                    dlg.showViewPagerDialog();
                }
            });
        }

        // With no images nothing is set up, which also keeps getChildAt(0) below from being called
        // on an empty dot row.
        if (imageViews.size() != 0) {
            vp_event_pager.setAdapter(new AdPagerAdapter(GoodsDetailsActivity.this, imageViews, imgList,"1"));
            for (int i = 0; i < imageBean.size(); i++) {
                View point = new View(GoodsDetailsActivity.this);
                point.setBackgroundResource(R.drawable.pager_select_line);
                // Each dot is a 20 by 20 pixel view with 5 pixels on either side.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(20, 20);
                param.leftMargin = 5;
                param.rightMargin = 5;
                point.setLayoutParams(param);
                ll_point.addView(point);
            }

            // A single image has nothing to page through, so its dot row is hidden.
            if (imageBean.size() == 1) {
                ll_point.setVisibility(View.GONE);
            }
            // The first dot starts selected to match page 0.
            ll_point.getChildAt(0).setSelected(true);
            vp_event_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Only the dot at the new position is selected. For example, with three images
                    // and position 2, dots 0 and 1 are cleared and dot 2 is set.
                    for (int i = 0; i < vp_event_pager.getAdapter().getCount(); i++) {
                        ll_point.getChildAt(i).setSelected(i == position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }



    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onClick(View v) {
        //根据id区分不同的点击事件
        switch (v.getId()) {
            case R.id.iv_right_operate2:
                // Collecting requires the login flag "isLoding" to be "true". A guest is sent to
                // the login screen with GOODS_COLLECT_REQUEST_CODE, and onActivityResult collects
                // after RESULT_OK. Uncollecting runs without this check.
                if(iCollect==0)
                {
                    if( Tools.getShareByKey(getApplicationContext(), "isLoding").equals("true"))
                    {
                        goodsCollect();
                    }
                    else
                    {
                        showToast("请先登录");
                        startActivityForResult(new Intent().setClass(getApplicationContext(),LodingInActivity.class).putExtra("type", "1") ,GOODS_COLLECT_REQUEST_CODE);
                    }

                }
                else
                {
                    goodsUnCollect();
                }


                break;
            case R.id.iv_right_operate:  //分享
                // Sharing also needs a login; after a successful login, onActivityResult calls
                // showShare under GOODS_COLLECT_REQUEST_SHARE.
                isLogin = Tools.getShareByKey(GoodsDetailsActivity.this, "isLoding");
                if (isLogin.equals("true"))
                {
                    showShare();
                }
                else
                {
                    showToast("请先登录");
                    startActivityForResult(new Intent().setClass(getApplicationContext(), LodingInActivity.class).putExtra("type", "1"), GOODS_COLLECT_REQUEST_SHARE);


                }
                break;
            case R.id.rlayout_name:    //产品名称

                // Passes the loaded product as a Serializable; until getGoodsDetails succeeds,
                // bean is still null.
                Intent mIntent  = new Intent(this, ImageTextDetailsActivity.class);
                Bundle mBundle=new Bundle();
                mBundle.putSerializable("bean",bean);
                mBundle.putString("sharePath",sharePath);
                mIntent.putExtras(mBundle);
                startActivity(mIntent);

                break;

            case R.id.rlayout_num:  //商品规格
                // Opens the spec chooser. Its result under GOODS_GROUP_REQUEST_CODE replaces
                // paramsGoodsList and groupStock.
                startActivityForResult(new Intent(this, GoodsChooseGroupActivity.class).putExtra("recipelType", recipelType).putExtra("goodsPrice", goodsPrice).putExtra("goodsName", dosage).putExtra("goodsId",goodsId).putExtra("goodsHead", goodsHead), GOODS_GROUP_REQUEST_CODE);

                break;
            case R.id.rlayout_address:  //配送地址
                // Sets the flag on the App singleton before the address screen opens; the result
                // is handled under CHOOSE_ADDRESS_REQUEST_CODE.
                App.getInstance().GoodsDetailsAddress = true;
                startActivityForResult(new Intent(this, AreaProvinceAddressActivity.class), CHOOSE_ADDRESS_REQUEST_CODE);
                break;
            case R.id.tv_cart: //添加到购物车
                // A guest goes to login with ADD_CART_REQUEST_CODE, and on return onActivityResult
                // repeats this same gate.
                if( !Tools.getShareByKey(getApplicationContext(), "isLoding").equals("true"))
                {
                    showToast("请先登录");
                    startActivityForResult(new Intent().setClass(getApplicationContext(),LodingInActivity.class).putExtra("type", "1") , ADD_CART_REQUEST_CODE);
                }
                else
                {
                    // Stock gate shared with buy and with both login returns: "2" passes, "1"
                    // stops, and anything else passes only when stock is non-zero. For example,
                    // groupStock "" with stock 0 shows the shortage toast and returns.
                    if(!groupStock.equals("2"))
                    {
                        if(groupStock.equals("1"))
                        {
                            showToast("该商品库存不足");
                            return;
                        }
                        else
                        {
                            if(stock==0) //单品库存
                            {
                                showToast("该商品库存不足");
                                return;
                            }
                        }

                    }
                    // CheckType is set before checkPre so that its callback, and any later
                    // prescription upload, know to end in a cart add.
                    CheckType="cart";
                    if(recipelType.equals("0"))
                    {
                        checkPre();
                    }
                    else
                    {
                        addShoppingCart();
                    }
                }

                break;
            case R.id.tv_buy:    //立即购买
                if( !Tools.getShareByKey(getApplicationContext(), "isLoding").equals("true"))
                {
                    showToast("请先登录");
                    startActivityForResult(new Intent().setClass(getApplicationContext(),LodingInActivity.class).putExtra("type", "1") , BUY_NOW_REQUEST_CODE);

                }
                else
                {   //库存检测
                    // Same stock gate as the cart button; a stop returns before CheckType changes.
                    if(!groupStock.equals("2")) //不为有货
                    {
                        if(groupStock.equals("1"))  //无货
                        {
                            showToast("该商品库存不足");
                            return;
                        }
                        else
                        {
                            if(stock==0) //单品库存
                            {
                                showToast("该商品库存不足");
                                return;
                            }
                        }

                    }

                    // Marks the pending action as a purchase for checkPre and addPrescription.
                    CheckType="buy";
                    if(recipelType.equals("0"))
                    {
                        checkPre();
                    }
                    else
                    {
                        // The order list goes to order confirmation as JSON. goodsGroup is "" when
                        // any line is a single item (objectType "0"), else "1"; for example, a
                        // list holding only one combination line gives "1".
                        String json=new Gson().toJson(paramsGoodsList);
                        Boolean isSingle=false;
                        for(int i=0; i<paramsGoodsList.size();i++)
                        {
                            if(paramsGoodsList.get(i).objectType.equals("0"))
                            {
                                isSingle=true;
                            }
                        }
                        if(isSingle) //含单品
                        {
                            startActivity(new Intent().setClass(this, OrderConfirmActivity.class).putExtra("goodsList", json).putExtra("goodsGroup",""));   //传组合为空
                        }
                        else
                        {
                            startActivity(new Intent().setClass(this, OrderConfirmActivity.class).putExtra("goodsList", json).putExtra("goodsGroup","1"));   //传组合为1
                        }
                    }

                }
                break;
            case R.id.llayout_doctor:  //联系医生
                // types records the chosen contact, "1" for the doctor and "0" for service, and is
                // the value getToken sends.
                types = "1";
                startActivity(new Intent().setClass(this, DoctorActivity.class));
                break;
            case R.id.llayout_service:  //在线客服

                types = "0";
                startActivity(new Intent().setClass(this, ServiceActivity.class));

                break;

            case R.id.rlayout_cart:  //查看购物车
                // Viewing the cart needs a login; after RESULT_OK under SHOP_CART_REQUEST_CODE,
                // onActivityResult opens the cart.
                isLogin = Tools.getShareByKey(GoodsDetailsActivity.this, "isLoding");
                if (!isLogin.equals("true")) {
                    showToast("请先登录");
                    startActivityForResult(new Intent().setClass(getApplicationContext(), LodingInActivity.class).putExtra("type", "1"), SHOP_CART_REQUEST_CODE);

                } else {
                    startActivity(new Intent().setClass(this,ShoppingCartActivity.class) );
                }
                break;
        }

    }

    /**
     * 分享
     */
    private void shareClick() {
        // Opens the share popup anchored at the title bar's right icon with four click handlers;
        // only the first one reacts, with a toast.
        FastDialogUtils.getInstance().initSharePopupWindow(this, customTitleBar.mIvRightOperate, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("分享到QQ");
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result first reloads usersId from the UserId preference, so a login finished on
        // another screen is picked up before any request below runs.
        usersId=Tools.getShareByKey(getApplicationContext(), "UserId");
        // The badge is made visible again here; a spec choice below hides it once more.
        tv_num.setVisibility(View.VISIBLE);

        switch (requestCode) {
            case GOODS_GROUP_REQUEST_CODE:   //选择商品规格
                if (resultCode == RESULT_OK && data != null) {
                    // The chooser returns the chosen lines as JSON plus its own groupStock value.
                    String goodsJson = data.getStringExtra("json");
                    groupStock = data.getStringExtra("groupStock");

                    if (goodsJson != null) {
                            // A missing groupStock extra becomes "", so the string comparisons
                            // below and in the gates never see null.
                            groupStock = groupStock == null ? "" : groupStock;

                            Type type = new TypeToken<ArrayList<GoodsBean>>() {
                            }.getType();
                            // The chooser's list replaces the order list instead of being added to
                            // it; only the first line's num and objectType drive the labels below.
                            paramsGoodsList.clear();
                            paramsGoodsList.addAll((List<GoodsBean>) new Gson().fromJson(goodsJson, type));

                            int tempNum = Integer.parseInt(paramsGoodsList.get(0).num);
                            int num = Integer.parseInt(tv_num.getText().toString());
                            int total = num + tempNum;

                            tv_num.setVisibility(View.GONE);


                            // objectType "0" is a single item: its label shows the quantity and
                            // single-item stock is fetched for its id. "1" is a combination whose
                            // stock label comes straight from groupStock. For example, name A with
                            // num 2 and groupStock "2" shows the combination label "A x2" and in
                            // stock.
                            if (paramsGoodsList.get(0).objectType.equals("0"))   //单品
                            {
                                tv_standard.setText("单品x" + tempNum);

                                    getGoodsStock(paramsGoodsList.get(0).id);
                            }
                            else
                            {
                                if (paramsGoodsList.get(0).objectType.equals("1"))    //组合
                                {
                                    tv_standard.setText("组合" + paramsGoodsList.get(0).name + "x" + tempNum);
                                    if (groupStock.equals("2")) {
                                        tv_has.setText("有货");
                                    } else {
                                        tv_has.setText("无货");
                                    }
                                } else {
                                    tv_standard.setText("单品x" + tempNum);

                                }
                            }

                        Log.e("======0000======",paramsGoodsList.toString());

                    }
                }

                    break;

            case CHOOSE_ADDRESS_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                  // Re-queries stock for the first order line once a city name is set and a line
                  // exists. groupStock "2" or "1" means a combination was chosen, so the group
                  // endpoint is used; otherwise the single-item one is used.
                  if(!Tools.isNull(App.getInstance().CityName) && !paramsGoodsList.isEmpty())
                  {
                      // This local resultId hides the static field of the same name, which stays
                      // unchanged.
                      String resultId = paramsGoodsList.get(0).id;
                      if (groupStock.equals("2") || groupStock.equals("1")) {
                          getGoodsGroupStock(resultId);   //获取库存信息
                      } else {
                          getGoodsStock(resultId);
                      }
                  }
                }
                break;
            case SHOP_CART_REQUEST_CODE:
                if (resultCode == RESULT_OK)
                {
                    // The cart opens only after the login screen reports RESULT_OK.
                    startActivity(new Intent().setClass(this,ShoppingCartActivity.class) );
                }

            break;
            case BUY_NOW_REQUEST_CODE:  //立即购买
                    // Repeats the buy button's gate and prescription route after login. Here
                    // goodsGroup depends only on the first line: "1" when its objectType is "1",
                    // otherwise "".
                    if(resultCode==RESULT_OK)
                    {  //库存检测
                        if(!groupStock.equals("2")) //不为有货
                        {
                            if(groupStock.equals("1"))  //无货
                            {
                                showToast("该商品库存不足");
                                return;
                            }
                            else
                            {
                                if(stock==0) //单品库存
                                {
                                    showToast("该商品库存不足");
                                    return;
                                }
                            }

                        }
                        CheckType="buy";
                        if(recipelType.equals("0"))
                        {
                            checkPre();
                        }
                        else
                            {
                                String json = new Gson().toJson(paramsGoodsList);
                                startActivity(new Intent().setClass(this,OrderConfirmActivity.class).putExtra("goodsList",json).putExtra("goodsGroup",paramsGoodsList.get(0).objectType.equals("1")?"1":""));
                            }
                    }
                break;
            case ADD_CART_REQUEST_CODE:  //加入购物车
                    // Repeats the cart button's gate and prescription route after a successful
                    // login.
                    if(resultCode==RESULT_OK)
                    {
                        //库存检测
                        if(!groupStock.equals("2")) //不为有货
                        {
                            if(groupStock.equals("1"))  //无货
                            {
                                showToast("该商品库存不足");
                                return;
                            }
                            else
                            {
                                if(stock==0) //单品库存
                                {
                                    showToast("该商品库存不足");
                                    return;
                                }
                            }

                        }
                        if(recipelType.equals("0"))
                        {
                            checkPre();
                        }
                        else
                        {
                            addShoppingCart();
                        }

                    }
                break;
            case GOODS_COLLECT_REQUEST_CODE:
                if(resultCode==RESULT_OK)
                {
                    // Collects right after login without re-reading iCollect.
                    goodsCollect();
                }
                break;
            case  GOODS_COLLECT_REQUEST_SHARE:
                if (resultCode == RESULT_OK)
                {
                    showShare();
                }
                break;
            default:
                // Camera and gallery results arrive here. getBitmapFromActivityResult returns null
                // for any other code or a cancelled pick, so those do nothing; a decoded photo is
                // written to a JPEG file and uploaded as the prescription.
                Bitmap bitmap = getBitmapFromActivityResult(requestCode, resultCode, data);
                if (bitmap != null) {
                    try {
                        File file = bitmapTofile(bitmap);
                        bitmap.recycle();
                        addPrescription(file);//处方上传
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    public Bitmap getBitmapFromActivityResult(int requestCode, int resultCode, Intent data) {
        // Both sources are handled the same way. Without a data Uri, the small bitmap in the
        // "data" extra is used; otherwise the full image is loaded through the content resolver.
        // Each result is scaled so its longer side is 720 pixels; a load exception is swallowed
        // and null is returned.
        Bitmap bitmap = null;
        //选择来源 返回对象
        if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri == null) {
                //use bundle to get data
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Bitmap photo = (Bitmap) bundle.get("data"); //get bitmap
                    bitmap = compressBitmap(photo, 720);
                    return bitmap;
                }
            } else {
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                    if (bitmap != null) {
                        bitmap = compressBitmap(bitmap, 720);
                        return bitmap;
                    }
                } catch (Exception e) {
                }
            }
        } else if (requestCode == PHOTO_REQUEST_GALLERY && resultCode == RESULT_OK && data != null) {
            // 从相册中选择
            Uri uri = data.getData();
            if (uri == null) {
                //use bundle to get data
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Bitmap photo = (Bitmap) bundle.get("data"); //get bitmap
                    bitmap = compressBitmap(photo, 720);
                    return bitmap;
                }
            } else {
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
                    if (bitmap != null) {
                        bitmap = compressBitmap(bitmap, 720);
                        return bitmap;
                    }
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * Scales uniformly so that the longer side equals maxSize, keeping the aspect ratio, and
     * enlarges smaller images too. For 1080x1920 with 720, both factors become 720/1920 = 0.375,
     * giving 405x720; for 400x300, both become 1.8, giving 720x540.
     */
    public Bitmap compressBitmap(Bitmap bitmap, int maxSize) {
        int mWidth = bitmap.getWidth();
        int mHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = 1, scaleHeight = 1, temp = 1;
        // Portrait or square images take the height factor and landscape images the width factor;
        // the second assignment copies that factor to the other axis.
        if (mWidth <= mHeight) {
            temp = scaleWidht = ((float) maxSize) / mWidth;
            scaleHeight = ((float) maxSize) / mHeight;
            scaleWidht = scaleHeight;
        } else {
            scaleWidht = ((float) maxSize) / mWidth;
            temp = scaleHeight = ((float) maxSize) / mHeight;
            scaleHeight = scaleWidht;
        }
        matrix.postScale(scaleWidht, scaleHeight);
        // createBitmap with filtering on returns a new scaled bitmap and leaves the input bitmap
        // as it was.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, mWidth, mHeight, matrix, true);
        return newBitmap;
    }

    public File bitmapTofile(Bitmap bmp) throws IOException {
        // The name joins the tmp prefix, the current time in milliseconds and the .jpeg suffix,
        // such as tmp12345.jpeg, so successive photos get separate files.
        String filename = IMAGE_BASE_NAME + System.currentTimeMillis() + IMAGE_BASE_TYPE;
        File file = new File(IMAGE_PATH + filename);
        // Parent directories are created before the empty file, since createNewFile needs an
        // existing directory.
        if (!file.exists()) {
            File fp = new File(IMAGE_PATH);
            if (!fp.exists()) {
                fp.mkdirs();
            }
            file.createNewFile();  //创建空文件
        }
        boolean result;
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 100;
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(IMAGE_PATH + filename);
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        }
        // Writes JPEG at quality 100. On success the input bitmap is recycled and must not be
        // drawn again; when compress reports failure the method returns null instead of the file.
        result = bmp.compress(format, quality, stream);
        stream.close();
        if (result) {
            bmp.recycle();  //回收图片所占的内存
        } else {
            file = null;
        }

        return file;
    }

    /**
     * 产品详情
     */
    private <T> void getGoodsDetails() {
        // Sends the product id or barcode, whichever the launching screen supplied, together with
        // the user id and the fixed type "0".
        HashMap<String, String> params = new HashMap<>();
        params.put("id", goodsId);
        params.put("barcode",barcode);
        params.put("usersId", usersId);
        params.put("type", "0");



        ApiClient.getCustomApiClient(GoodsDetailsBean.class).customPostMethod("xtys/service/product/findInfo", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData baseData, Response response) {
                // The order list is cleared on every response, even a failed one, and is refilled
                // with a single line only on success.
                paramsGoodsList.clear();
                if (baseData != null && baseData.status.equals("0"))
                {
                    bean = baseData.data.product;  //获取商品对象

                    recipelType=bean.recipelType;   //获取是否处方

                    goodsHead=bean.path;

                    goodsPrice=bean.price;

                    // The new line is a single item (objectType "0") with quantity 1 at the
                    // current city, and cart and buy use it until the spec chooser returns another
                    // list; the static resultId receives the product's id.
                    GoodsBean bean1 = new GoodsBean();
                    resultId = bean1.id = bean.id;
                    bean1.price = bean.price;
                    bean1.num = "1";
                    bean1.name =bean.name;
                    bean1.path=bean.path;
                    bean1.abstrac=bean.abstrac;
                    bean1.objectType = "0";
                    bean1.cityId = App.getInstance().CityId;
                    paramsGoodsList.add(bean1);

                    tv_name.setText(bean.name);   //设置名称
                    tv_abstract.setText(bean.abstrac);   //设置简述
                    tv_price.setText("￥"+bean.price);  //设置商品价格
                    dosage=bean.dosage;   //设置规格

                    // details and instructions go into the static fields before getFragment builds
                    // the tab pages.
                    details=bean.details;  //商品详情
                    instructions=bean.instructions;   //说明书
                    getFragment();
                    // The server's isCollect is used only while logged in; a guest always sees the
                    // uncollected icon, with iCollect at 0.
                    if(Tools.getShareByKey(getApplicationContext(), "isLoding").equals("true")) {
                        if(bean.isCollect.equals("0"))
                        {
                            iv_right_operate2.setImageResource(R.mipmap.goods_uncollect);
                            iCollect=0;
                        }
                        else
                        {
                            iv_right_operate2.setImageResource(R.mipmap.goods_collected);   //已收藏
                            iCollect=1;
                        }
                    }
                    else
                    {
                        iv_right_operate2.setImageResource(R.mipmap.goods_uncollect);
                        iCollect=0;
                    }
                    initTopViewPager(bean.imgList);  //图片


                    // Stock and comments use the id returned in the product rather than the
                    // goodsId extra.
                    getGoodsStock(resultId);
                    getComments(resultId);

                } else  if(baseData==null)
                {
                    return ;
                }
                else  if(baseData!=null&&baseData.msg!=null)
                {
                    showToast(baseData.msg);
                    finish();
                }
                // Logged-in users get the cart badge refreshed after any non-null response.
                if(Tools.getShareByKey(getApplicationContext(), "isLoding").equals("true")) {
                    getShoppingCart();
                }

            }


            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * 查询商品数量
     */
    private <T> void getShoppingCart() {
        // Posts the user id; on status "0" the badge shows the server count scount and is hidden
        // when that count is "0".
        HashMap<String, String> params = new HashMap<>();
        params.put("usersId", usersId);
        ApiClient.getCustomApiClient(String.class).customPostMethod("xtys/service/shopcar/findCount", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData baseData, Response response) {
                mDialogHelper.stopProgressDialog();
                if (baseData != null && baseData.status.equals("0"))
                {
                    tv_num.setText(baseData.data.scount); //获取商品数量
                    tv_num.setVisibility(View.VISIBLE);
                    if(baseData.data.scount.equals("0"))
                    {
                        tv_num.setVisibility(View.GONE);
                    }

                } else  if(baseData!=null&&baseData.msg!=null){
                    showToast(baseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }


    /**
     * 获取产品所有评价
     */
    private <T> void getComments(String id) {
        // Page 1 replaces the comment list and later pages are appended; pageNum and pageSize come
        // from the fields, which the refresh listener moves.
        HashMap<String, String> params = new HashMap<>();
        params.put("productId", id);
        params.put("pageNum", "" + pageNum);
        params.put("pageSize", "" + pageSize);

        ApiClient.getCustomApiClient(CommentBean.class).customPostMethod("xtys/service/comments/findByProductId", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData baseData, Response response) {
                if (baseData != null && baseData.status.equals("0"))
                {
                    if (pageNum == 1) listComment.clear();
                    listComment.addAll(baseData.data.list);

                } else if(baseData!=null&&baseData.msg!=null){
                    showToast(baseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }


    /**
     * 商品收藏
     */
    private <T> void goodsCollect() {
        // Marks the product (objectType "0") as collected for this user and city. Success sets the
        // collected icon and iCollect to 1; a failure only closes the progress dialog.
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("usersId", usersId);
        params.put("objectId",goodsId);   //商品id
        params.put("objectType","0");//0商品；1组合
        params.put("cityId", App.getInstance().CityId);

        ApiClient.getCustomApiClient(BaseData.class).customPostMethod("xtys/service/collects/add", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData baseData, Response response) {
                mDialogHelper.stopProgressDialog();
                if (baseData != null && baseData.status.equals("0")) {
                    iv_right_operate2.setImageResource(R.mipmap.goods_collected);
                    iCollect=1;
                    showToast("收藏成功");
                } else {
                    if(baseData!=null&&baseData.msg!=null)
                    {
                        showToast(baseData.msg);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mDialogHelper.stopProgressDialog();
            }
        });
    }
    /**
     * 取消商品收藏
     */
    private <T> void goodsUnCollect() {
        // Same request as goodsCollect but without cityId; success restores the uncollected icon
        // and iCollect 0.
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("usersId", usersId);
        params.put("objectId",goodsId);   //商品id
        params.put("objectType","0");//0商品；1组合

        ApiClient.getCustomApiClient(BaseData.class).customPostMethod("xtys/service/collects/remove", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData baseData, Response response) {
                mDialogHelper.stopProgressDialog();
                if (baseData != null && baseData.status.equals("0")) {
                    iv_right_operate2.setImageResource(R.mipmap.goods_uncollect);
                    iCollect=0;
                    showToast("取消收藏成功");
                } else {
                    if(baseData!=null&&baseData.msg!=null)
                    {
                        showToast(baseData.msg);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mDialogHelper.stopProgressDialog();
            }
        });
    }

    /**
     * 添加到购物车
     */
    private <T> void addShoppingCart() {
        mDialogHelper.startProgressDialog();
        // Only the first order line is sent, so paramsGoodsList must hold at least one line, as a
        // successful details load leaves it.
        String objectId=paramsGoodsList.get(0).id;  //商品id
        //对象类型 {0：单品，1：组合}
        String objectType=paramsGoodsList.get(0).objectType; //对象类型{0：单品，1：组合}
        String count= paramsGoodsList.get(0).num;    //数量

        HashMap<String, String> params = new HashMap<>();
        params.put("objectId", objectId);
        params.put("objectType",objectType);
        params.put("count",count);
        params.put("usersId", usersId);
        params.put("cityId", App.getInstance().CityId);

        ApiClient.getCustomApiClient(BaseData.class).customPostMethod("xtys/service/shopcar/add", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData baseData, Response response) {
                mDialogHelper.stopProgressDialog();
                if (baseData != null && baseData.status.equals("0")) {
                    // The badge goes up by one at once, with a plus sign for counts over 99: "99"
                    // becomes "100+". getShoppingCart then replaces it with the server's count.
                    int num = Integer.valueOf(tv_num.getText().toString())+1;
                    if(num>99)
                    {
                        tv_num.setText(num+"+");
                    }
                    else
                    tv_num.setText(String.valueOf(num));

                    tv_num.setVisibility(View.VISIBLE);
                    showToast("恭喜你，商品已加入购物车");
                    if( Tools.getShareByKey(getApplicationContext(), "isLoding").equals("true")) {
                        getShoppingCart();  //获取数量
                    }



                } else {
                    if(baseData!=null&&baseData.msg!=null)
                    {
                        showToast(baseData.msg);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mDialogHelper.stopProgressDialog();
            }
        });
    }

    /**
     * 获取库存
     */
    private <T> void getGoodsStock(String id) {
        // Asks for single-item stock at the current province and city, and on success shows the
        // province-city pair in the address row.
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("usersId", usersId);
        params.put("provincesId", App.getInstance().ProvinceId);
        params.put("citysId", App.getInstance().CityId);

        ApiClient.getCustomApiClient(Integer.class).customPostMethod("/xtys/service/product/findStock", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData baseData, Response response) {
                mDialogHelper.stopProgressDialog();
                tv_has.setVisibility(View.VISIBLE);
                if (baseData != null && baseData.status.equals("0")) {
                    tv_address.setText(App.getInstance().ProvinceName + "-" + App.getInstance().CityName);
                    // stock is always stored, but the label is written only while groupStock is ""
                    // or "0", so a chosen combination keeps the label from its own stock; for
                    // example, stock 3 with groupStock "" shows in stock.
                    stock= baseData.data.stock;
                    groupStock=groupStock==null?"":groupStock;
                    if(groupStock.equals("")|| groupStock.equals("0")) {
                        if (stock > 0) {
                            tv_has.setText("有货");
                        } else {
                            tv_has.setText("无货");
                        }
                    }
                } else {
                    if(baseData!=null&&baseData.msg!=null) {
                        showToast(baseData.msg);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mDialogHelper.stopProgressDialog();
            }
        });
    }

    /**
     * 获取组合库存
     */
    private <T> void getGoodsGroupStock(String goodsId) {
        // Combination stock at the current location. The count sets both the label and groupStock:
        // a positive count gives "2", and zero or less gives "1", which the cart and buy gates
        // then read.
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("id", goodsId);
        params.put("usersId", usersId);
        params.put("provincesId", App.getInstance().ProvinceId);
        params.put("citysId", App.getInstance().CityId);

        ApiClient.getCustomApiClient(Integer.class).customPostMethod("/xtys/service/product/findStock2", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData baseData, Response response) {
                mDialogHelper.stopProgressDialog();
                tv_has.setVisibility(View.VISIBLE);
                if (baseData != null && baseData.status.equals("0")) {
                    stock= baseData.data.stock;
                    if(stock>0) {
                        tv_has.setText("有货");
                        groupStock="2";
                    } else {
                        tv_has.setText("无货");
                        groupStock="1";
                    }
                } else  if(baseData!=null&&baseData.msg!=null){
                    Toast.makeText(getApplicationContext(), baseData.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mDialogHelper.stopProgressDialog();
            }
        });
    }


    /**
     * 上传处方
     */
    private <T> void addPrescription(File path) {
        // Uploads the photo as the multipart field "path" for this product and user.
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("productId", goodsId);
        params.put("usersId", usersId);
        Map<String, TypedFile> files = new HashMap<String, TypedFile>();
        files.put("path", new TypedFile("multipart/form-data", path));

        ApiClient.getCustomApiClient(BaseData.class).customMultiFileUpload("/xtys/service/prescription/add", params, files, new Callback<BaseData<ApiClient.CustomApiInterface>>() {

            @Override
            public void success(BaseData baseData, Response response) {
                mDialogHelper.stopProgressDialog();
                if (baseData == null) {
                    return;
                } else if ("0".equals(baseData.status)) {
                    showToast("处方上传成功");
                    // After a successful upload, CheckType decides the next step: "cart" adds the
                    // first line to the cart, and any other value opens order confirmation with
                    // goodsGroup "1" only when the first line is a combination.
                    if(!CheckType.equals("cart"))
                    {
                        String json=new Gson().toJson(paramsGoodsList);
                        startActivity(new Intent().setClass(GoodsDetailsActivity.this, OrderConfirmActivity.class).putExtra("goodsList",json).putExtra("goodsGroup",paramsGoodsList.get(0).objectType.equals("1")?"1":""));
                    }else
                    {
                        addShoppingCart();
                    }

                } else {
                    showToast(baseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                mDialogHelper.stopProgressDialog();
            }
        });
    }

    /**
     * 是否需要上传处方
     */
    private <T> void checkPre() {
        // Asks whether this user may buy this product. Status "0" continues the pending action
        // chosen by CheckType. Any other status shows a reminder whose confirm button opens the
        // photo popup; the chosen photo returns through onActivityResult's default branch into
        // addPrescription.
        mDialogHelper.startProgressDialog();
        HashMap<String, String> params = new HashMap<>();
        params.put("usersId", usersId);
        params.put("productId", goodsId);


        ApiClient.getCustomApiClient(BaseData.class).customPostMethod("xtys/service/prescription/checkPre", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData baseData, Response response) {
               mDialogHelper.stopProgressDialog();
                if (baseData != null && baseData.status.equals("0")) {

                    if (CheckType.equals("cart"))
                    {
                        addShoppingCart();
                    }
                    else
                    {
                        String json = new Gson().toJson(paramsGoodsList);
                        // Same rule as the buy button: "" when any line is a single item, else
                        // "1".
                        Boolean isSingle=false;
                        for(int i=0; i<paramsGoodsList.size();i++)
                        {
                            if(paramsGoodsList.get(i).objectType.equals("0"))
                            {
                                isSingle=true;
                            }
                        }
                        if(isSingle) //含单品

                            startActivity(new Intent().setClass(GoodsDetailsActivity.this, OrderConfirmActivity.class).putExtra("goodsList", json).putExtra("goodsGroup",""));   //传单品
                        else
                            startActivity(new Intent().setClass(GoodsDetailsActivity.this, OrderConfirmActivity.class).putExtra("goodsList", json).putExtra("goodsGroup","1"));   //传组合
                    }


                } else {
                    //选择图片对话框
                    final PayRemindDialog dialog = new PayRemindDialog(GoodsDetailsActivity.this, R.style.custom_dialog_style);
                    // The dialog is new on every failed check; it shows the prescription reminder
                    // text before its confirm handler is attached.
                    if (!dialog.isShowing()) {
                        dialog.setDialogText("购买提醒", "该商品属于处方药，需要上传处方图片方可购买。", "");
                        dialog.show();
                    }
                    dialog.confirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The popup is anchored at the share icon. The camera choice uses
                            // PHOTO_REQUEST_CAMERA; the gallery choice picks from external images
                            // with PHOTO_REQUEST_GALLERY.
                            FastDialogUtils.getInstance().initHeadPopupWindow(GoodsDetailsActivity.this, iv_right_operate, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) { //相机选择
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // 启动拍照
                                    startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) { //相册选择
                                    Intent intent = new Intent(
                                            Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                                }
                            });
                            // The reminder closes once the photo popup has been opened.
                            dialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mDialogHelper.stopProgressDialog();
            }
        });
    }

    /**
     * 返回销毁Activity
     */
    @Override
    public void onBackPressed() {
        // On the lower snap page (screen 1), back returns to the upper page; only from the upper
        // page does it close the screen.
        if (mcoySnapPageLayout .getCurrentScreen() == 1) {
            mcoySnapPageLayout.snapToPrev();
        } else {
        finish();
    }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While logged in with groupStock still "", the details are loaded again, which refreshes
        // the collect icon and the order line; once groupStock has a value, the reload is skipped.
        // The badge is refreshed for logged-in users and hidden otherwise.
        String isload = Tools.getShareByKey(getApplicationContext(), "isLoding");
        groupStock=groupStock==null?"":groupStock;
        if(isload.equals("true")&&(groupStock.equals("")))
        { getGoodsDetails();}
        if( isload.equals("true"))
        {
            getShoppingCart();
        }
        else
        {
            tv_num.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Moves the highlight: the new tab gets the title colour, the search background and a visible
     * marker, and the previously selected tab is reset to white with black text. Selecting the
     * current tab does nothing.
     */
    private void onTabSelected(int tabIndex) {
        TabHolder holder = (TabHolder) mTabs[tabIndex].getTag();
        if (holder.mIndex != mSelectedTab) {
            holder.mTabImg.setVisibility(View.VISIBLE);
            holder.mTabTxt.setTextColor(getResources().getColor(
                    R.color.general_title_background));
            holder.mTab.setBackgroundColor(getResources().getColor(
                    R.color.search_bg));

            ((TabHolder)mTabs[mSelectedTab].getTag()).mTab.setBackgroundColor(getResources().getColor(
                    R.color.white));
            ((TabHolder)mTabs[mSelectedTab].getTag()).mTabImg.setVisibility(View.INVISIBLE);
            ((TabHolder)mTabs[mSelectedTab].getTag()).mTabTxt.setTextColor((getResources().getColor(
                    R.color.black)));
            mSelectedTab = holder.mIndex;
        }
    }

    /**
     * 获取所有fragment页面
     */
    public void getFragment()
    {

        // Keeps all three fragments alive off screen, so switching tabs does not recreate them.
        mViewPager.setOffscreenPageLimit(NOF_TABS);

        // Tab layout ids in pager order; the array must have NOF_TABS entries.
        int[] tabReses = { R.id.carpool_tab0, R.id.carpool_tab1,R.id.carpool_tab2};

        for (int i = 0; i <NOF_TABS; i++) {
            System.out.println(i);
            mTabs[i] = (LinearLayout) bottomView.findViewById(tabReses[i]);
            TextView txt = (TextView) mTabs[i].findViewById(R.id.tab_text);
            ImageView icon=(ImageView) mTabs[i].findViewById(R.id.tab_img);
            TabHolder tabHolder = new TabHolder();
            tabHolder.mTab = mTabs[i];
            tabHolder.mIndex = i;
            tabHolder.mTabTxt = txt;
            tabHolder.mTabImg=icon;
            tabHolder.mTabTxt.setText(TAB_NAMES[i]);
            // The initial look follows mSelectedTab, so a rebuild keeps the tab that was
            // highlighted.
            if (i==mSelectedTab)
            {
                tabHolder.mTabTxt.setTextColor(getResources().getColor(R.color.general_title_background));
                tabHolder.mTabImg.setVisibility(View.VISIBLE);
                tabHolder.mTab.setBackgroundColor(getResources().getColor(R.color.search_bg));
            }
            else {
                tabHolder.mTab.setBackgroundColor(getResources().getColor(R.color.white));
                tabHolder.mTabImg.setVisibility(View.INVISIBLE);
                tabHolder.mTabTxt.setTextColor(getResources().getColor(R.color.black));
            }
            mTabs[i].setTag(tabHolder);
            // Each tab gets a listener that reads its index from the TabHolder tag.
            mTabs[i].setOnClickListener(new TabOnClickListener());
        }


        // A new adapter is set on each call, and getGoodsDetails calls this method after every
        // successful load.
        mViewPager.setAdapter(new CarpoolFragmentPageAdapter(getSupportFragmentManager()));
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }


    /**
     * Views and index of one tab, stored as the tab's tag so listeners can find the index from the
     * clicked view.
     */
    private class TabHolder {
        LinearLayout mTab;
        int mIndex;
        TextView mTabTxt;
        ImageView mTabImg;
    }


    /**vp的滑动事件相应**/
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // A swipe updates the tab highlight to match the page.
            onTabSelected(((TabHolder)mTabs[position].getTag()).mIndex);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**点击item更新vp**/
    private class TabOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A tab click highlights the tab first, then jumps the pager without animation;
            // onTabSelected ignores the repeat that the page change may trigger.
            int index = ((TabHolder)v.getTag()).mIndex;
            onTabSelected(index);
            mViewPager.setCurrentItem(index,false);
        }
    }

    /**
     * Maps pager positions 0, 1 and 2 to the details, instruction and comment fragments.
     */
    class CarpoolFragmentPageAdapter extends FragmentPagerAdapter {

        public CarpoolFragmentPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragmentPage = null;
            switch (i){
                case 0:
                    fragmentPage = new ProductDeteailsFragment();
                    break;
                case 1:
                    fragmentPage = new SpecificationFragment();
                    break;
                case 2:
                    fragmentPage = new CommentFragment();
                    break;
                default:
                    break;
            }
            // Records each newly built page at its position in subPages.
            subPages[i] = fragmentPage;
            return fragmentPage;
        }

        @Override
        public int getCount() {
            return NOF_TABS;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter's instantiateItem may return a fragment the FragmentManager
            // already holds instead of calling getItem, so subPages is updated with whichever
            // instance is actually shown.
            Object fragment = super.instantiateItem(container, position);
            subPages[position] = (Fragment) fragment;
            return fragment;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }
    /**
     * Comments loaded by getComments; the list is created in init.
     */
    private List<CommentBean> listComment;
    private CommentAdapter commentAdapter;

    //刷新
    private PullToRefreshBase.OnRefreshListener2<ListView> onRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            // Pull down restarts at page 1 and empties the list before reloading.
            pageNum = 1;
            listComment.clear();
            commentAdapter.notifyDataSetChanged();
            getComments(resultId);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            // Pull up asks for the next page, which getComments appends; after two pull-ups
            // pageNum is 3.
            pageNum++;
            getComments(resultId);
        }
    };


    /**
     * Contact type set by the doctor and service taps; read by getToken.
     */
    private String types;

    /**
     * 获取token
     */
    private <T> void getToken() {
        // Posts the user id and the chosen contact type; status "0" takes no action here, and any
        // other status shows the server message.
        HashMap<String, String> params = new HashMap<>();
        params.put("usersId", usersId);
        params.put("type", types);

        ApiClient.getCustomApiClient(null).customPostMethod("xtys/service/guestbook/customerService", params, new Callback<BaseData<T>>() {

            @Override
            public void success(BaseData<T> tBaseData, Response response) {
                if (tBaseData == null)
                {
                    return;
                }
                else if ("0".equals(tBaseData.status))
                {
                } else
                {
                    showToast(tBaseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
            }
        });
    }


    /**
     * Pages a fixed list of TextViews in a VerticalViewPager. instantiateItem adds the view at
     * that position and returns the view itself as its key, isViewFromObject compares by identity,
     * and destroyItem removes the view; no state is saved or restored.
     */
    public class  MyPagerAdapter extends PagerAdapter {
        private List<TextView> views;
        private Context context;
        public MyPagerAdapter(Context context, List<TextView> views) {
            this.context = context;
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((VerticalViewPager)container).removeView(views.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return views.size();
        }
        @Override
        public Object instantiateItem(View container, int position) {
            ((VerticalViewPager)container).addView(views.get(position));
            return views.get(position);
        }
        @Override
        public boolean isViewFromObject(View arg0, Object object) {
            return  arg0 == object;
        }
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
        @Override
        public Parcelable saveState() {
            return null;
        }
        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * 分享
     */
    private void showShare() {
        ShareSDK.initSDK(this);
        // Initialises ShareSDK and fills a one-key share. The title is the product name, or empty
        // before details load; the links point to the product's web page built from goodsId; the
        // image comes from sharePath.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle(""+ (bean == null ? "" : bean.name));
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl("http://www.shop.example/wap/website/product/detail?id=" + goodsId);
        // text是分享文本，所有平台都需要这个字段
        oks.setText("我在医药e家发现了一个不错的产品，赶快来看看吧。");

        //url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl("http://www.shop.example/wap/website/product/detail?id=" + goodsId);
        //comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("我是测试评论文本");
        //site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(getString(R.string.app_name));
        //siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl("http://www.shop.example/wap/website/product/detail?id=" + goodsId);

        // imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
        oks.setImageUrl("http://www.shop.example/" + sharePath);
        // Share results go to paListener, which forwards them to handleMessage.
        oks.setCallback(paListener);

        // 启动分享GUI
        oks.show(this);
    }
    /**
     * Maps ShareSDK results to messages for handleMessage: completion becomes MSG_LOGIN and an
     * error becomes MSG_AUTH_ERROR, each carrying the platform. Cancel posts nothing, so this
     * listener produces no cancel toast.
     */
    PlatformActionListener paListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            Message msg = new Message();
            msg.what = MSG_LOGIN;
            msg.obj = platform;
            UIHandler.sendMessage(msg,GoodsDetailsActivity.this);

        }
        @Override
        public void onError(Platform platform, int action, Throwable t) {
            Message msg = new Message();
            msg.what = MSG_AUTH_ERROR;
            msg.obj = platform;
            UIHandler.sendMessage(msg,GoodsDetailsActivity.this);
        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    };
    /**
     * handleMessage switches on these what codes, so they must stay distinct from one another.
     */
    private static final int MSG_LOGIN = 2;
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_AUTH_ERROR= 4;
    private static final int MSG_AUTH_COMPLETE = 5;
    private static final int MSG_AUTH_CANCEL = 3;

    /**
     * A completed share shows the success toast and, when a user id is known, requests share
     * points through shareScore; an error shows the failure toast.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Log.e("=====","handleMessage(Message msg)");
        switch (msg.what) {
            //成功得到验证信息
            case MSG_AUTH_COMPLETE:{
                Log.e("======","MSG_AUTH_COMPLETE");

            }break;
            //取消
            case MSG_AUTH_CANCEL:{

                showToast("分享取消");
            }
            break;
            //失败
            case MSG_AUTH_ERROR: {

                showToast("分享失败");
            }

            break;
            //分享成功
            case MSG_LOGIN: {

                Log.e("======","MSG_LOGIN");
                showToast("分享成功");

                if(!usersId.equals(""))
                {
                    shareScore();
                }

            }
            break;
        }
        // Returns false, leaving the message marked as not handled.
        return false;
    }
    /**
     * 分享成功后积分添加
     */

    private <T> void shareScore() {
            // Posts only the user id; status "0" is logged, and any other non-null response shows
            // its message.
            HashMap<String, String> params = new HashMap<>();
            params.put("usersId", usersId);

            ApiClient.getCustomApiClient(String.class).customPostMethod("xtys/service/integrals/shareScore", params, new Callback<BaseData<T>>() {
                @Override
                public void success(BaseData<T> tBaseData, Response response) {
                    if (tBaseData != null && "0".equals(tBaseData.status)) {

                        Log.e("=====","7.20分享接口成功");
                    } else if (tBaseData != null) {
                        showToast(tBaseData.msg);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                }
            });

    }

    /**
     * Handler created with the looper of the thread that builds the activity; message 0 moves the
     * carousel to currentItem there.
     */
    private Handler imgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    vp_event_pager.setCurrentItem(currentItem);
                    break;
            }
        }
    };

 /**
  * Advances currentItem in a cycle and asks imgHandler to show it: with three images, the sequence
  * from 0 is 1, 2, 0, 1. imageViews must not be empty, because its size is the divisor.
  */
 private class ScrollTask implements Runnable{

        @Override
        public void run() {
            synchronized (vp_event_pager) {
                System.out.println("currentItem: " + currentItem);
                currentItem = (currentItem + 1) % imageViews.size();
                imgHandler.sendEmptyMessage(0);
            }
        }
    }



}
