// Stand-in for the RongIM chat SDK's IM client (IMLib): its callbacks, and removeConversation on the kept conversations.
package io.rong.imlib;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

public class RongIMClient {
    private static final RongIMClient instance = new RongIMClient();

    public static RongIMClient getInstance() {
        return instance;
    }

    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        return RongIM.getInstance().getRongIMClient().removeConversation(type, targetId);
    }

    /**
     * Has no constants in this stub, unlike the SDK's list of error codes.
     */
    public enum ErrorCode {
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public interface OnReceiveMessageListener {
        /** left: messages still waiting to be received after this one. */
        boolean onReceived(Message message, int left);
    }
}
