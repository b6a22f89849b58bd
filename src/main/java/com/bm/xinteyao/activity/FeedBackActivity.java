/*
 * Sends the user's feedback text, together with the stored user id, to the feedback/add endpoint.
 * A submit click first rejects an empty field. On status "0" the screen shows thanks and closes;
 * on any other status it toasts the server's message; on network failure it toasts a no-connection
 * message.
 */
package com.bm.xinteyao.activity;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bm.xinteyao.R;
import com.bm.xinteyao.api.ApiClient;
import com.bm.xinteyao.bean.BaseData;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*意见反馈*/
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private Button btFeedBackOk;
    private EditText etFeedBackContent;

    @Override
    public int inflateContentView() {
        return R.layout.activity_feed_back;
    }

    @Override
    public void findViews() {
        btFeedBackOk = (Button) findViewById(R.id.feed_back_over);
        etFeedBackContent= (EditText) findViewById(R.id.feed_back_content);
    }

    @Override
    public void init() {
        setTitleText("反馈意见");
    }

    @Override
    public void addListeners() {
        btFeedBackOk.setOnClickListener(this);
        etFeedBackContent.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.feed_back_over:
                // Only an exactly empty string is rejected; the text is not trimmed, so
                // whitespace-only input is sent.
                if (!etFeedBackContent.getText().toString().equals("")){
                    feedBackUrl(etFeedBackContent.getText().toString());
                }else {
                    showToast("您提交的反馈不能为空！");
                }
                break;
            default:break;
        }
    }
    /*提交反馈意见*/
    private <T> void feedBackUrl(String content){
        SharedPreferences sp = getSharedPreferences("user_info", 0);
        // The user id is read at submit time and is "" if none is stored.
        String userID = sp.getString("UserId", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("usersId",userID);
        params.put("content", content);
        ApiClient.getCustomApiClient(BaseData.class).customPostMethod("xtys/service/feedback/add", params, new Callback<BaseData<T>>() {
            @Override
            public void success(BaseData<T> tBaseData, Response response) {
                // Comparing from the literal "0" keeps a null status from throwing.
                if (tBaseData != null && "0".equals(tBaseData.status)){
                    showToast("您提交的反馈已经收到，感谢您宝贵的意见，我们将会尽快处理");
                    // Closing after success stops the same text from being submitted again.
                    finish();
                }else if (tBaseData != null) {
                    showToast(tBaseData.msg);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showToast("当前无网络连接，请检查网络");
            }
        });
    }
}
