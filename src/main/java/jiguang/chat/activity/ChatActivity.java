/*
 * Opens a single conversation with the target named in the intent extras and lists each message's
 * text in a plain ListView. The trimmed input is sent as a text message. Every send result,
 * success or not, reloads the whole list from the conversation, and the input is cleared only on
 * success.
 */
package jiguang.chat.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.api.BasicCallback;
import jiguang.chat.R;

/**
 * One-to-one chat: the conversation's messages and a box to send one. Extras: targetId,
 * targetAppKey and conv_title.
 */
public class ChatActivity extends AppCompatActivity {
    private Conversation mConversation;
    private ArrayAdapter<String> mAdapter;
    private EditText mInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ((TextView) findViewById(R.id.tv_chat_title)).setText(getIntent().getStringExtra("conv_title"));
        mConversation = Conversation.createSingleConversation(getIntent().getStringExtra("targetId"),
                getIntent().getStringExtra("targetAppKey"));
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.lv_chat)).setAdapter(mAdapter);
        mInput = findViewById(R.id.et_chat);
        findViewById(R.id.btn_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        findViewById(R.id.iv_chat_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showMessages();
    }

    private void send() {
        String text = mInput.getText().toString().trim();
        // Blank or whitespace-only input sends nothing.
        if (text.isEmpty() || mConversation == null) {
            return;
        }
        Message message = mConversation.createSendTextMessage(text);
        // The callback is attached before sending so that it is in place when the result arrives.
        message.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int code, String desc) {
                // Code 0 means success. On failure the text stays in the box so the user can try
                // again.
                if (code == 0) {
                    mInput.setText("");
                }
                showMessages();
            }
        });
        JMessageClient.sendMessage(message);
    }

    private void showMessages() {
        // Rebuilds the list from scratch each time, in the order getAllMessage returns.
        List<String> lines = new ArrayList<>();
        if (mConversation != null) {
            for (Message message : mConversation.getAllMessage()) {
                lines.add(message.getContent().getText());
            }
        }
        // ArrayAdapter's clear and addAll notify the ListView, which then redraws with the new
        // lines.
        mAdapter.clear();
        mAdapter.addAll(lines);
    }
}
