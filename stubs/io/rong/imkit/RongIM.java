// Stand-in for the RongIM chat SDK (IMKit entry point): keeps the app's listeners and the chat state in memory.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static RongIM instance = new RongIM();

    private final RongIMClientWrapper client = new RongIMClientWrapper();
    private final Map<String, UserInfo> userInfoCache = new HashMap<>();
    private String currentUserId;
    private UserInfoProvider userInfoProvider;
    private ConversationListBehaviorListener behaviorListener;
    private OnReceiveUnreadCountChangedListener unreadListener;
    private Conversation.ConversationType[] unreadTypes;

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }

    public interface ConversationListBehaviorListener {
        boolean onConversationLongClick(Context context, View view, UIConversation uiConversation);

        boolean onConversationClick(Context context, View view, UIConversation uiConversation);
    }

    /** Starts the IM service of a fresh app process: no user connected, no conversations. */
    public static void init(Context context) {
        // A fresh instance drops the listeners, the cached user info and the kept conversations,
        // so call init before any setters.
        instance = new RongIM();
    }

    public static RongIM getInstance() {
        return instance;
    }

    /** In this app a user's IM id is the token the backend gave it, so a connect answers that id. */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Any non-empty token connects here; the SDK asks its server instead and calls
                // onTokenIncorrect for a token the server rejects.
                if (token == null || token.isEmpty()) {
                    callback.onTokenIncorrect();
                } else {
                    instance.currentUserId = token;
                    callback.onSuccess(token);
                }
            }
        });
    }

    /**
     * isCacheUserInfo is ignored: this stub always caches the provider's answers, while the SDK
     * caches them only when it is true.
     */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        instance.userInfoProvider = provider;
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        instance.behaviorListener = listener;
    }

    /** The extension buttons (image, camera) of the chat input; the stand-in's chat page has only text input. */
    public static void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
    }

    /** Display flag of the real chat page; the stand-in's pages have no such icons. */
    public void enableNewComingMessageIcon(boolean enable) {
    }

    /** Display flag of the real chat page; the stand-in's pages have no such icons. */
    public void enableUnreadMessageIcon(boolean enable) {
    }

    /** Tells the listener the unread count of these conversation types now, and again whenever it changes. */
    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener, Conversation.ConversationType... types) {
        unreadListener = listener;
        unreadTypes = types;
        unreadChanged();
    }

    /**
     * Does nothing in this stub; in the SDK it makes sent messages carry the current user's info.
     */
    public void setMessageAttachedUserInfo(boolean attached) {
    }

    public RongIMClientWrapper getRongIMClient() {
        return client;
    }

    /** Opens the private chat through the app's own conversation activity (matched by the rong:// intent filter). */
    public void startPrivateChat(Context context, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath("private")
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title).build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }

    public void logout() {
        currentUserId = null;
    }

    /** The connected user's IM id, or null when no one is connected. */
    public String getCurrentUserId() {
        return currentUserId;
    }

    /** A user's display info: the cache, else the app's provider (cached when it answers). */
    public UserInfo getUserInfo(String userId) {
        UserInfo info = userInfoCache.get(userId);
        if (info == null && userInfoProvider != null) {
            info = userInfoProvider.getUserInfo(userId);
            if (info != null) {
                userInfoCache.put(userId, info);
            }
        }
        return info;
    }

    public ConversationListBehaviorListener getConversationListBehaviorListener() {
        return behaviorListener;
    }

    void unreadChanged() {
        if (unreadListener != null) {
            unreadListener.onMessageIncreased(client.getUnreadCount(unreadTypes));
        }
    }
}
