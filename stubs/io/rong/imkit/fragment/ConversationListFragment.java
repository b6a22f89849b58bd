// Stand-in for the RongIM chat SDK's conversation list page: one row per kept conversation, clicks go to the app's listener.
package io.rong.imkit.fragment;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

/**
 * Rows show only the title and unread count, without the portrait, last message and time that the
 * SDK's list shows.
 */
public class ConversationListFragment extends Fragment {
    private final List<UIConversation> items = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UIConversation item = items.get(position);
                RongIM.ConversationListBehaviorListener listener = RongIM.getInstance().getConversationListBehaviorListener();
                if (listener == null || !listener.onConversationClick(getActivity(), view, item)) {
                    // Opens a private chat even for a conversation of another type, where the SDK
                    // opens the conversation in its own type.
                    RongIM.getInstance().startPrivateChat(getActivity(), item.getConversationTargetId(), item.getUIConversationTitle());
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationListBehaviorListener listener = RongIM.getInstance().getConversationListBehaviorListener();
                return listener != null && listener.onConversationLongClick(getActivity(), view, items.get(position));
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIM.getInstance().getRongIMClient().registerObserver(observer);
        refresh();
    }

    @Override
    public void onPause() {
        RongIM.getInstance().getRongIMClient().unregisterObserver(observer);
        super.onPause();
    }

    /** Rows: the other side's name (its id when the app gives no user info), and the unread count. */
    private void refresh() {
        items.clear();
        adapter.clear();
        for (Conversation conversation : RongIM.getInstance().getRongIMClient().getConversationList()) {
            UserInfo info = RongIM.getInstance().getUserInfo(conversation.getTargetId());
            String title = info != null ? info.getName() : conversation.getTargetId();
            items.add(new UIConversation(conversation.getConversationType(), conversation.getTargetId(), title));
            int unread = conversation.getUnreadMessageCount();
            adapter.add(unread > 0 ? title + " (" + unread + ")" : title);
        }
    }
}
