/*
 * Shows a pull-to-refresh list of seven fixed article rows, each opening HealthArticleActivity.
 * When the "addData" argument is "0", it also adds a header holding a swipeable banner of ad
 * images with a row of indicator dots. The banner advances on its own: onStart starts a
 * single-thread scheduler whose task moves currentItem forward every three seconds and sends a
 * message to imgHandler, which turns the pager on the thread that owns the handler. onStop shuts
 * the scheduler down. Pulling either way only shows a toast and then ends the refresh indicator.
 */
package com.bm.xinteyao.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.activity.GoodsDetailsActivity;
import com.bm.xinteyao.activity.HealthArticleActivity;
import com.bm.xinteyao.adapter.AdPagerAdapter;
import com.bm.xinteyao.bean.AdvertBean;
import com.bm.xinteyao.picasso.PicassoFactory;
import com.bm.xinteyao.views.verticalviewpager.PagerAdapter;
import com.bm.xinteyao.views.verticalviewpager.VerticalViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implements both pull directions so the list can register this fragment itself as its refresh
 * listener in addListeners.
 */
public class HealthPageFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView ListViewHealthArticle;

    /**
     * Index of the banner page to show next: the scheduler thread writes it and imgHandler reads
     * it.
     */
    private int currentItem = 0;
    private ViewPager vp_event_pager;
    private LinearLayout ll_point;
    private List<ImageView> imageViews;
    /**
     * A new executor is created in every onStart because the one shut down in onStop cannot be
     * scheduled again.
     */
    private ScheduledExecutorService scheduledExecutorService;

    @Override
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_health_page, null);
    }

    @Override
    protected void findViews(View view) {
        ListViewHealthArticle = (PullToRefreshListView) view.findViewById(R.id.my_health_article_list);
    }

    @Override
    protected void init() {
        // The header is built only when the caller passed "addData" equal to "0"; getArguments
        // must be non-null and hold that key or this line throws.
        if (getArguments().getString("addData").equals("0")) {
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Inflating against the list without attaching gives the header proper layout params;
            // addHeaderView below does the actual attaching.
            View headView_favorite = getActivity().getLayoutInflater().inflate(R.layout.view_head_health_page_fragment, ListViewHealthArticle, false);
            headView_favorite.setLayoutParams(layoutParams);
            // The header goes onto the inner ListView before setAdapter at the end of init, an
            // order that older platform versions require.
            ListView lv = ListViewHealthArticle.getRefreshableView();
            lv.addHeaderView(headView_favorite);

            vp_event_pager = (ViewPager) headView_favorite.findViewById(R.id.health_vp_event_pager_head_view);
            ll_point = (LinearLayout) headView_favorite.findViewById(R.id.ll_point_head_view);

            imageViews = new ArrayList<>();
            initTopViewPager(getImages());
        }
        // BOTH enables pull-down and pull-up, which route to onPullDownToRefresh and
        // onPullUpToRefresh.
        ListViewHealthArticle.setMode(PullToRefreshBase.Mode.BOTH);
        ListViewHealthArticle.setAdapter(adapterFavoriteArticle);
    }

    @Override
    protected void addListeners() {
        ListViewHealthArticle.setOnRefreshListener(this);
    }

    /**
     * Every one of the 7 rows inflates the same layout with no data bound; getItem and getItemId
     * return fixed values.
     */
    BaseAdapter adapterFavoriteArticle = new BaseAdapter() {
        @Override
        public int getCount() {
            return 7;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_my_favorite_article, null);
            }
            // The listener is set on every call, so recycled rows that skip inflation still open
            // the article screen.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), HealthArticleActivity.class));
                }
            });
            return convertView;
        }
    };


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        showToast("刷新了----");
        // Nothing is reloaded; the posted runnable only ends the refresh indicator.
        handler.post(runnable);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        showToast("加载更多了");
        handler.post(runnable);
    }

    private Handler handler = new Handler();

    /**
     * Shared by both pull directions through the same handler.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            ListViewHealthArticle.onRefreshComplete();
        }
    };


    /**
     * description：初始化方法
     */
    private void initTopViewPager(List<AdvertBean> imageBean) {
        // Existing dots are removed first so a repeated call does not stack a second set.
        ll_point.removeAllViews();
        for (int i = 0; i < imageBean.size(); i++) {
            ImageView image = new ImageView(getActivity());
            // Each image loads asynchronously and shows the default icon until it arrives.
            PicassoFactory.createPicasso(getActivity())
                    .load(imageBean.get(i).path)
                    .placeholder(R.mipmap.default_icon)
                    .into(image);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            imageViews.add(image);
            // A final copy per iteration lets each image open GoodsDetailsActivity with its own
            // product id as the "id" extra.
            final String productId = imageBean.get(i).productId;
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent().setClass(getActivity(), GoodsDetailsActivity.class).putExtra("id", productId));
                }
            });
        }

        vp_event_pager.setAdapter(new AdPagerAdapter(getActivity(), imageViews, null, "3"));

        // Adds one dot per image, sized 20 by 20 with margins of 5 on each side; the dot drawable
        // changes with the view's selected state.
        for (int i = 0; i < imageBean.size(); i++) {
            View point = new View(getActivity());
            point.setBackgroundResource(R.drawable.pager_select_line);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(20, 20);
            param.leftMargin = 5;
            param.rightMargin = 5;
            point.setLayoutParams(param);
            ll_point.addView(point);
        }
        // Marks the first dot to match page 0; this needs at least one image, because
        // getChildAt(0) is null on an empty row.
        ll_point.getChildAt(0).setSelected(true);
        vp_event_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Selects only the dot whose index equals the new page, e.g. page 2 of three gives
                // dots off, off, on; this relies on one dot per adapter page.
                for (int i = 0; i < vp_event_pager.getAdapter().getCount(); i++) {
                    ll_point.getChildAt(i).setSelected(i == arg0);
                }
            }
        });
    }

    /**
     * description：设置任务
     */
    @Override
    public void onStart() {
        /** 实例化 */
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        /**
         * 此处可设置轮播时间
         */
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 3, 3, TimeUnit.SECONDS);
        // The task above first runs three seconds after start, then every three seconds on the
        // executor's own thread rather than the UI thread.
        super.onStart();
    }

    /**
     * 停止当前fragment时先关闭定时器
     */
    @Override
    public void onStop() {
        // shutdown stops further periodic runs of ScrollTask.
        scheduledExecutorService.shutdown();
        super.onStop();
    }

    /**
     * description：定时任务
     */
    private class ScrollTask implements Runnable {
        /**
         * description：定时方法
         */
        public void run() {
            // Locks on the pager object, which this task alone synchronizes on.
            synchronized (vp_event_pager) {
                System.out.println("currentItem: " + currentItem);
                // Wraps to the first page, so with three images it cycles 0, 1, 2, 0.
                currentItem = (currentItem + 1) % imageViews.size();
                // The page change is handed to imgHandler because this runs off the thread that
                // owns the views.
                imgHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Built at field initialization, so it uses the looper of the thread that constructs the
     * fragment.
     */
    private Handler imgHandler = new Handler() {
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
     * Pager adapter for VerticalViewPager in which each TextView is both the page and the key
     * object returned for it.
     */
    public class MyPagerAdapter extends PagerAdapter {
        List<TextView> views;
        // 上下文对象
        private Context context;

        public MyPagerAdapter(Context context, List<TextView> views) {
            this.context = context;
            this.views = views;
        }

        /**
         * The container must be a VerticalViewPager; the view at that position is removed from it.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((VerticalViewPager) arg0).removeView(views.get(arg1));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * Returns the added view itself, which is why isViewFromObject can compare by identity.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((VerticalViewPager) arg0).addView(views.get(arg1));
            return views.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View view, Object arg1) {
            return view == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * No page state is saved, and restoreState ignores whatever it receives.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }

    /**
     * Hard-coded banner source of three entries, each supplying the productId and path read by
     * initTopViewPager.
     */
    private List<AdvertBean> getImages() {
        List<AdvertBean> advertBeans = new ArrayList<>();

        AdvertBean advertBean1 = new AdvertBean("1", "图一", "http://img5.jxdyf.com/special/5tyn/Qw8/SrNN/sIhRwBzH_L.jpg");
        advertBeans.add(advertBean1);

        AdvertBean advertBean2 = new AdvertBean("2", "图二", "http://img5.jxdyf.com/special/CWde/0IO/flfw/7Nz7D1qX_L.jpg");
        advertBeans.add(advertBean2);

        AdvertBean advertBean3 = new AdvertBean("3", "图二", "http://img5.jxdyf.com/special/wH34/hUJ/YqnG/hBYAhzGS_L.jpg");
        advertBeans.add(advertBean3);
        return advertBeans;
    }

}
