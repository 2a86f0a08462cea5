/*
 * Lists the signed-in user's conversations as text rows and opens a chat screen for the tapped
 * one. Two lists run in parallel: mConversations holds the Conversation objects and the adapter
 * holds their display lines in the same order, so one row position indexes both. refresh rebuilds
 * both from JMessageClient, on attach and again each time the window becomes visible.
 */
package jiguang.chat.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import jiguang.chat.activity.ChatActivity;

/**
 * The signed-in user's chat conversations, each with its last message, filled when it is attached and
 * whenever its window shows again; a tap opens the chat.
 */
public class ConversationListView extends ListView implements AdapterView.OnItemClickListener {
    /**
     * Kept in the adapter's row order; onItemClick maps a tapped position straight back into this
     * list.
     */
    private final List<Conversation> mConversations = new ArrayList<>();
    private final ArrayAdapter<String> mAdapter;

    public ConversationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        setAdapter(mAdapter);
        setOnItemClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refresh();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            refresh();
        }
    }

    private void refresh() {
        mConversations.clear();
        mConversations.addAll(JMessageClient.getConversationList());
        List<String> lines = new ArrayList<>();
        for (Conversation conversation : mConversations) {
            Message latest = conversation.getLatestMessage();
            // A conversation with no message shows only its title; otherwise its title and the
            // latest message's text are joined by a newline.
            lines.add(conversation.getTitle() + (latest == null ? "" : "\n" + latest.getContent().getText()));
        }
        // ArrayAdapter's clear and addAll notify the list by default, so the rows redraw without a
        // separate call.
        mAdapter.clear();
        mAdapter.addAll(lines);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Conversation conversation = mConversations.get(position);
        Intent intent = new Intent(getContext(), ChatActivity.class);
        intent.putExtra("targetId", conversation.getTargetId());
        intent.putExtra("targetAppKey", conversation.getTargetAppKey());
        intent.putExtra("conv_title", conversation.getTitle());
        getContext().startActivity(intent);
    }
}
