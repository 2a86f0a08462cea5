// Stand-in for JMessage's Conversation: a single chat of the logged-in user with another user, kept in
// memory with the messages created in it.
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.JMessageClient;

public class Conversation {
    private static final Map<String, Conversation> sConversations = new HashMap<>();
    private final List<Message> mMessages = new ArrayList<>();

    /** Returns the chat with userName, creating it; null when nobody is logged in. */
    public static synchronized Conversation createSingleConversation(String userName, String appKey) {
        UserInfo me = JMessageClient.getMyInfo();
        if (me == null) {
            return null;
        }
        String key = me.getUserName() + "/" + userName + "/" + appKey;
        Conversation conversation = sConversations.get(key);
        if (conversation == null) {
            conversation = new Conversation();
            sConversations.put(key, conversation);
        }
        return conversation;
    }

    public Message createSendTextMessage(String text) {
        Message message = new Message(JMessageClient.getMyInfo(), text);
        mMessages.add(message);
        return message;
    }

    public List<Message> getAllMessage() {
        return new ArrayList<>(mMessages);
    }
}
