/*
 * Shows the payment result: the order number and amount read from OrderPayActivity's static
 * orderNum and realpay. One button opens MyOrderActivity, the other opens MainActivity, and either
 * one closes this screen.
 */
package com.bm.xinteyao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bm.xinteyao.R;

/**
 * 确认成功
 *
 */
public class ConfirmSuccessActivity extends BaseActivity {

    private Button btnConfirm, goshop;
    private TextView tv_biaohao, tv_jiage;

    @Override
    public int inflateContentView() {

        return R.layout.activity_confirm_success;
    }

    @Override
    public void findViews() {
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        goshop = (Button) findViewById(R.id.goshop);
        tv_biaohao = (TextView) findViewById(R.id.tv_biaohao);
        tv_jiage = (TextView) findViewById(R.id.tv_jiage);
    }

    @Override
    public void init() {
        setTitleText("付款结果");
        // Reads the static fields once at init, so they must be set before this screen starts.
        tv_biaohao.setText("订单编号：" + OrderPayActivity.orderNum);
        tv_jiage.setText("￥" + OrderPayActivity.realpay);
    }

    @Override
    public void addListeners() {
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent inatent = new Intent(ConfirmSuccessActivity.this, MyOrderActivity.class);
                Bundle bundle = new Bundle();
                // itemId "0" is the value MyOrderActivity receives from this screen.
                bundle.putString("itemId", "0");
                inatent.putExtras(bundle);
                startActivity(inatent);
                // Finishing here keeps Back from returning to the result page.
                finish();

            }
        });
        goshop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivity(new Intent().setClass(ConfirmSuccessActivity.this, MainActivity.class));
                finish();

            }
        });
    }
}
