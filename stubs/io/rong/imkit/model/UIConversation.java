// Stand-in for the RongIM chat SDK's conversation list item.
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;

/**
 * Keeps only type, target id and title, unlike the SDK's item.
 */
public class UIConversation {
    private final Conversation.ConversationType type;
    private final String targetId;
    private final String title;

    public UIConversation(Conversation.ConversationType type, String targetId, String title) {
        this.type = type;
        this.targetId = targetId;
        this.title = title;
    }

    public Conversation.ConversationType getConversationType() {
        return type;
    }

    public String getConversationTargetId() {
        return targetId;
    }

    public String getUIConversationTitle() {
        return title;
    }
}
