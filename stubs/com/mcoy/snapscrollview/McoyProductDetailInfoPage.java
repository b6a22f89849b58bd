// Stand-in for McoySnapScrollView's top page (the product's details).
package com.mcoy.snapscrollview;

import android.content.Context;
import android.view.View;

public class McoyProductDetailInfoPage extends McoySnapPage {
    public McoyProductDetailInfoPage(Context context, View rootView) {
        super(context, rootView);
    }
}
