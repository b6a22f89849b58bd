// Stand-in for the RongIM chat SDK's client wrapper: the conversations kept on the device and the receive listener.
package io.rong.imkit;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * Keeps conversations and messages only in memory, newest conversation first, so all are gone with
 * the process, unlike the SDK, which stores them in a local database.
 */
public class RongIMClientWrapper {
    private static RongIMClient.OnReceiveMessageListener receiveListener;

    private final List<Conversation> conversations = new ArrayList<>();
    private final DataSetObservable observers = new DataSetObservable();

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    /**
     * Plays the IM server pushing a message to the connected user (call it on the main thread): the message joins
     * its conversation as unread and reaches the listener the app registered. Dropped when no user is connected.
     */
    public static void receive(Message message) {
        RongIM im = RongIM.getInstance();
        if (im.getCurrentUserId() == null) {
            return;
        }
        RongIMClientWrapper client = im.getRongIMClient();
        Conversation conversation = client.obtainConversation(message.getConversationType(), message.getTargetId());
        conversation.getMessages().add(message);
        conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
        if (receiveListener != null) {
            // left is always 0 because each pushed message arrives alone, whereas the SDK passes
            // how many received messages still follow.
            receiveListener.onReceived(message, 0);
        }
        client.changed();
    }

    /** Sends a message of the connected user into the conversation. */
    public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
        // The message only joins the local conversation and is returned at once; unlike the SDK's
        // send, nothing goes to a server and no callback reports the outcome.
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(RongIM.getInstance().getCurrentUserId());
        obtainConversation(type, targetId).getMessages().add(message);
        changed();
        return message;
    }

    public List<Conversation> getConversationList() {
        return new ArrayList<>(conversations);
    }

    /** The conversation, or null when it has no messages. */
    public Conversation getConversation(Conversation.ConversationType type, String targetId) {
        for (Conversation conversation : conversations) {
            if (conversation.getConversationType() == type && conversation.getTargetId().equals(targetId)) {
                return conversation;
            }
        }
        return null;
    }

    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        Conversation conversation = getConversation(type, targetId);
        if (conversation != null) {
            conversations.remove(conversation);
            changed();
        }
        return true;
    }

    public boolean clearMessages(Conversation.ConversationType type, String targetId) {
        Conversation conversation = getConversation(type, targetId);
        if (conversation != null) {
            conversation.getMessages().clear();
            conversation.setUnreadMessageCount(0);
            changed();
        }
        return true;
    }

    public void clearMessages(final Conversation.ConversationType type, final String targetId, final RongIMClient.ResultCallback<Boolean> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(clearMessages(type, targetId));
            }
        });
    }

    public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        Conversation conversation = getConversation(type, targetId);
        if (conversation != null && conversation.getUnreadMessageCount() > 0) {
            conversation.setUnreadMessageCount(0);
            changed();
        }
        return true;
    }

    /** Unread messages in the conversations of these types. */
    public int getUnreadCount(Conversation.ConversationType... types) {
        int count = 0;
        for (Conversation conversation : conversations) {
            if (Arrays.asList(types).contains(conversation.getConversationType())) {
                count += conversation.getUnreadMessageCount();
            }
        }
        return count;
    }

    /** Told whenever a conversation is added, changed or removed. */
    public void registerObserver(DataSetObserver observer) {
        observers.registerObserver(observer);
    }

    public void unregisterObserver(DataSetObserver observer) {
        observers.unregisterObserver(observer);
    }

    private Conversation obtainConversation(Conversation.ConversationType type, String targetId) {
        Conversation conversation = getConversation(type, targetId);
        if (conversation == null) {
            conversation = new Conversation(type, targetId);
            conversations.add(0, conversation);
        }
        return conversation;
    }

    private void changed() {
        RongIM.getInstance().unreadChanged();
        observers.notifyChanged();
    }
}
