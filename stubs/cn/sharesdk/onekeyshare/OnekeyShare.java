// Stand-in for ShareSDK's one-key share page: the share goes to the platform a test picks, and succeeds only when that platform is signed in.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
    private static String picked;
    private static OnekeyShare lastShown;

    private final Map<String, String> fields = new HashMap<>();
    private PlatformActionListener callback;

    /** For tests: plays the user tapping this platform (e.g. QQ.NAME) on the next share page shown. */
    public static void pick(String platformName) {
        picked = platformName;
    }

    /** For tests: the share page shown last, or null. */
    public static OnekeyShare getLastShown() {
        return lastShown;
    }

    /** For tests: a field of the share: title, titleUrl, text, url, comment, site, siteUrl or imageUrl. */
    public String get(String field) {
        return fields.get(field);
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        fields.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        fields.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        fields.put("text", text);
    }

    public void setUrl(String url) {
        fields.put("url", url);
    }

    public void setComment(String comment) {
        fields.put("comment", comment);
    }

    public void setSite(String site) {
        fields.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        fields.put("siteUrl", siteUrl);
    }

    public void setImageUrl(String imageUrl) {
        fields.put("imageUrl", imageUrl);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /** Shares through the picked platform; with none picked the page closes and the callback hears onCancel. */
    public void show(Context context) {
        lastShown = this;
        String name = picked;
        picked = null;
        if (name != null) {
            ShareSDK.getPlatform(name).share(callback);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onCancel(null, Platform.ACTION_SHARE);
                }
            });
        }
    }
}
