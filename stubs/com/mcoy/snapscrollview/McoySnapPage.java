// Stand-in for McoySnapScrollView's page: a root view that can tell when its content is scrolled to the top or bottom.
package com.mcoy.snapscrollview;

import android.view.View;

public interface McoySnapPage {
    View getRootView();

    boolean isAtTop();

    boolean isAtBottom();
}
