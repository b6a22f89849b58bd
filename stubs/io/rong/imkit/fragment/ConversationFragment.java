// Stand-in for the RongIM chat SDK's chat page: the private chat named by the host activity's rong:// intent data.
package io.rong.imkit.fragment;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * Lists and sends text messages only, skipping any other content, whereas the SDK's chat page also
 * shows and sends pictures, voice and other kinds.
 */
public class ConversationFragment extends Fragment {
    private String targetId;
    private ArrayAdapter<String> adapter;
    private EditText input;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        targetId = getActivity().getIntent().getData().getQueryParameter("targetId");
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(context);
        input = new EditText(context);
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (!text.isEmpty()) {
                    client().sendMessage(Conversation.ConversationType.PRIVATE, targetId, TextMessage.obtain(text));
                    input.setText("");
                }
            }
        });
        bar.addView(send);
        root.addView(bar);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        client().registerObserver(observer);
        refresh();
    }

    @Override
    public void onPause() {
        client().unregisterObserver(observer);
        super.onPause();
    }

    private RongIMClientWrapper client() {
        return RongIM.getInstance().getRongIMClient();
    }

    /** The messages are read while they are on screen; a row is "sender：text". */
    private void refresh() {
        client().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, targetId);
        adapter.clear();
        Conversation conversation = client().getConversation(Conversation.ConversationType.PRIVATE, targetId);
        if (conversation == null) {
            return;
        }
        for (Message message : conversation.getMessages()) {
            if (message.getContent() instanceof TextMessage) {
                UserInfo sender = RongIM.getInstance().getUserInfo(message.getSenderUserId());
                // Rows show the sender's name or id as plain text, without the portraits and
                // bubbles of the SDK's chat page.
                String name = sender != null ? sender.getName() : message.getSenderUserId();
                adapter.add(name + "：" + ((TextMessage) message.getContent()).getContent());
            }
        }
    }
}
