/*
 * Shows health-information categories in three linked views: up to four subscribed first-level
 * categories as top text tabs, a scrolling row of second-level titles, and a ViewPager with one
 * page per title. init starts two requests. The subscription response fills the top tabs and sets
 * rankOneId. The second-level response feeds addData, which builds officeList and then runs
 * initTitle and initViewPager. A popup lets the user switch between subscribed and all categories,
 * check categories and save them. After a save, the isSave flag makes the next subscription reload
 * reset the selection. The static rankOneId and rankTwoId fields hold the current choice, and the
 * parallel title-view lists must be rebuilt before any page change reads them.
 */
package com.bm.xinteyao.fragment;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;
import com.bm.xinteyao.bean.HealthHasSubListBean;
import com.bm.xinteyao.bean.HealthListBean;
import com.bm.xinteyao.bean.HealthSecondaryBean;
import com.bm.xinteyao.bean.OfficesData;
import com.bm.xinteyao.bean.UserBean;
import com.bm.xinteyao.utils.DialogHelper;
import com.bm.xinteyao.utils.Tools;
import com.bm.xinteyao.views.WordWrapLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 健康
 */
public class HealthFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Id of the chosen first-level category; static, so it is readable without an instance. It is
     * set to the first subscribed category on load, or to whichever top tab or popup row is
     * clicked.
     */
    public static String rankOneId = "";// 一级科室id
    /**
     * Reset to the first second-level id on each first-level switch, and set to the clicked
     * title's id in processingClickIncident; clicking title 0 leaves it unchanged.
     */
    public static String rankTwoId = "";// 二级科室id
    /**
     * Together with currentText and currentTitle, holds the highlighted title;
     * processingClickIncident recolours these to unselected before swapping in the new ones, so
     * initTitle must set them before any title click.
     */
    private ImageView currentIamge;//当前显示的图片
    private TextView currentText;//当前显示的文字
    private LinearLayout currentTitle;//当前everylinearlayout
    private LinearLayout llTop;
    private HorizontalScrollView mHorizontalScrollView;
    private TabFragmentPagerAdapter mTabFragmentPagerAdapter;
    private LinearLayout mLinearLayoutTitleBtn;//标题栏按钮容器
    private ImageButton imageButtonShowPopDy;//标题动态布局按钮
    /**
     * Per-title step used for the scroll offset and the animation distance in
     * processingClickIncident.
     */
    private int indicatorWidth;
    /**
     * Last inflated popup row; overwritten on every loop iteration.
     */
    private View item;
    public DialogHelper mDialogHelper;
    private ViewPager mViewPage;    //ViewPage对象
    /**
     * Checkbox grid inside the popup; null until the popup is first opened, which is why
     * healthHasSubStair checks it before filling rows.
     */
    private WordWrapLayout mLayout;
    private PopupWindow pop;
    private Button popDis;
    /**
     * Set by the save button; the next successful subscription load consumes it, resets the
     * selection to the first category and rebuilds titles and pager.
     */
    private boolean isSave = false;
    private View topView;
    private TextView tvTop1, tvTop2, tvTop3, tvTop4;
    /**
     * Title entries for the scroll row: a leading "全部" entry, then one per second-level category,
     * so title index i > 0 maps to healthSecondaryBeanList index i - 1.
     */
    private List<OfficesData> officeList = new ArrayList<OfficesData>();
    private ArrayList<HealthListBean> healthAllList;
    /**
     * Subscribed first-level categories; entry k backs top tab k for k below 4.
     */
    private ArrayList<HealthHasSubListBean> healthList;
    private ArrayList<HealthSecondaryBean> healthSecondaryBeanList = new ArrayList<HealthSecondaryBean>();
    /**
     * With imageViewList and textViewList, a parallel list indexed by title position, rebuilt by
     * initTitle and read by onPageSelected.
     */
    private ArrayList<LinearLayout> llViewList;
    private ArrayList<ImageView> imageViewList;
    private ArrayList<TextView> textViewList;
    private String usersId;//用户id
    private int bigTextSize,normalTextSize;//大小字体
    /**
     * 0 while the popup shows subscribed categories, 1 while it shows all categories; subscription
     * responses rebuild popup rows only in mode 0, so they do not overwrite the checkbox grid of
     * mode 1.
     */
    private int popType = 0;
    private StringBuilder sb = new StringBuilder();

    @Override
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_health, container, false);
    }

    @Override
    protected void findViews(View view) {
        llTop = (LinearLayout) view.findViewById(R.id.health_title_top);
        llTop.setBackgroundColor(getResources().getColor(R.color.general_title_background));
        mHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.hsv_horizontalscrollview);
        mLinearLayoutTitleBtn = (LinearLayout) view.findViewById(R.id.ll_titleBtn);
        mViewPage = (ViewPager) view.findViewById(R.id.vp_viewpager);
        imageButtonShowPopDy = (ImageButton) view.findViewById(R.id.health_dy_pop);
        topView = view.findViewById(R.id.topView);
        tvTop1 = (TextView) view.findViewById(R.id.tv_top1);
        tvTop2 = (TextView) view.findViewById(R.id.tv_top2);
        tvTop3 = (TextView) view.findViewById(R.id.tv_top3);
        tvTop4 = (TextView) view.findViewById(R.id.tv_top4);
    }

    /**
     * Replaced in init by the stored user, whose id keys every request below.
     */
    UserBean userBean=new UserBean();
    @Override
    protected void init() {
        userBean = Tools.getUserBean(getActivity());
        usersId = userBean.id;
        // Text sizes come from string resources parsed as ints; a non-numeric resource throws
        // NumberFormatException here.
        bigTextSize=Integer.parseInt(getResources().getString(R.string.big_text_size));
        normalTextSize=Integer.parseInt(getResources().getString(R.string.normal_text_size));
        // The first top tab starts enlarged because rankOneId defaults to the first subscribed
        // category.
        tvTop1.setTextSize(bigTextSize);
        // On API 18 and below the status-bar spacer is hidden; on newer versions it is sized to
        // the status bar height and painted in the title colour.
        if (Tools.getAndroidSDKVersion() <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            topView.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
            layoutParams.height = Tools.getStatusbarHeigth(getActivity());
            topView.setLayoutParams(layoutParams);
            topView.setVisibility(View.VISIBLE);
            topView.setBackgroundColor(getResources().getColor(R.color.general_title_background));
        }
        // Both requests run independently; titles and pager are built only when the second-level
        // response or failure arrives, and until then firstSecondaryId returns "".
        healthHasSubStair(usersId);
        healthSecondary(usersId);

    }

    @Override
    protected void addListeners() {
        imageButtonShowPopDy.setOnClickListener(this);
    }

    /**
     * 当前 健康资讯分类个数一级
     */
    private <T> void healthHasSubStair(String usersId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("usersId", usersId);
        ApiClient.<HealthHasSubListBean>getCustomApiClient(HealthHasSubListBean.class).customPostMethod("xtys/service/usersinfotype/findByUsersId", params, new Callback<BaseData<T>>() {

            @Override
            public void success(final BaseData<T> baseData, Response response) {
                // Status "0" means success; any other status shows the server message as a toast
                // when present, and a network failure is ignored silently.
                if (baseData != null && baseData.status.equals("0")) {
                    healthList = new ArrayList<HealthHasSubListBean>();
                    healthList.addAll((List<HealthHasSubListBean>) baseData.data.list);
                    // Clear all four tabs first so no stale names remain from a longer earlier
                    // list, e.g. dropping from four subscriptions to two leaves tabs 3 and 4
                    // blank.
                    setTopNull();
                    // Shows the first min(size, 4) names; categories beyond the fourth can only be
                    // chosen from the popup.
                    if (healthList.size() == 1) {
                        tvTop1.setText(healthList.get(0).name);
                    } else if (healthList.size() == 2) {
                        tvTop1.setText(healthList.get(0).name);
                        tvTop2.setText(healthList.get(1).name);
                    } else if (healthList.size() == 3) {
                        tvTop1.setText(healthList.get(0).name);
                        tvTop2.setText(healthList.get(1).name);
                        tvTop3.setText(healthList.get(2).name);
                    } else if (healthList.size() > 3) {
                        tvTop1.setText(healthList.get(0).name);
                        tvTop2.setText(healthList.get(1).name);
                        tvTop3.setText(healthList.get(2).name);
                        tvTop4.setText(healthList.get(3).name);
                    }
                    // Only a non-empty list selects a category; checkRankOneId then attaches the
                    // tab listeners.
                    if (healthList.size() != 0) {
                        rankOneId = healthList.get(0).id;
                        checkRankOneId();
                    }
                    // Popup rows are rebuilt only when the popup exists and shows subscriptions.
                    // Clicking a row selects that category, resets rankTwoId, enlarges the
                    // matching top tab (only rows 0 to 3 have one), rebuilds titles and pager, and
                    // closes the popup.
                    if (mLayout != null && popType == 0) {
                        mLayout.removeAllViews();
                        for (int j = 0; j < healthList.size(); j++) {
                            item = LayoutInflater.from(getActivity()).inflate(R.layout.item_health_dy_view, null);
                            final CheckBox cbText = (CheckBox) item.findViewById(R.id.health_item_tv);
                            mLayout.removeView(item);
                            cbText.setText(healthList.get(j).name);
                            mLayout.addView(item);
                            // Captures the loop index for the row's click listener.
                            final int finalJ = j;
                            cbText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rankOneId = healthList.get(finalJ).id;
                                    rankTwoId = firstSecondaryId();
                                    setTextSizeNormal();
                                    if (finalJ == 0) {
                                        tvTop1.setTextSize(bigTextSize);
                                    } else if (finalJ == 1) {
                                        tvTop2.setTextSize(bigTextSize);
                                    } else if (finalJ == 2) {
                                        tvTop3.setTextSize(bigTextSize);
                                    } else if (finalJ == 3) {
                                        tvTop4.setTextSize(bigTextSize);
                                    }
                                    initTitle();
                                    initViewPager();
                                    if (pop != null) {
                                        pop.dismiss();
                                    }
                                }
                            });
                        }
                    }

                    // After a save, selection falls back to the first subscribed category, or to
                    // "" when none remain; tab 1 is enlarged in both cases.
                    if (isSave) {
                        isSave = false;
                        if (healthList.size() != 0) {
                            rankOneId = healthList.get(0).id;
                        } else {
                            rankOneId = "";
                        }
                        rankTwoId = firstSecondaryId();
                        setTextSizeNormal();
                        tvTop1.setTextSize(bigTextSize);
                        initTitle();
                        initViewPager();
                    }

                } else if (baseData != null && baseData.msg != null) {
                    showToast(baseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    public void setTopNull() {
        tvTop1.setText("");
        tvTop2.setText("");
        tvTop3.setText("");
        tvTop4.setText("");
    }

    public void setTextSizeNormal() {
        tvTop1.setTextSize(normalTextSize);
        tvTop2.setTextSize(normalTextSize);
        tvTop3.setTextSize(normalTextSize);
        tvTop4.setTextSize(normalTextSize);
    }

    /**
     * 二级分类的第一个ID，二级分类尚未加载或为空时为""
     */
    private String firstSecondaryId() {
        return healthSecondaryBeanList.isEmpty() ? "" : healthSecondaryBeanList.get(0).id;
    }

    /**
     * Each tab listener acts only when healthList has enough entries. For example, with two
     * subscriptions a click on tab 3 fails the size >= 3 check and does nothing. The listeners
     * read healthList at click time, so they follow the latest list.
     */
    public void checkRankOneId() {
        tvTop1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (healthList.size() >= 1) {
                    rankOneId = healthList.get(0).id;
                    rankTwoId = firstSecondaryId();
                    setTextSizeNormal();
                    tvTop1.setTextSize(bigTextSize);
                    initTitle();
                    initViewPager();
                }
            }
        });
        tvTop2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (healthList.size() >= 2) {
                    rankOneId = healthList.get(1).id;
                    rankTwoId = firstSecondaryId();
                    setTextSizeNormal();
                    tvTop2.setTextSize(bigTextSize);
                    initTitle();
                    initViewPager();
                }
            }
        });
        tvTop3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (healthList.size() >= 3) {
                    rankOneId = healthList.get(2).id;
                    rankTwoId = firstSecondaryId();
                    setTextSizeNormal();
                    tvTop3.setTextSize(bigTextSize);
                    initTitle();
                    initViewPager();
                }
            }
        });
        tvTop4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (healthList.size() >= 4) {
                    rankOneId = healthList.get(3).id;
                    rankTwoId = firstSecondaryId();
                    setTextSizeNormal();
                    tvTop4.setTextSize(bigTextSize);
                    initTitle();
                    initViewPager();
                }
            }
        });
    }

    /**
     * 全部资讯分类个数
     */
    private <T> void healthAllStair(String usersId, String type) {
        // The type value is passed through to the server; the popup always passes "0".
        HashMap<String, String> params = new HashMap<>();
        params.put("usersId", usersId);
        params.put("type", type);
        ApiClient.<HealthListBean>getCustomApiClient(HealthListBean.class).customPostMethod("xtys/service/informationtype/list", params, new Callback<BaseData<T>>() {

            @Override
            public void success(final BaseData<T> baseData, Response response) {
                if (baseData != null && baseData.status.equals("0")) {
                    healthAllList = new ArrayList<HealthListBean>();
                    healthAllList.addAll((List<HealthListBean>) baseData.data.list);
                    // Rows are rebuilt from scratch, and each checkbox starts checked when its
                    // category's isSubscibe is "1", so the grid shows the current subscriptions.
                    if (mLayout != null) {
                        mLayout.removeAllViews();
                    }
                    for (int j = 0; j < healthAllList.size(); j++) {
                        item = LayoutInflater.from(getActivity()).inflate(R.layout.item_health_dy_view, null);
                        final CheckBox cbText = (CheckBox) item.findViewById(R.id.health_item_tv);
                        mLayout.removeView(item);
                        cbText.setText(healthAllList.get(j).name);
                        if (healthAllList.get(j).isSubscibe.equals("1")) {
                            cbText.setChecked(true);
                        } else {
                            cbText.setChecked(false);
                        }
                        mLayout.addView(item);
                    }
                } else if (baseData != null && baseData.msg != null) {
                    showToast(baseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * 保存资讯分类个数
     */
    private <T> void healthSaveStair(String usersId) {
        // Relies on child j of mLayout being the row for healthAllList entry j, which holds
        // because healthAllStair added rows in list order. For example, rows 0 and 2 checked with
        // ids a and c give "a,c,", trailing comma included.
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < healthAllList.size(); j++) {
            CheckBox cb = (CheckBox) mLayout.getChildAt(j).findViewById(R.id.health_item_tv);
            if (cb.isChecked()) {
                sb.append(healthAllList.get(j).id + ",");
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("usersId", usersId);
        params.put("idList", "" + sb.toString());
        ApiClient.<String>getCustomApiClient(String.class).customPostMethod("xtys/service/usersinfotype/add", params, new Callback<BaseData<T>>() {

            @Override
            public void success(final BaseData<T> baseData, Response response) {
                // On success, subscriptions are reloaded; because isSave was set before this
                // request, that reload resets the selection.
                if (baseData != null && baseData.status.equals("0")) {
                    healthHasSubStair(usersId);
                } else if (baseData != null && baseData.msg != null) {
                    showToast(baseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showToast("当前无网络连接，请检查网络");
            }
        });
    }

    /**
     * 二级资讯分类
     */
    private <T> void healthSecondary(String usersId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("usersId", usersId);
        // Second-level categories are always requested with type "0".
        params.put("type", "0");
        ApiClient.<HealthSecondaryBean>getCustomApiClient(HealthSecondaryBean.class).customPostMethod("xtys/service/informationtype/listTwo", params, new Callback<BaseData<T>>() {
            @Override
            public void success(final BaseData<T> baseData, Response response) {
                if (baseData != null && baseData.status.equals("0")) {
                    // The list is replaced only on success; on failure the old list stays and
                    // addData still runs, so the row shows at least the "全部" title.
                    healthSecondaryBeanList = new ArrayList<HealthSecondaryBean>();
                    healthSecondaryBeanList.addAll((List<HealthSecondaryBean>) baseData.data.list);
                    addData();
                } else if (baseData != null && baseData.msg != null) {
                    showToast(baseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showToast("当前无网络连接，请检查网络");
                addData();
            }
        });
    }

    /**
     * 由二级分类生成标题数据，首项为"全部"
     */
    private <T> void addData() {
        int i;
        int count = healthSecondaryBeanList.size();
        // Example: second-level names A and B give the titles "全部", A and B, and so three pager
        // pages.
        officeList = new ArrayList<OfficesData>();
        OfficesData data1 = new OfficesData();
        data1.officeName = "全部";
        officeList.add(data1);
        for (i = 0; i < healthSecondaryBeanList.size(); i++) {
            OfficesData data = new OfficesData();
            data.officeName = healthSecondaryBeanList.get(i).name;
            officeList.add(data);
        }
        // initTitle must run before initViewPager, because the page listener indexes the lists
        // initTitle fills.
        initTitle();
        initViewPager();
    }

    /**
     * 布局
     */
    private void initTitle() {
        // Rebuilds all title views. Title 0 gets the selected colours and becomes current; every
        // other title gets the unselected ones.
        imageViewList = new ArrayList<ImageView>();
        textViewList = new ArrayList<TextView>();
        llViewList = new ArrayList<LinearLayout>();
        mLinearLayoutTitleBtn.removeAllViews();
        int i;
        for (i = 0; i < officeList.size(); i++) {
            LinearLayout view = (LinearLayout) View.inflate(getActivity(),
                    R.layout.item_top_layout, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView mTextViewName = (TextView) view.findViewById(R.id.tab_text);
            LinearLayout llTitle = (LinearLayout) view.findViewById(R.id.ll_title_linearlayout);
            mTextViewName.setText(officeList.get(i).officeName);
            ImageView mImagetitle = (ImageView) view.findViewById(R.id.tab_img);
            if (i == 0) {
                mTextViewName.setTextColor(Color.parseColor("#41CED3"));
                mImagetitle.setBackgroundColor(Color.parseColor("#41CED3"));
                llTitle.setBackgroundColor(Color.parseColor("#F8F8F8"));
                currentIamge = mImagetitle;
                currentText = mTextViewName;
                currentTitle = llTitle;
            } else {
                mTextViewName.setTextColor(Color.parseColor("#8C8C8C"));
                mImagetitle.setBackgroundColor(Color.parseColor("#ffffff"));
                llTitle.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            textViewList.add(mTextViewName);
            imageViewList.add(mImagetitle);
            llViewList.add(llTitle);
            mLinearLayoutTitleBtn.addView(view);
            LinearLayout.LayoutParams mLayoutParams = (android.widget.LinearLayout.LayoutParams) view.getLayoutParams();
            view.setLayoutParams(mLayoutParams);
            // Each listener keeps its own position and views, so clicks do not depend on the loop
            // variable.
            view.setOnClickListener(new Itemlinstener(i, mTextViewName, mImagetitle, llTitle));
        }
    }

    /**
     * 当点击颜色变化事件
     */
    private void processingClickIncident(int position, TextView mTextView, ImageView mImagetitle, LinearLayout llTitle) {
        // Returns early when the clicked title is already current. Position 0 keeps the previous
        // rankTwoId, because the all page receives no id.
        if (currentIamge != mImagetitle) {
            if (position != 0) {
                rankTwoId = healthSecondaryBeanList.get(position - 1).id;
            }
            mTextView.setTextColor(Color.parseColor("#41CED3"));
            currentText.setTextColor(Color.parseColor("#8C8C8C"));
            currentText = mTextView;
            mImagetitle.setBackgroundColor(Color.parseColor("#41CED3"));
            currentIamge.setBackgroundColor(Color.parseColor("#ffffff"));
            currentIamge = mImagetitle;
            llTitle.setBackgroundColor(Color.parseColor("#F8F8F8"));
            currentTitle.setBackgroundColor(Color.parseColor("#ffffff"));
            currentTitle = llTitle;
            TranslateAnimation animation = new TranslateAnimation(indicatorWidth * position, indicatorWidth * position, 0f, 0f);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(100l);
            animation.setFillAfter(true);
            // For position above 1 this scrolls to (position - 2) * indicatorWidth, e.g. width 100
            // and position 4 give 200. Otherwise the target is negative, and smoothScrollTo clamps
            // it to the start.
            mHorizontalScrollView.smoothScrollTo((position > 1 ? position * indicatorWidth : 0) - 2 * indicatorWidth, 0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.health_dy_pop:
                // Starts on the subscribed view and requests subscriptions; the response callback
                // runs later, after mLayout is assigned below, so its rows go into this popup.
                popType = 0;
                healthHasSubStair(usersId);
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_title_science, null);
                popDis = (Button) view.findViewById(R.id.dialog_back_ok);
                // A full-screen popup. Giving it a background drawable together with the
                // outside-touchable and focusable flags lets outside touches and the back key
                // dismiss it.
                pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                pop.setOutsideTouchable(true);
                pop.setFocusable(true);
                pop.setBackgroundDrawable(new BitmapDrawable());
                mLayout = (WordWrapLayout) view.findViewById(R.id.gv_dialog);
                final TextView tvText1 = (TextView) view.findViewById(R.id.tv_text1);
                final TextView tvText2 = (TextView) view.findViewById(R.id.tv_text2);
                final ImageView iv1 = (ImageView) view.findViewById(R.id.iv_img1);
                final ImageView iv2 = (ImageView) view.findViewById(R.id.iv_img2);
                final Button buttonBottom = (Button) view.findViewById(R.id.dialog_science_bottom_button);
                // Each button click builds a new popup and a new mLayout.
                pop.showAsDropDown(llTop);
                if (pop.isShowing()) {
                    // The arrow icon changes while the popup is open; the dismiss listener
                    // restores it.
                    imageButtonShowPopDy.setImageResource(R.mipmap.health_down);
                }
                tvText1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switches back to subscribed categories and hides the save button, which
                        // only applies to the all view.
                        popType = 0;
                        healthHasSubStair(usersId);
                        iv1.setVisibility(View.VISIBLE);
                        iv2.setVisibility(View.INVISIBLE);
                        buttonBottom.setVisibility(View.GONE);
                    }
                });
                tvText2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Loads all categories as checkboxes and shows the save button, whose
                        // handler needs healthAllList from this load.
                        popType = 1;
                        healthAllStair(usersId, "0");
                        iv2.setVisibility(View.VISIBLE);
                        iv1.setVisibility(View.INVISIBLE);
                        buttonBottom.setVisibility(View.VISIBLE);
                    }
                });
                popDis.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pop.dismiss();
                    }
                });
                buttonBottom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isSave must be set before the save request so the follow-up reload sees
                        // it; the toast and dismiss run at once, before the response arrives.
                        isSave = true;
                        healthSaveStair(usersId);
                        showToast("保存成功");
                        pop.dismiss();
                    }
                });
                if (pop != null) {
                    pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            imageButtonShowPopDy.setImageResource(R.mipmap.health_up);
                        }
                    });
                }
                break;
        }
    }

    /**
     * 标题项的点击事件
     */
    private final class Itemlinstener implements View.OnClickListener {
        private int position;
        private TextView mTextView;
        private ImageView mImageView;
        private LinearLayout llTitle;

        public Itemlinstener(int position, TextView mTextView, ImageView mImagetitle, LinearLayout llTitle) {
            this.position = position;
            this.mImageView = mImagetitle;
            this.mTextView = mTextView;
            this.llTitle = llTitle;
        }

        /**
         * Updates the highlight before moving the pager; the resulting onPageSelected calls
         * processingClickIncident again, which returns early because this title is now current.
         */
        @Override
        public void onClick(View v) {
            processingClickIncident(position, mTextView, mImageView, llTitle);
            mViewPage.setCurrentItem(position);
        }
    }

    /**
     * 给ViewPage赋值
     */
    private void initViewPager() {
        // A new adapter is made on every rebuild, so pages reflect the current officeList and
        // secondary list.
        mTabFragmentPagerAdapter = new TabFragmentPagerAdapter(getActivity().getSupportFragmentManager());
        mViewPage.setAdapter(mTabFragmentPagerAdapter);
        // Keeps the title highlight in sync with swipes; indexing by position requires the three
        // view lists to match officeList in length.
        mViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                processingClickIncident(position, textViewList.get(position), imageViewList.get(position), llViewList.get(position));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

        public TabFragmentPagerAdapter(FragmentManager mFragmentManager) {
            super(mFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment mFragement;
            // Page 0 is the all page and gets no arguments; page p > 0 gets the id at secondary
            // index p - 1, e.g. page 2 uses index 1.
            if (position == 0) {
                mFragement = new HealthAllFragment();
            } else {
                mFragement = new HealthInformationFragment();
                Bundle bundle = new Bundle();
                bundle.putString("rankTwoId", healthSecondaryBeanList.get(position - 1).id);
                mFragement.setArguments(bundle);
            }
            return mFragement;
        }

        @Override
        public int getCount() {
            // The page count equals the title count, which is at least 1 once addData has run,
            // because of the "全部" entry.
            return officeList.size();
        }
    }
}
