// Stand-in for the RongIM chat SDK's user display info.
package io.rong.imlib.model;

import android.net.Uri;

/** The portrait is not kept: the stand-in's pages show names only. */
public class UserInfo {
    private final String userId;
    private final String name;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
