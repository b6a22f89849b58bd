// Stand-in for McoySnapScrollView's bottom page (the product's pictures and text).
package com.mcoy.snapscrollview;

import android.content.Context;
import android.view.View;

public class McoyProductContentPage extends McoySnapPage {
    public McoyProductContentPage(Context context, View rootView) {
        super(context, rootView);
    }
}
