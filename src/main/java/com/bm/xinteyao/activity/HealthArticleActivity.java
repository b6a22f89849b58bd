/*
 * Shows an article screen with three interactive parts: the title-bar icon, the share button and
 * an inline image. Tapping the title-bar icon flips a local favourite flag, swaps the icon and
 * shows a toast; no request is sent. Tapping the share button opens the shared share popup
 * anchored on that icon. Tapping the image starts ImageViewActivity with the image's screen
 * position and size. init and addListeners use the views that findViews looks up, so findViews has
 * to run before them.
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bm.xinteyao.R;
import com.bm.xinteyao.utils.FastDialogUtils;

/**
 * 功能描述： 文章详情
 */

public class HealthArticleActivity extends BaseActivity implements View.OnClickListener{

    private Button buttonArticleShare;
    private ImageView imageViewShare;
    private ImageView myImageViewText;

    /**
     * Favourite state: 0 means not favourited and 1 means favourited. onClick only ever writes 0
     * or 1, so a toggle always happens.
     */
    private int type = 0;

    @Override
    public int inflateContentView() {
        return R.layout.activity_health_artivle;
    }

    @Override
    public void findViews() {
        buttonArticleShare = (Button) findViewById(R.id.artivle_share_button);
        imageViewShare = (ImageView) findViewById(R.id.iv_right_operate);
        myImageViewText = (ImageView) findViewById(R.id.my_image_text);
    }

    @Override
    public void init() {
        setTitleText("文章详情");
        setRightOperateIcon(R.mipmap.article_share_no);

        // The listener is set in init rather than addListeners, so it also depends on findViews
        // having run first.
        myImageViewText.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   Intent intent = new Intent(HealthArticleActivity.this, ImageViewActivity.class);

                                                   // getLocationOnScreen fills index 0 with x and index
                                                   // 1 with y for the view's top-left corner, in screen
                                                   // pixels.
                                                   int[] location = new int[2];
                                                   //左右,上下
                                                   myImageViewText.getLocationOnScreen(location);

                                                   intent.putExtra("locationX", location[0]);      //获得当前用户点击的图片的x座标
                                                   intent.putExtra("locationY", location[1]);      //获得当前用户点击的图片的y座标
                                                   intent.putExtra("width", myImageViewText.getWidth());	//获得图片的宽度
                                                   intent.putExtra("height", myImageViewText.getHeight());
                                                   // The pending transition is cleared right after
                                                   // starting, so the new screen appears without the
                                                   // system animation.
                                                   startActivity(intent);
                                                   //关闭切换动画
                                                   overridePendingTransition(0, 0);
                                               }
                                           }

        );

    }

    @Override
    public void addListeners() {
        imageViewShare.setOnClickListener(this);
        buttonArticleShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // These are two separate checks rather than else-if; the ids differ, so at most one branch
        // runs per click.
        if(id == R.id.artivle_share_button){
            shareClick();
        }

        if(id == R.id.iv_right_operate){

            //1 点击变‘取消收藏’，0 点击变成‘收藏成功’
            if (type == 0){
                // Going from 0 to 1 shows the filled icon, and going from 1 to 0 restores the icon
                // that init sets.
                type = 1;
                setRightOperateIcon(R.mipmap.article_share_ok);
                showToast("收藏成功");
            }else if (type == 1){
                type = 0;
                setRightOperateIcon(R.mipmap.article_share_no);
                showToast("取消收藏成功");
            }
        }
    }



    private void shareClick() {

        // The popup anchors on the title bar's right icon and takes four click listeners; only the
        // first one does anything, showing a toast.
        FastDialogUtils.getInstance().initSharePopupWindow(HealthArticleActivity.this, customTitleBar.mIvRightOperate, new View.OnClickListener() {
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
}
