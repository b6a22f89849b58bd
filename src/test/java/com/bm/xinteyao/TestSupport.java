package com.bm.xinteyao;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bm.xinteyao.bean.UserBean;
import com.bm.xinteyao.utils.Tools;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import shop.ShopServer;

/**
 * Shared test helpers: start the backend stand-in, wait for the app's answer, log a seeded user in.
 * Seeded users (seed/base.json, password "123456"): id "1" 13800138000 张三, id "2" 13900139000 李四.
 */
public class TestSupport {

    /** Starts the backend stand-in on a free port; the proxy properties point the app at it. Stop it after. */
    public static ShopServer startShop() {
        return ShopServer.start();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Logs a seeded user in as LodingInActivity does: Tools.setUserBean and prefs "user_info". */
    public static UserBean logIn(ShopServer shop, String userId) {
        UserBean user = new Gson().fromJson(shop.find("users", "id", userId), UserBean.class);
        Context context = RuntimeEnvironment.getApplication();
        Tools.setUserBean(context, user);
        context.getSharedPreferences("user_info", 0).edit()
                .putString("UserId", user.id)
                .putString("UserHead", user.head)
                .putString("isLoding", "true")
                .commit();
        return user;
    }
}
