/*
 * Gives fragments a fixed setup order. onCreateView inflates the layout, then runs findViews, init
 * and addListeners in that order, so init can use the found views and listeners are set after data
 * setup. showToast does nothing once the fragment has no activity.
 */
package com.bm.xinteyao.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Fragment基类：子类提供布局并依次初始化控件、数据、监听
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateContentView(inflater, container);
        findViews(view);
        init();
        addListeners();
        return view;
    }

    protected abstract View inflateContentView(LayoutInflater inflater, ViewGroup container);

    protected abstract void findViews(View view);

    protected abstract void init();

    protected abstract void addListeners();

    public void showToast(String msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
