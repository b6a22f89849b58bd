// Stand-in for ShareSDK (share and social sign-in service): hands out the platforms; none is signed in by itself.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return Platform.get(name);
    }
}
