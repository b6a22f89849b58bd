/*
 * Adds a check box to each contact row and records per position whether it is checked, so callers
 * read the selection from isCheckMap.
 */
package com.bm.xinteyao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bm.xinteyao.R;
import com.bm.xinteyao.bean.Hero;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择联系人（可多选）
 */
public class SelectContactAdapter extends NewContactAdapter {

    /** 每个位置是否选中 */
    public Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

    public SelectContactAdapter(Context context, ArrayList<Hero> heros) {
        super(context, heros, R.layout.item_select_contact);
        // Every index of the starting list begins unchecked; rows added to the list later have no
        // entry.
        for (int i = 0; i < heros.size(); i++) {
            isCheckMap.put(i, false);
        }
    }

    @Override
    protected void bindView(View view, Hero hero, final int position) {
        super.bindView(view, hero, position);
        CheckBox cbCheckBox = (CheckBox) view.findViewById(R.id.cbCheckBox);
        // Detaching the listener first keeps setChecked on a recycled view from firing the
        // previous row's listener and overwriting that row's entry.
        cbCheckBox.setOnCheckedChangeListener(null);
        cbCheckBox.setChecked(isCheckMap.get(position));
        cbCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheckMap.put(position, isChecked);
            }
        });
    }
}
