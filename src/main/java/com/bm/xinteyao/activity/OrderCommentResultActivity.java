/*
 * Shows the result screen after an order review. It underlines the two text links and reads a
 * "coupon" flag from the launching intent to decide whether the coupon-centre prompt and its link
 * are visible. Taps are routed to the points-detail screen, the coupon screen or the main screen.
 * The two link targets finish only this screen, while the main-screen button starts MainActivity
 * and then hands closing over to AppManager's finishAllActivity.
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.xinteyao.AppManager;
import com.bm.xinteyao.R;

/**
 * Description : 评价结果页面
 */
public class OrderCommentResultActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivResultImgType;                // 结果类型图标
    private TextView tvResultType;                    // 结果类型文字
    private TextView tvJfDetail;                      // 积分明细
    private TextView tvLingjuan;                      // 领券中心
    private TextView tvBtLingjuan;                    // 跳转到领券中心
    private Button btGoShoping;                       // 跳转到超市页面
    private int pageType;

    @Override
    public int inflateContentView() {
        return R.layout.activity_order_comment_result;
    }

    @Override
    public void findViews() {
        // These lookups must run before init and addListeners, which use every one of these view
        // fields without null checks.
        ivResultImgType = (ImageView) findViewById(R.id.order_comment_result_img);
        tvResultType = (TextView) findViewById(R.id.order_comment_result_tv_fs);
        tvJfDetail = (TextView) findViewById(R.id.order_comment_result_detale);
        tvLingjuan = (TextView) findViewById(R.id.lingjunazhongxin_tv);
        tvBtLingjuan = (TextView) findViewById(R.id.lingjunazhongxin_tiaozhuan);
        btGoShoping = (Button) findViewById(R.id.order_comment_result_go_on);
    }

    @Override
    public void init() {
        setTitleText("评价结果");
        tvJfDetail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvBtLingjuan.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        Bundle bundle = getIntent().getExtras();
        // Only the strings "0" and "1" are handled: "0" hides both coupon views and "1" shows
        // them. Any other value leaves them as the layout defines them. The extras bundle and its
        // "coupon" string must be present, because both are dereferenced here.
        if (bundle.getString("coupon").equals("0")) {
            tvLingjuan.setVisibility(View.INVISIBLE);
            tvBtLingjuan.setVisibility(View.INVISIBLE);
        } else if (bundle.getString("coupon").equals("1")) {
            tvLingjuan.setVisibility(View.VISIBLE);
            tvBtLingjuan.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void addListeners() {
        tvJfDetail.setOnClickListener(this);
        btGoShoping.setOnClickListener(this);
        tvBtLingjuan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // 积分明细跳转
            case R.id.order_comment_result_detale:
                // Both link targets finish this screen after starting the next one, so pressing
                // back there skips the result page.
                startActivity(new Intent(OrderCommentResultActivity.this, MyIntegralActivity.class));
                finish();
                break;

            // 跳转领券中心
            case R.id.lingjunazhongxin_tiaozhuan:
                startActivity(new Intent(OrderCommentResultActivity.this, GetCouponActivity.class));
                finish();
                break;

            // 跳转超市页面
            case R.id.order_comment_result_go_on:
                startActivity(new Intent(OrderCommentResultActivity.this, MainActivity.class));
                // Unlike the other two branches, this one does not call finish() itself and leaves
                // closing screens to AppManager's finishAllActivity.
                AppManager.getAppManager().finishAllActivity();
                break;
        }
    }
}
