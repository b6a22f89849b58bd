/*
 * Shows one product's details as three swipeable pages (details, instructions, reviews) under a
 * tab strip, with toolbar buttons for sharing and for toggling a favourite. The product bean comes
 * in the launching intent, and its id drives a details request whose reply sets the favourite icon
 * and the iCollect flag. The favourite button later reads that flag to choose between the add and
 * remove requests. Tab taps and page swipes both pass through onTabSelected, which keeps
 * mSelectedTab and the tab highlight in step with the pager. A finished share comes back through
 * handleMessage, which reports it to the points service when a user id is known.
 */
package com.bm.xinteyao.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bm.xinteyao.App;
import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.GoodsDetailsBean;
import com.bm.xinteyao.bean.UserBean;
import com.bm.xinteyao.fragment.ImageCommentFragment;
import com.bm.xinteyao.fragment.ImageProductDeteailsFragment;
import com.bm.xinteyao.fragment.ImageSpecificationFragment;
import com.bm.xinteyao.utils.Tools;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 图文详情
 *
 */

@SuppressWarnings("deprecation")
@SuppressLint("HandlerLeak")
public class ImageTextDetailsActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

    /**
     * Hosts the three fragments supplied by CarpoolFragmentPageAdapter; its page index always
     * matches a tab index in mTabs.
     */
    private ViewPager mViewPager;

    private ImageView iv_right_operate;   //分享
    private ImageView iv_right_operate2;  //收藏

    /**
     * Taken from the intent bean in init; sent as the product id in the details and favourite
     * requests and appended to every shared link.
     */
    private String goodsId = "";
    private String barcode = "";

    /**
     * Filled in getFragment, one layout per tab, each tagged with its TabHolder so listeners can
     * recover the tab index from the clicked view.
     */
    private LinearLayout[] mTabs = new LinearLayout[NOF_TABS];
    /**
     * Index of the highlighted tab; its default of 0 makes the first tab highlighted when
     * getFragment builds the strip.
     */
    private int mSelectedTab;

    /**
     * Sizes mTabs, subPages, the adapter count and the pager's offscreen limit, so any change
     * needs matching ids in getFragment, names in TAB_NAMES and cases in getItem.
     */
    static final int NOF_TABS = 3;

    static final String[] TAB_NAMES = {"产品详情", "说明书", "评价"};

    /**
     * Written by the adapter in both getItem and instantiateItem, so each slot holds the fragment
     * the pager currently shows at that position.
     */
    private Fragment[] subPages = new Fragment[NOF_TABS];

    /**
     * 0 means not favourited and 1 means favourited; set by the details reply and by the
     * add/remove replies, read by onClick to pick the request.
     */
    private int iCollect = 0;
    /**
     * Request codes passed when login is needed first; the favourite and share paths use different
     * codes so a result can tell them apart.
     */
    public static final int GOODS_COLLECT_REQUEST_CODE = 7;                                                                  //收藏请求
    public static final int GOODS_COLLECT_REQUEST_SHARE = 8;

    /**
     * Empty string means no user; init fills it from the stored user bean and onResume replaces it
     * with the stored "UserId" value.
     */
    private String usersId = "";
    private UserBean userBean = new UserBean();
    private String isLogin = "";
    private GoodsDetailsBean bean;
    /**
     * Path appended to the image URL in showShare; read once from the intent.
     */
    private String sharePath;

    @Override
    public int inflateContentView() {
        return R.layout.mcoy_product_content_page;
    }

    @Override
    public void findViews() {
        mViewPager = (ViewPager) findViewById(R.id.carpool_viewpager);
        iv_right_operate = (ImageView) findViewById(R.id.iv_right_operate);
        iv_right_operate2 = (ImageView) findViewById(R.id.iv_right_operate2);
    }

    @Override
    public void init() {
        setTitleText("产品详情");
        setRightOperateIcon(R.mipmap.goods_share);
        setRightOperateIcon2(R.mipmap.goods_uncollect);

        // The "bean" extra must be present, since its id seeds goodsId before the first details
        // request is sent.
        bean = (GoodsDetailsBean) getIntent().getSerializableExtra("bean");
        sharePath = getIntent().getStringExtra("sharePath");
        Log.e("==bean===", bean.toString());
        goodsId = bean.id;
        userBean = Tools.getUserBean(getApplicationContext());
        // A missing stored user leaves usersId empty rather than null, which keeps the equals
        // checks elsewhere working.
        usersId = userBean == null ? "" : userBean.id;
        getGoodsDetails();
    }

    @Override
    public void addListeners() {
        // Builds the tab strip and attaches the pager adapter before the toolbar listeners are
        // set.
        getFragment();
        iv_right_operate.setOnClickListener(this);
        iv_right_operate2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right_operate2:  //加入收藏 和 取消收藏
                // Only adding a favourite checks the login flag; removing is reachable only after
                // a reply has set iCollect to 1.
                if (iCollect == 0) {
                    String isLoding = Tools.getShareByKey(getApplicationContext(), "isLoding");
                    // The login state is stored as the string "true"; any other value sends the
                    // user to the login screen.
                    if (isLoding.equals("true")) {
                        goodsCollect();
                    } else {
                        showToast("请先登录");
                        Intent i = new Intent().setClass(getApplicationContext(), LodingInActivity.class).putExtra("type", "1");
                        startActivityForResult(i, GOODS_COLLECT_REQUEST_CODE);
                    }

                } else {
                    goodsUnCollect();
                }
                break;
            case R.id.iv_right_operate:  //分享
                // Sharing checks the same stored login flag as the favourite path.
                isLogin = Tools.getShareByKey(ImageTextDetailsActivity.this, "isLoding");
                if (isLogin.equals("true")) {
                    showShare();
                } else {
                    showToast("请先登录");
                    Intent i = new Intent().setClass(getApplicationContext(), LodingInActivity.class).putExtra("type", "1");
                    startActivityForResult(i, GOODS_COLLECT_REQUEST_SHARE);
                }
                break;
        }
    }

    /**
     * Reads the tab index from the view's tag, highlights that tab, then jumps the pager without a
     * scroll animation.
     */
    private class TabOnClickListener implements View.OnClickListener {

        public void onClick(View v) {
            int index = ((TabHolder) v.getTag()).mIndex;
            onTabSelected(index);
            // The jump also fires onPageSelected, which calls onTabSelected again; by then
            // mSelectedTab already equals the index, so the second call does nothing.
            mViewPager.setCurrentItem(index, false);
        }
    }

    ;

    /**
     * Moves the highlight from mSelectedTab to the given tab. Example: with tab 0 selected and tab
     * 2 tapped, tab 2 gets the highlight colours and marker, tab 0 is reset to white and black,
     * and mSelectedTab becomes 2.
     */
    private void onTabSelected(int tabIndex) {
        TabHolder holder = (TabHolder) mTabs[tabIndex].getTag();
        // Selecting the current tab again is skipped, otherwise the reset below would strip the
        // highlight from the tab just styled.
        if (holder.mIndex != mSelectedTab) {
            holder.mTabImg.setVisibility(View.VISIBLE);
            holder.mTabTxt.setTextColor(getResources().getColor(R.color.general_title_background));
            holder.mTab.setBackgroundColor(getResources().getColor(R.color.search_bg));

            ((TabHolder) mTabs[mSelectedTab].getTag()).mTab.setBackgroundColor(getResources().getColor(R.color.white));
            ((TabHolder) mTabs[mSelectedTab].getTag()).mTabImg.setVisibility(View.INVISIBLE);
            ((TabHolder) mTabs[mSelectedTab].getTag()).mTabTxt.setTextColor(getResources().getColor(R.color.black));
            // Updated last because the three resets above use the old index to find the previously
            // highlighted tab.
            mSelectedTab = holder.mIndex;
        }
    }


    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int position) {
        }

        public void onPageScrolled(int position, float arg1, int arg2) {
        }

        /**
         * Swipes reach the same highlight logic as tab taps, keeping the strip in step with the
         * pager.
         */
        public void onPageSelected(int position) {
            onTabSelected(((TabHolder) mTabs[position].getTag()).mIndex);
        }
    }

    ;

    class CarpoolFragmentPageAdapter extends FragmentPagerAdapter {

        public CarpoolFragmentPageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Creates a fresh fragment per position in tab order; a position outside 0 to 2 would
         * yield null.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragmentPage = null;
            switch (position) {
                case 0:
                    fragmentPage = new ImageProductDeteailsFragment();
                    break;
                case 1:
                    fragmentPage = new ImageSpecificationFragment();
                    break;
                case 2:
                    fragmentPage = new ImageCommentFragment();
                    break;
                default:
                    break;
            }
            subPages[position] = fragmentPage;
            return fragmentPage;
        }

        @Override
        public int getCount() {
            return NOF_TABS;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            subPages[position] = (Fragment) fragment;
            return fragment;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    public void getFragment() {
        // Setting the limit to the page count keeps every page alive once created, so swiping
        // never destroys a fragment.
        mViewPager.setOffscreenPageLimit(NOF_TABS);

        // Ids in tab order, so index i matches TAB_NAMES[i] and adapter position i.
        int tabReses[] = {
                R.id.carpool_tab0, R.id.carpool_tab1, R.id.carpool_tab2};
        LinearLayout tab;
        TextView txt;
        ImageView img;
        TabHolder holder;
        for (int i = 0; i < NOF_TABS; ++i) {
            System.out.println(i);
            mTabs[i] = (LinearLayout) findViewById(tabReses[i]);

            tab = mTabs[i];
            txt = (TextView) tab.findViewById(R.id.tab_text);
            img = (ImageView) tab.findViewById(R.id.tab_img);
            holder = new TabHolder();
            holder.mTab = tab;
            holder.mIndex = i;
            holder.mTabTxt = txt;
            holder.mTabImg = img;
            holder.mTabTxt.setText(TAB_NAMES[i]);

            // Initial styling uses the same colours and marker visibility as onTabSelected, so a
            // tab looks the same whether styled here or there.
            if (i == mSelectedTab) {
                holder.mTabTxt.setTextColor(getResources().getColor(R.color.general_title_background));
                holder.mTabImg.setVisibility(View.VISIBLE);
                holder.mTab.setBackgroundColor(getResources().getColor(R.color.search_bg));
            } else {
                holder.mTab.setBackgroundColor(getResources().getColor(R.color.white));
                holder.mTabImg.setVisibility(View.INVISIBLE);
                holder.mTabTxt.setTextColor(getResources().getColor(R.color.black));
            }

            mTabs[i].setTag(holder);
            mTabs[i].setOnClickListener(new TabOnClickListener());
        }

        // The adapter and page listener are attached only after every tab carries its tag, because
        // onPageSelected reads those tags.
        mViewPager.setAdapter(new CarpoolFragmentPageAdapter(getSupportFragmentManager()));
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private <T> void goodsCollect() {
        mDialogHelper.startProgressDialog();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("usersId", usersId);
        params.put("objectId", goodsId);
        params.put("objectType", "0");
        params.put("cityId", App.getInstance().CityId);

        ApiClient.getCustomApiClient(BaseData.class).customPostMethod("xtys/service/collects/add", params,
                new Callback<BaseData<T>>() {

                    @Override
                    public void success(BaseData baseData, Response response) {
                        // The progress dialog is closed first in both callbacks so it closes
                        // whatever the outcome.
                        mDialogHelper.stopProgressDialog();
                        if (baseData != null && baseData.status.equals("0")) {
                            iv_right_operate2.setImageResource(R.mipmap.goods_collected);
                            iCollect = 1;
                            showToast("收藏成功");
                        } else if (baseData != null && baseData.msg != null) {
                            showToast(baseData.msg);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mDialogHelper.stopProgressDialog();
                    }
                });
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private <T> void goodsUnCollect() {
        mDialogHelper.startProgressDialog();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("usersId", usersId);
        params.put("objectId", goodsId);
        params.put("objectType", "0");

        ApiClient.getCustomApiClient(BaseData.class).customPostMethod("xtys/service/collects/remove", params,
                new Callback<BaseData<T>>() {

                    @Override
                    public void success(BaseData baseData, Response response) {
                        mDialogHelper.stopProgressDialog();
                        if (baseData != null && baseData.status.equals("0")) {
                            iv_right_operate2.setImageResource(R.mipmap.goods_uncollect);
                            iCollect = 0;
                            showToast("取消收藏成功");
                        } else if (baseData != null && baseData.msg != null) {
                            showToast(baseData.msg);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mDialogHelper.stopProgressDialog();
                    }
                });
    }

    /**
     * Per-tab view references plus the tab's index, stored as the tab layout's tag.
     */
    private class TabHolder {
        int mIndex;
        LinearLayout mTab;
        TextView mTabTxt;
        ImageView mTabImg;
    }

    /**
     * 分享
     */
    PlatformActionListener paListener = new PlatformActionListener() {

        // Wraps the platform in an MSG_LOGIN message and passes it through UIHandler to this
        // activity's handleMessage, where the success toast and points call happen.
        public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
            Message msg = new Message();
            msg.what = MSG_LOGIN;
            msg.obj = platform;
            // 发送消息给handler
            UIHandler.sendMessage(msg, ImageTextDetailsActivity.this);
        }

        // A failed share becomes MSG_AUTH_ERROR, which handleMessage shows as a failure toast.
        public void onError(Platform platform, int action, Throwable throwable) {
            Message msg = new Message();
            msg.what = MSG_AUTH_ERROR;
            msg.obj = platform;

            // 发送消息给handler
            UIHandler.sendMessage(msg, ImageTextDetailsActivity.this);
        }

        // Sends no message, so a cancelled share shows no toast.
        public void onCancel(Platform platform, int action) {

        }
    };
    /**
     * Message codes tested in handleMessage's switch; paListener sends MSG_LOGIN on success and
     * MSG_AUTH_ERROR on error.
     */
    private static final int MSG_USERID_FOUND = 1;
    private static final int MSG_LOGIN = 2;
    private static final int MSG_AUTH_CANCEL = 3;
    private static final int MSG_AUTH_ERROR = 4;
    private static final int MSG_AUTH_COMPLETE = 5;

    /**
     * Initialises the share SDK on each call, builds a share with the product name as title, fixed
     * text and a product link built from goodsId, registers paListener for the result, then opens
     * the share dialog.
     */
    private void showShare() {
        ShareSDK.initSDK(this);
        final OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle(bean.name + "");
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl("http://www.pharmacy-shop.example/wap/website/product/detail?id=" + goodsId);
        // text是分享文本，所有平台都需要这个字段
        oks.setText("我在医药e家发现了一个不错的商品，赶快来看看吧。");
        // url在微信、微信朋友圈和微信收藏中使用
        oks.setUrl("http://www.pharmacy-shop.example/wap/website/product/detail?id=" + goodsId);
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("我是测试评论文本");
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl("http://www.pharmacy-shop.example/wap/website/product/detail?id=" + goodsId);
        // The image URL joins a fixed base with the sharePath taken from the intent.
        oks.setImageUrl("http://www.pharmacy-shop.example/" + sharePath);

        // 分享完后回调
        oks.setCallback(paListener);
        // 启动分享GUI
        oks.show(this);
    }

    // 处理分享结果
    @Override
    public boolean handleMessage(Message msg) {
        Log.e("=====", "handleMessage(Message msg)");
        switch (msg.what) {
            case MSG_LOGIN: {
                Log.e("======", "MSG_LOGIN");
                showToast("分享成功");
                // Points for sharing are requested only when a user id is known; the toast shows
                // either way.
                if (!usersId.equals("")) {
                    //调用分享接口，上传用户id
                    shareScore();
                }
            }
            break;

            case MSG_AUTH_CANCEL: {
                showToast("分享取消");
            }
            break;

            case MSG_AUTH_ERROR: {
                showToast("分享失败");
            }
            break;
        }
        // Returning false reports the message as not fully handled to the calling handler.
        return false;
    }

    //分享成功后调用的接口
    @SuppressWarnings({"rawtypes", "unchecked"})
    private <T> void shareScore() {
        // Sends only the user id to the points service; a "0" status is only logged and any other
        // status shows the server message.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("usersId", usersId);
        ApiClient.getCustomApiClient(String.class).customPostMethod("xtys/service/integrals/shareScore", params,
                new Callback<BaseData<T>>() {

                    @Override
                    public void success(BaseData<T> t, Response response) {
                        // Comparing from the literal side keeps a null status from throwing.
                        if (t != null && "0".equals(t.status)) {
                            Log.e("=====", "7.20分享接口成功");
                        } else if (t != null) {
                            showToast(t.msg);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                    }
                });
    }

    //获取商品详情数据
    @SuppressWarnings({"rawtypes", "unchecked"})
    private <T> void getGoodsDetails() {
        // Requests the product by id, barcode and user id with type "0"; the user id lets the
        // reply say whether this user has favourited it.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", goodsId);
        params.put("barcode", barcode);
        params.put("usersId", usersId);
        params.put("type", "0");
        ApiClient.getCustomApiClient(GoodsDetailsBean.class).customPostMethod("xtys/service/product/findInfo", params,
                new Callback<BaseData<T>>() {

                    @Override
                    public void success(BaseData baseData, Response response) {
                        // On status "0" the intent bean is replaced by the server's product, so
                        // later shares use the fresh name.
                        if (baseData != null && baseData.status.equals("0")) {
                            bean = baseData.data.product;
                            // The favourite icon follows the server's isCollect only when logged
                            // in; otherwise it is forced to the not-favourited state with iCollect
                            // 0.
                            if (Tools.getShareByKey(getApplicationContext(), "isLoding").equals("true")) {
                                if (bean.isCollect.equals("0")) {
                                    iv_right_operate2.setImageResource(R.mipmap.goods_uncollect);
                                    iCollect = 0;
                                } else {
                                    iv_right_operate2.setImageResource(R.mipmap.goods_collected);
                                    iCollect = 1;
                                }
                            } else {
                                iv_right_operate2.setImageResource(R.mipmap.goods_uncollect);
                                iCollect = 0;
                            }
                        } else {
                            // A null reply is ignored; an error reply carrying a message shows it
                            // and closes the screen.
                            if (baseData == null)
                                return;
                            if (baseData.msg != null) {
                                showToast(baseData.msg);
                                finish();
                            }
                        }
                        if (Tools.getShareByKey(getApplicationContext(), "isLoding").equals("true")) {
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Any request failure shows the no-network toast and leaves the icon and
                        // iCollect as they were.
                        showToast("当前无网络连接，请检查网络");
                    }
                });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so a login made in LodingInActivity takes effect on return, and
        // the details are fetched again so the favourite state matches that user.
        usersId = Tools.getShareByKey(getApplicationContext(), "UserId");

        if (Tools.getShareByKey(getApplicationContext(), "isLoding").equals("true")) {
            getGoodsDetails();

        }


    }
}
