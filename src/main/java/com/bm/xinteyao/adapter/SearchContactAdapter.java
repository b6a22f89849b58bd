/*
 * Shows search results with exactly the same contact row and binding as the new-contact list.
 */
package com.bm.xinteyao.adapter;

import android.content.Context;

import com.bm.xinteyao.bean.Hero;

import java.util.ArrayList;

/**
 * 搜索联系人结果
 */
public class SearchContactAdapter extends NewContactAdapter {

    public SearchContactAdapter(Context context, ArrayList<Hero> heros) {
        super(context, heros);
    }
}
