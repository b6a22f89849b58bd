/*
 * Builds a store home screen: a rotating advert banner, a headline ticker that scrolls up on its
 * own, two featured new goods plus a grid of new goods, and a horizontal list of discounted goods.
 * init creates the backing lists and adapters and then fires four POST requests. Each success
 * callback refills its list and redraws the matching view, and onResume and onHiddenChanged send
 * the same four requests again. onStart and onStop own a single-thread scheduler that moves the
 * ticker every three seconds through a main-thread Handler, and a scroll listener fades the header
 * background as the banner scrolls away.
 */
package com.bm.xinteyao.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.activity.CaptureActivity;
import com.bm.xinteyao.activity.ClassifyActivity;
import com.bm.xinteyao.activity.ConsultActivity;
import com.bm.xinteyao.activity.GetCouponActivity;
import com.bm.xinteyao.activity.GoodsDetailsActivity;
import com.bm.xinteyao.activity.HealthArticleDetailActivity;
import com.bm.xinteyao.activity.KeyWordSearchActivity;
import com.bm.xinteyao.activity.LodingInActivity;
import com.bm.xinteyao.activity.ShoppingCartActivity;
import com.bm.xinteyao.adapter.MainDiscountGoodsAdapter;
import com.bm.xinteyao.adapter.MainNewGoodsAdapter;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.AdvertBean;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.GoodsBean;
import com.bm.xinteyao.bean.NewsBean;
import com.bm.xinteyao.dialog.CuccessQiandaoDialog;
import com.bm.xinteyao.picasso.PicassoFactory;
import com.bm.xinteyao.utils.Tools;
import com.bm.xinteyao.views.HorizontalListView;
import com.bm.xinteyao.views.ImageCycleView;
import com.bm.xinteyao.views.MyGridView;
import com.bm.xinteyao.views.ObservableScrollView;
import com.bm.xinteyao.views.verticalviewpager.PagerAdapter;
import com.bm.xinteyao.views.verticalviewpager.VerticalViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * One onClick handles the header buttons and shortcut tiles by comparing the clicked view's id,
 * and the other listeners are anonymous classes set in addListeners.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Replaced by a new adapter in initNews each time a news list with at least one entry arrives.
     */
    private MyPagerAdapter myPagerAdapter;

    /**
     * Image slots for the first and second new goods, filled by initGoods.
     */
    private ImageView iv_path, iv_path1;

    /**
     * Name, price and dosage text for the first new-goods slot.
     */
    private TextView tv_name, tv_price, tv_standard;

    /**
     * Name, price and dosage text for the second new-goods slot.
     */
    private TextView tv_name1, tv_price1, tv_standard1;

    /**
     * Works as a button: a click opens the keyword search screen instead of taking input here.
     */
    private TextView et_key_search;

    private LinearLayout llayout_more, llayout_consult, llayout_type, llayout_shopping_cart,llayout_new_goods,llayout_new_goods1;

    /**
     * Scan opens the capture screen, and sign triggers the sign-in request, which needs a login.
     */
    private ImageButton iv_scan, iv_sign;

    /**
     * News ticker whose pages come from listTextViews and which is moved only by
     * ScrollVerticalTask.
     */
    private VerticalViewPager vertical_vp;

    private HorizontalListView list_view_discount_goods;

    private MyGridView list_view_new_goods;

    /**
     * News items from the server, each turned into one TextView in listTextViews by initNews.
     */
    private List<NewsBean> listNews;

    /**
     * Ticker pages shared by reference with MyPagerAdapter; their count is the wrap-around modulus
     * in ScrollVerticalTask.
     */
    private List<TextView> listTextViews;

    private List<ImageView> imageViews;

    /**
     * Spacer that init sets to the status bar height so the header sits below the status bar.
     */
    private View topView;

    /**
     * Created fresh in each onStart and shut down in onStop, because an executor that has been
     * shut down cannot take new tasks.
     */
    private ScheduledExecutorService scheduledExecutorService2;

    /**
     * Backing list handed to mainNewGoodsAdapter; it is changed in place so the adapter sees new
     * data after notifyDataSetChanged.
     */
    private ArrayList<GoodsBean> list_new_goods;

    /**
     * Backing list handed to mainDiscountGoodsAdapter, changed in place in the same way.
     */
    private ArrayList<GoodsBean> list_discount_goods;

    private MainDiscountGoodsAdapter mainDiscountGoodsAdapter;

    private MainNewGoodsAdapter mainNewGoodsAdapter;

    /**
     * Lets onActivityResult tell that the login screen was opened from the sign button.
     */
    private static final int SIGN_REQUEST_CODE=1;

    /**
     * Banner adverts, replaced only by a successful reply that holds at least one entry.
     */
    private List<AdvertBean> mAdvertList = new ArrayList<AdvertBean>();

    private ObservableScrollView scrollView;//滚动布局

    private LinearLayout llayout_main_head;//头部布局

    /**
     * Read again from the banner's height on every scroll event, so it follows any change in the
     * banner's size.
     */
    private int headerHeight;//头部布局的高度

    private ImageCycleView arl;
    private int currentItem = 0;

    /**
     * Index of the current ticker page; the scheduler thread writes it and the main-thread Handler
     * reads it.
     */
    private int currentNews = 0;

    public int stype = 1;

    @Override
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_main, null);
        return view;
    }

    @Override
    protected void findViews(View view) {
        arl = (ImageCycleView) view.findViewById(R.id.home_arl);
        iv_scan = (ImageButton) view.findViewById(R.id.iv_scan);
        iv_sign = (ImageButton) view.findViewById(R.id.iv_sign);
        et_key_search = (TextView) view.findViewById(R.id.et_key_search);
        llayout_shopping_cart = (LinearLayout) view.findViewById(R.id.llayout_shopping_cart);
        llayout_type = (LinearLayout) view.findViewById(R.id.llayout_type);
        llayout_consult = (LinearLayout) view.findViewById(R.id.llayout_consult);
        llayout_more = (LinearLayout) view.findViewById(R.id.llayout_more);

        iv_path = (ImageView) view.findViewById(R.id.iv_path);
        iv_path1 = (ImageView) view.findViewById(R.id.iv_path1);

        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_name1 = (TextView) view.findViewById(R.id.tv_name1);

        tv_price = (TextView) view.findViewById(R.id.tv_price);
        tv_price1 = (TextView) view.findViewById(R.id.tv_price1);

        tv_standard = (TextView) view.findViewById(R.id.tv_standard);
        tv_standard1 = (TextView) view.findViewById(R.id.tv_standard1);


        vertical_vp = (VerticalViewPager) view.findViewById(R.id.vertical_vp);
        list_view_discount_goods = (HorizontalListView) view.findViewById(R.id.list_view_discount_goods);
        list_view_new_goods = (MyGridView) view.findViewById(R.id.list_view_new_goods);
        topView = view.findViewById(R.id.topView);

        scrollView = (ObservableScrollView) view.findViewById(R.id.scrollview);
        llayout_main_head = (LinearLayout) view.findViewById(R.id.llayout_main_head);

        // Starts the header at alpha 100 out of 255; the scroll listener returns to the same value
        // when the banner is back at the top.
        llayout_main_head.getBackground().setAlpha(100);
    }

    @Override
    protected void init() {

        // On API 18 and below the spacer is removed; on newer versions its height is set to the
        // status bar height.
        if (Tools.getAndroidSDKVersion() <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            topView.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams lp = topView.getLayoutParams();
            lp.height = Tools.getStatusbarHeigth(getActivity());
            topView.setLayoutParams(lp);
            topView.setVisibility(View.VISIBLE);
        }
        // The lists must exist before the adapters that wrap them and before the requests whose
        // callbacks fill them.
        listNews = new ArrayList<NewsBean>();
        listTextViews = new ArrayList<TextView>();
        imageViews = new ArrayList<>();
        list_new_goods = new ArrayList<>();
        list_discount_goods = new ArrayList<>();
        mainDiscountGoodsAdapter = new MainDiscountGoodsAdapter(getActivity(), list_discount_goods);
        list_view_discount_goods.setAdapter(mainDiscountGoodsAdapter);
        mainNewGoodsAdapter = new MainNewGoodsAdapter(getActivity(), list_new_goods);
        list_view_new_goods.setAdapter(mainNewGoodsAdapter);

        getAdverList();
        getNews();
        getGoods();
        getDiscount();
    }

    @Override
    protected void addListeners() {
        // Returning true consumes every touch, so the user cannot drag the ticker.
        vertical_vp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        et_key_search.setOnClickListener(this);
        iv_scan.setOnClickListener(this);
        iv_sign.setOnClickListener(this);
        llayout_consult.setOnClickListener(this);
        llayout_more.setOnClickListener(this);
        llayout_shopping_cart.setOnClickListener(this);
        llayout_type.setOnClickListener(this);

        // Opens goods details with the item's id and its image path under the "sharePath" key.
        list_view_discount_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String goodsId = list_discount_goods.get(position).id;
                String sharePath=list_discount_goods.get(position).path;
                startActivity(new Intent().setClass(getActivity(), GoodsDetailsActivity.class).putExtra("id", goodsId).putExtra("sharePath",sharePath));
            }
        });

        // Sends id, name and image path in a Bundle; only the discount list omits the name.
        list_view_new_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), GoodsDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", list_new_goods.get(position).id);
                bundle.putString("name", list_new_goods.get(position).name);
                bundle.putString("sharePath",list_new_goods.get(position).path);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Waits for the first layout so the banner has a real height, then removes itself so the
        // scroll listener is attached only once.
        final ViewTreeObserver vto = arl.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                arl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
                    @Override
                    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                        if (arl != null) {
                            int[] location = new int[2];
                            arl.getLocationInWindow(location);//获取在当前窗口内的绝对坐标
                            int i = location[0];
                            int j = location[1];
                            // Negates and triples the banner's window y, so the fade finishes
                            // after scrolling a third of the banner height. For example, a 600 px
                            // banner at y = -100 gives top 300, scale 0.5 and alpha 127.
                            int top = -j * 3;//获取控件的顶部距离
                            headerHeight = arl.getHeight();
                            // Outside 0..headerHeight nothing changes, so the alpha keeps its last
                            // value. While the banner sits below the window top, top is negative;
                            // exactly 0 sets alpha back to 100 rather than 0.
                            if (top <= headerHeight && top >= 0) {
                                float scale = ((float) top) / headerHeight;
                                float alpha = (255 * scale);

                                llayout_main_head.getBackground().setAlpha((int) alpha);
                                if (top == 0) {
                                    llayout_main_head.getBackground().setAlpha(100);
                                }
                                llayout_main_head.invalidate();

                            }

                        }

                    }

                });
            }
        });
    }

    private ArrayList<String> mImageUrl = new ArrayList<>();

    /**
     * Rebuilds the banner from mAdvertList, prefixing each path with a fixed base address. The
     * growing URL list goes to the banner together with the click listener, and a Picasso-loaded
     * ImageView with a placeholder is added to imageViews for each advert.
     */
    private void initTopViewPager() {

        // 显示的图片
        imageViews.clear();
        mImageUrl.clear();
        for (int i = 0; i < mAdvertList.size(); i++) {
            ImageView image = new ImageView(getActivity());
            PicassoFactory.createPicasso(getActivity()).load("http://www.shop.example/" + mAdvertList.get(i).path)
                    .placeholder(R.mipmap.default_icon).into(image);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            String productId = mAdvertList.get(i).productId;
            String path=mAdvertList.get(i).path;
            mImageUrl.add("http://www.shop.example/" + mAdvertList.get(i).path);
            arl.setImageResources(mImageUrl, mAdCycleViewListener,1);
            imageViews.add(image);
        }
        if (mAdvertList.size() == 0) {
        }
    }

    /**
     * Positions index mAdvertList, so they rely on the banner keeping that list's order; an advert
     * with an empty productId is not clickable.
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

        @Override
        public void onImageClick(int position, View imageView) {
            if(!"".equals(mAdvertList.get(position).productId)){
                startActivity(new Intent().setClass(getActivity(), GoodsDetailsActivity.class)
                        .putExtra("id",mAdvertList.get(position).productId)
                        .putExtra("sharePath", mAdvertList.get(position).path));
            }
        }
    };



    /**
     * 初始化资讯
     */
    private void initNews() {
        // Builds one single-line, end-ellipsized TextView per headline and stores the news id as
        // its tag. A click reads the tag back to open the article, and a new adapter is set so the
        // pager rebuilds its pages from the fresh list.
        listTextViews.clear();
        if (listNews.size() > 0) {
            for (int i = 0; i < listNews.size(); i++) {
                TextView tv = new TextView(getActivity());
                tv.setTextColor(getResources().getColor(R.color.main_news));
                tv.setTextSize(15);
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setText(listNews.get(i).title);
                tv.setTag(listNews.get(i).id);
                listTextViews.add(tv);
                tv.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String newsId = v.getTag().toString();
                        startActivity(new Intent().setClass(getActivity(), HealthArticleDetailActivity.class).putExtra("id", newsId));
                    }
                });
            }
            myPagerAdapter = new MyPagerAdapter(getActivity(), listTextViews);
            vertical_vp.setAdapter(myPagerAdapter);
        }
    }

    /**
     * 初始化商品
     */
    private void initGoods() {
        // Fills the first slot for one item and both slots for two or more; with no items, both
        // slots keep their earlier content. Prices get a yuan sign prefix, and the placeholder
        // image is also used on error.
        if (list_new_goods.size() == 1) {
            tv_name.setText(list_new_goods.get(0).name);
            tv_price.setText("￥" + list_new_goods.get(0).price);
            tv_standard.setText(list_new_goods.get(0).dosage);
            PicassoFactory.createPicasso(getActivity()).load("http://www.shop.example/" + list_new_goods.get(0).path)
                    .placeholder(R.mipmap.icon_default)
                    .error(R.mipmap.icon_default).into(iv_path);
        }

        if (list_new_goods.size() >= 2) {
            tv_name.setText(list_new_goods.get(0).name);
            tv_price.setText("￥" + list_new_goods.get(0).price);
            tv_standard.setText(list_new_goods.get(0).dosage);
            PicassoFactory.createPicasso(getActivity()).load("http://www.shop.example/" + list_new_goods.get(0).path)
                    .placeholder(R.mipmap.icon_default)
                    .error(R.mipmap.icon_default).into(iv_path);
            tv_name1.setText(list_new_goods.get(1).name);
            tv_price1.setText("￥" + list_new_goods.get(1).price);
            tv_standard1.setText(list_new_goods.get(1).dosage);
            PicassoFactory.createPicasso(getActivity()).load("http://www.shop.example/" + list_new_goods.get(1).path)
                    .placeholder(R.mipmap.icon_default)
                    .error(R.mipmap.icon_default).into(iv_path1);
        }
    }

    @Override
    public void onStart() {
        // The first tick comes three seconds after start, then one every three seconds.
        scheduledExecutorService2 = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService2.scheduleAtFixedRate(new ScrollVerticalTask(), 3, 3, TimeUnit.SECONDS);
        super.onStart();
    }

    @Override
    public void onStop() {
        // Stops future ticks; onStart makes a new executor on the next start.
        scheduledExecutorService2.shutdown();
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Each id check is a separate if, and the default Intent is reused only for the scan
        // branch.
        int id = v.getId();
        Intent intent=new Intent();
        if (id == R.id.et_key_search) {
            intent=new Intent(getActivity(),KeyWordSearchActivity.class);
            startActivity(intent);
        }
        if (id == R.id.iv_scan) {
            startActivity(intent.setClass(getActivity(),CaptureActivity.class).putExtra("type","1"));
        }
        if (id == R.id.iv_sign) {
            // Login is read from the "isLoding" shared preference being the string "true". The
            // login screen is started for a result so onActivityResult can sign in once it
            // returns.
            if(!Tools.getShareByKey(getActivity(), "isLoding").equals("true")){
                showToast("请先登录");
                startActivityForResult(new Intent().setClass(getActivity(),LodingInActivity.class).putExtra("type","1"), SIGN_REQUEST_CODE);
            }else{
                getSign();
            }

        }
        // The cart needs a login, but after logging in the user must tap again, because no result
        // is awaited.
        if (id == R.id.llayout_shopping_cart){
            if(!Tools.getShareByKey(getActivity(), "isLoding").equals("true")){
                showToast("请先登录");
                startActivity(new Intent().setClass(getActivity(),LodingInActivity.class).putExtra("type","1"));
            }else{
                startActivity(new Intent().setClass(getActivity(),ShoppingCartActivity.class));
            }

        }
        if (id == R.id.llayout_type) {
            startActivity(new Intent().setClass(getActivity(),ClassifyActivity.class));
        }
        if (id == R.id.llayout_consult) {
                startActivity(new Intent().setClass(getActivity(),ConsultActivity.class));
        }
        // The more tile opens the coupon screen and needs the same login check.
        if (id == R.id.llayout_more) {
            if(!Tools.getShareByKey(getActivity(), "isLoding").equals("true")){
                showToast("请先登录");
                startActivity(new Intent().setClass(getActivity(),LodingInActivity.class).putExtra("type","1"));
            }else{
                startActivity(new Intent().setClass(getActivity(),GetCouponActivity.class));
            }

        }
    }

    /**
     * 固定的广告图片列表
     */
    private List<AdvertBean> getImages() {
        // Returns three fixed adverts, each built from an id, a title and an image address.
        List<AdvertBean> advertBeans = new ArrayList<>();
        advertBeans.add(new AdvertBean("1", "图一",
                "http://img5.jxdyf.com/special/5tyn/Qw8/SrNN/sIhRwBzH_L.jpg"));
        advertBeans.add(new AdvertBean("2", "图二",
                "http://img5.jxdyf.com/special/CWde/0IO/flfw/7Nz7D1qX_L.jpg"));
        advertBeans.add(new AdvertBean("3", "图二",
                "http://img5.jxdyf.com/special/wH34/hUJ/YqnG/hBYAhzGS_L.jpg"));
        return advertBeans;
    }

    /**
     * 获取广告列表
     */
    private <T> void getAdverList() {
        // Asks for adverts of type "0". A status "0" reply replaces mAdvertList only when it is
        // not empty; any other status shows the server message and still rebuilds the banner from
        // the old list. A null body, a detached fragment or a network failure leaves everything as
        // it was.
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "0");
        ApiClient.getCustomApiClient(AdvertBean.class).customPostMethod("xtys/service/rollimg/index", params, new retrofit.Callback<BaseData<T>>() {
            @Override
            public void success(BaseData baseData, Response response) {
                if (getActivity() == null)
                    return;
                if (baseData != null && baseData.status.equals("0")) {
                    if (baseData.data.list.size() > 0) {
                        mAdvertList.clear();
                        mAdvertList.addAll(baseData.data.list);
                    }
                } else {
                    if (baseData == null)
                        return;
                    if (baseData.msg != null)
                        showToast(baseData.msg);
                }
                initTopViewPager();
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * 用户签到
     */
    private <T> void getSign() {
        HashMap<String, String> params = new HashMap<>();
        // Sends the stored user's id. On status "0", a dialog shows the score from the reply;
        // otherwise the server message is shown if present.
        params.put("usersId", Tools.getUserBean(getActivity()).id);
        ApiClient.getCustomApiClient(BaseData.class).customPostMethod("/xtys/service/registration/add", params, new retrofit.Callback<BaseData<T>>() {
            @Override
            public void success(BaseData baseData, Response response) {
                if (getActivity() == null)
                    return;
                if (baseData != null && baseData.status.equals("0")) {
                    CuccessQiandaoDialog dialog = new CuccessQiandaoDialog(getActivity(), R.style.custom_dialog_style, baseData.data.score);
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }

                } else if (baseData != null) {
                    if (baseData.msg != null)
                        showToast(baseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * 获取资讯列表
     *
     */
    private <T> void getNews() {
        // A status "0" reply replaces listNews even when empty, then initNews rebuilds the ticker;
        // another status shows the message and rebuilds from the old list.
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "0");
        ApiClient.getCustomApiClient(NewsBean.class).customPostMethod("xtys/service/information/findByIndex", params, new retrofit.Callback<BaseData<T>>() {
            @Override
            public void failure(RetrofitError retrofitError) {

            }

            @Override
            public void success(BaseData baseData, Response response) {
                if (getActivity() == null)
                    return;
                if (baseData != null && baseData.status.equals("0")) {
                    listNews.clear();
                    listNews.addAll(baseData.data.list);
                } else {
                    if (baseData == null)
                        return;
                    if (baseData.msg != null)
                        showToast(baseData.msg);
                }
                initNews();
            }
        });
    }

    /**
     * 获取首页最新商品列表
     */
    private <T> void getGoods() {
        HashMap<String, String> params = new HashMap<>();
        // Sends an empty usersId, so the request carries no user.
        params.put("usersId", "");
        ApiClient.getCustomApiClient(GoodsBean.class).customPostMethod("xtys/service/product/news", params, new retrofit.Callback<BaseData<T>>() {
            @Override
            public void failure(RetrofitError retrofitError) {

            }

            @Override
            public void success(BaseData baseData, Response response) {
                if (getActivity() == null)
                    return;
                // The list is cleared before the status is checked, so any reached reply empties
                // the grid. A null body returns right after clearing, without redrawing.
                list_new_goods.clear();
                if (baseData != null && baseData.status.equals("0")) {
                    if (baseData.data.list.size() > 0) {
                        list_new_goods.addAll(baseData.data.list);
                    }
                } else {
                    if (baseData == null)
                        return;
                    if (baseData.msg != null){
                    }
                }
                initGoods();
                mainNewGoodsAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * 获取首页特价商品列表
     */
    private <T> void getDiscount() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "0");// 特价商品
        ApiClient.getCustomApiClient(GoodsBean.class).customPostMethod("xtys/service/product/discount", params, new retrofit.Callback<BaseData<T>>() {
            @Override
            public void failure(RetrofitError retrofitError) {

            }

            @Override
            public void success(BaseData baseData, Response response) {
                // Replaces the discount list on status "0", or shows the server message for
                // another status, then redraws the horizontal list.
                if (baseData != null && baseData.status.equals("0")) {
                    list_discount_goods.clear();
                    list_discount_goods.addAll(baseData.data.list);
                } else {
                    if (baseData == null)
                        return;
                    if (baseData.msg != null)
                        showToast(baseData.msg);
                }
                mainDiscountGoodsAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * viewpager适配器
     */
    public class MyPagerAdapter extends PagerAdapter {
        /**
         * The same list instance as listTextViews, so changes to that list change the page count
         * seen here.
         */
        private List<TextView> views;
        private Context context;

        public MyPagerAdapter(Context context, List<TextView> views) {
            this.context = context;
            this.views = views;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return views == null ? 0 : views.size();
        }

        @Override
        public Object instantiateItem(View view, int arg1) {
            ((VerticalViewPager) view).addView(views.get(arg1));
            return views.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * No pager state is saved or restored; pages are rebuilt from listTextViews.
         */
        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public void destroyItem(View view, int position, Object object) {
            ((VerticalViewPager) view).removeView(views.get(position));

        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

    }

    /**
     * 资讯定时器
     */
    private class ScrollVerticalTask implements Runnable {
        @Override
        public void run() {
            // Runs on the scheduler thread and steps through the pages with wrap-around: with 3
            // pages, index 2 goes to 0. With no pages nothing is sent. The view change is posted
            // as message 1, so setCurrentItem runs on the Handler's thread.
            synchronized (vertical_vp) {
                System.out.println("currentItem: " + currentNews);
                int size = listTextViews.size();
                if (size > 0) {
                    currentNews = (currentNews + 1) % size;
                    imgHandler.sendEmptyMessage(1);
                }
            }
        }
    }

    /**
     * Created without a Looper argument, so it is bound to the Looper of the thread that
     * constructs the fragment.
     */
    private Handler imgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    vertical_vp.setCurrentItem(currentNews);
                    break;
            }
        }
    };

    /**
     * 登录页面请求返回后签到
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case SIGN_REQUEST_CODE:
                // Only a login result from the sign button with RESULT_OK sends the sign-in
                // request.
                if (resultCode == getActivity().RESULT_OK) {
                    getSign();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hide and show, so all four lists are requested again each time visibility
        // changes.
        getAdverList();
        getGoods();
        getDiscount();
        getNews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests all four lists again on each resume, in addition to the requests made by init.
        getAdverList();
        getGoods();
        getDiscount();
        getNews();
    }
}
