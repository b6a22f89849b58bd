// Stand-in for McoySnapScrollView's page: a root view that tells, from the first scrolling view it shows, when its content is at the top or bottom.
package com.mcoy.snapscrollview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

public abstract class McoySnapPage {
    private final View rootView;

    McoySnapPage(Context context, View rootView) {
        this.rootView = rootView;
    }

    View getRootView() {
        return rootView;
    }

    boolean isAtTop() {
        return !scroller().canScrollVertically(-1);
    }

    boolean isAtBottom() {
        return !scroller().canScrollVertically(1);
    }

    private View scroller() {
        View found = find(rootView);
        return found != null ? found : rootView;
    }

    private static View find(View view) {
        if (view instanceof ScrollView || view instanceof AbsListView || view instanceof WebView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = group.getChildAt(i).getVisibility() == View.VISIBLE ? find(group.getChildAt(i)) : null;
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
