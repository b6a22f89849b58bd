/*
 * Shows a list of images full screen in a dialog, one image per page of a ViewPager, with a
 * "current/total" label. The constructor inflates the layout and finds the pager and the label.
 * showViewPagerDialog then attaches the adapter, jumps to the start page, sets the label and shows
 * the dialog. The inner adapter builds one ImageView per page on demand, loads the bean's path
 * into it, and dismisses the whole dialog when the image is tapped.
 */
package com.bm.xinteyao.views;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.bean.ImageBean;
import com.bm.xinteyao.picasso.PicassoFactory;

import java.util.List;

/**
 * 全屏查看图片，可左右滑动，点击图片关闭
 */
public class ViewPagerDialog extends Dialog {
    private List<ImageBean> list;
    private int startIndex;
    private ViewPager vp_image;
    private TextView tv_index;

    public ViewPagerDialog(Context context, List<ImageBean> list, int startIndex) {
        // The fullscreen black theme without a title bar makes the dialog cover the whole screen.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.list = list;
        this.startIndex = startIndex;
        setContentView(R.layout.dialog_view_pager);
        vp_image = (ViewPager) findViewById(R.id.vp_image);
        tv_index = (TextView) findViewById(R.id.tv_index);
    }

    public void showViewPagerDialog() {
        vp_image.setAdapter(new ImagePagerAdapter());
        vp_image.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions start at zero, so the label adds one: the third of five pages shows
                // 3/5.
                tv_index.setText((position + 1) + "/" + list.size());
            }
        });
        vp_image.setCurrentItem(startIndex);
        // When startIndex is 0 the pager is already on that page and no selection event fires, so
        // the label is also set directly here.
        tv_index.setText((startIndex + 1) + "/" + list.size());
        show();
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page's key, so comparing
            // identities is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(getContext());
            PicassoFactory.createPicasso(getContext())
                    .load("http://www.shop.example/" + list.get(position).path)
                    .placeholder(R.mipmap.default_icon)
                    .into(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // The adapter has to add the view to the container itself, and destroyItem removes
            // that same object when the pager drops the page.
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
