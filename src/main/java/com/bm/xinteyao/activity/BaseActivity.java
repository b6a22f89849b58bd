/*
 * Builds every screen as a vertical LinearLayout with the shared title bar above the subclass's
 * layout, then calls the subclass hooks. onCreate inflates both parts, wires the title bar
 * controls and back button, registers the activity with AppManager and then calls findViews, init
 * and addListeners in that order. The title setters turn on the bar and the parts they use.
 * onDestroy stops any progress dialog and unregisters the activity.
 */
package com.bm.xinteyao.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.xinteyao.AppManager;
import com.bm.xinteyao.R;
import com.bm.xinteyao.utils.DialogHelper;

/**
 * Activity基类：标题栏（默认隐藏）在内容上方，子类提供布局并依次初始化控件、数据、监听
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Created before the subclass hooks run, so findViews, init and addListeners can all use it.
     */
    public DialogHelper mDialogHelper;
    public CustomTitleBar customTitleBar;

    /**
     * 标题栏上的控件
     */
    public static class CustomTitleBar {
        public View mRootView;
        public ImageView mIvBack;
        public TextView mTvTitle;
        public EditText mEtKeySearch;
        public ImageView mIvRightOperate;
        public ImageView mIvRightOperate2;
        public TextView mTvRightOperate;
    }

    public abstract int inflateContentView();

    public abstract void findViews();

    public abstract void init();

    public abstract void addListeners();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before the content view is set, which is why it comes ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Inflated with attachToRoot false and added by hand so it is the first child and sits
        // above the content.
        View titleBar = getLayoutInflater().inflate(R.layout.layout_title_bar, root, false);
        root.addView(titleBar);
        // Attached directly to root, so the subclass layout follows the title bar in the vertical
        // layout.
        getLayoutInflater().inflate(inflateContentView(), root, true);
        setContentView(root);

        customTitleBar = new CustomTitleBar();
        customTitleBar.mRootView = titleBar;
        customTitleBar.mIvBack = (ImageView) titleBar.findViewById(R.id.iv_back);
        customTitleBar.mTvTitle = (TextView) titleBar.findViewById(R.id.tv_title);
        customTitleBar.mEtKeySearch = (EditText) titleBar.findViewById(R.id.et_key_search);
        customTitleBar.mIvRightOperate = (ImageView) titleBar.findViewById(R.id.iv_right_operate);
        customTitleBar.mIvRightOperate2 = (ImageView) titleBar.findViewById(R.id.iv_right_operate2);
        customTitleBar.mTvRightOperate = (TextView) titleBar.findViewById(R.id.tv_right_operate);
        customTitleBar.mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mDialogHelper = new DialogHelper(this);
        // Registration happens before the hooks so that a hook which finishes activities through
        // AppManager also sees this one.
        AppManager.getAppManager().addActivity(this);
        // Views are found first so init and addListeners can use them; changing this order would
        // leave them null.
        findViews();
        init();
        addListeners();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a progress dialog that a pending request may still be showing before the
        // window goes away.
        mDialogHelper.stopProgressDialog();
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示标题栏并设置标题
     */
    public void setTitleText(String title) {
        // Each title setter makes the bar visible, since showing the bar is left to these calls.
        customTitleBar.mRootView.setVisibility(View.VISIBLE);
        customTitleBar.mTvTitle.setText(title);
    }

    /**
     * 标题栏使用主题色
     */
    public void setTitleColor() {
        customTitleBar.mRootView.setVisibility(View.VISIBLE);
        customTitleBar.mRootView.setBackgroundColor(getResources().getColor(R.color.general_title_background));
    }

    /**
     * 标题位置显示搜索框，右侧显示搜索图标
     */
    public void setCenterSearch(int iconRes) {
        customTitleBar.mRootView.setVisibility(View.VISIBLE);
        // The search box takes the title's place, and the given icon goes to the right side.
        customTitleBar.mTvTitle.setVisibility(View.GONE);
        customTitleBar.mEtKeySearch.setVisibility(View.VISIBLE);
        setRightOperateIcon(iconRes);
    }

    public void setRightOperateIcon(int resId) {
        customTitleBar.mRootView.setVisibility(View.VISIBLE);
        customTitleBar.mIvRightOperate.setVisibility(View.VISIBLE);
        customTitleBar.mIvRightOperate.setImageResource(resId);
        // Also shows the caption under the icon, so every icon passed here needs a matching
        // caption string.
        showIconWord(R.id.tv_right_operate_word, resId);
    }

    public void setRightOperateIcon2(int resId) {
        customTitleBar.mRootView.setVisibility(View.VISIBLE);
        customTitleBar.mIvRightOperate2.setVisibility(View.VISIBLE);
        customTitleBar.mIvRightOperate2.setImageResource(resId);
        showIconWord(R.id.tv_right_operate2_word, resId);
    }

    /**
     * 图标下方显示它的文字：字符串 word_图标名
     */
    private void showIconWord(int wordViewId, int iconRes) {
        TextView word = (TextView) customTitleBar.mRootView.findViewById(wordViewId);
        // The caption's resource name is built from the icon's entry name: for an icon named
        // icon_default it looks up the string word_icon_default in this package.
        word.setText(getResources().getIdentifier("word_" + getResources().getResourceEntryName(iconRes), "string", getPackageName()));
        word.setVisibility(View.VISIBLE);
    }

    public void setRightOperateText(String text) {
        customTitleBar.mRootView.setVisibility(View.VISIBLE);
        customTitleBar.mTvRightOperate.setVisibility(View.VISIBLE);
        customTitleBar.mTvRightOperate.setText(text);
    }
}
