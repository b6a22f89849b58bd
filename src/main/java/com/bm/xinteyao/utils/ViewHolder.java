/*
 * Caches child views by id in a SparseArray stored as the item view's tag, so a recycled list item
 * skips repeated findViewById calls. The item view's tag therefore must not be used for anything
 * else.
 */
package com.bm.xinteyao.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 适配器中复用条目子控件
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        // The caller picks T; a wrong type shows up as a ClassCastException at the call site.
        return (T) childView;
    }
}
