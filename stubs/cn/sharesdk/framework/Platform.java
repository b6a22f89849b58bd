// Stand-in for ShareSDK's social platform (QQ, Wechat, SinaWeibo): signed in only when a test's own call sets its user.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class Platform {
    /** The action codes the listener hears. */
    public static final int ACTION_USER_INFO = 1;
    public static final int ACTION_SHARE = 2;

    private static final Map<String, Platform> platforms = new HashMap<>();

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    private Platform(String name) {
        this.name = name;
    }

    static synchronized Platform get(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }

    /**
     * For tests: plays the user signing in to the platform (e.g. QQ.NAME) and allowing the app, so that
     * showUser answers this user and shares through it succeed. removeAccount() signs out again.
     */
    public static void authorize(String name, String userId, String userName, String userIcon) {
        get(name).db.set(userId, userName, userIcon);
    }

    public String getName() {
        return name;
    }

    public boolean isValid() {
        return db.getUserId() != null;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Whether to sign in through the platform's own app; either way ends the same here. */
    public void SSOSetting(boolean disabled) {
    }

    /** Asks for the signed-in user: onComplete with it, or onError when no user has allowed the app. */
    public void showUser(String account) {
        final PlatformActionListener target = listener;
        post(new Runnable() {
            @Override
            public void run() {
                if (isValid()) {
                    HashMap<String, Object> res = new HashMap<>();
                    res.put("id", db.getUserId());
                    res.put("nickname", db.getUserName());
                    res.put("icon", db.getUserIcon());
                    target.onComplete(Platform.this, ACTION_USER_INFO, res);
                } else {
                    target.onError(Platform.this, ACTION_USER_INFO, new Throwable(name + " 未授权"));
                }
            }
        });
    }

    public void removeAccount() {
        db.set(null, null, null);
    }

    public PlatformDb getDb() {
        return db;
    }

    /** A share through this platform: done when a user is signed in, else an error. */
    public void share(final PlatformActionListener callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (isValid()) {
                    callback.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                } else {
                    callback.onError(Platform.this, ACTION_SHARE, new Throwable(name + " 未授权"));
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
