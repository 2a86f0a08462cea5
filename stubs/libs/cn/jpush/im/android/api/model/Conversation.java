// Stand-in for JMessage's Conversation: a single chat of the logged-in user with another user, kept in
// memory with the messages created in it; listed by JMessageClient.getConversationList.
package cn.jpush.im.android.api.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.im.android.api.JMessageClient;

public class Conversation {
    /**
     * These are kept only in memory, so chats end with the process, unlike JMessage, which stores
     * them.
     */
    private static final Map<String, Conversation> sConversations = new HashMap<>();
    private final List<Message> mMessages = new ArrayList<>();
    private static long sSequence;
    private long mLatest;
    private final String mOwner;
    private final String mTargetId;
    private final String mTargetAppKey;

    private Conversation(String owner, String targetId, String targetAppKey) {
        mOwner = owner;
        mTargetId = targetId;
        mTargetAppKey = targetAppKey;
    }

    /** The chats of the logged-in user, the one with the newest message first. */
    public static synchronized List<Conversation> listOf(UserInfo me) {
        List<Conversation> list = new ArrayList<>();
        for (Conversation c : sConversations.values()) {
            if (me != null && c.mOwner.equals(me.getUserName())) list.add(c);
        }
        list.sort((a, b) -> Long.compare(b.mLatest, a.mLatest));
        return list;
    }

    /** Returns the chat with userName, creating it; null when nobody is logged in. */
    public static synchronized Conversation createSingleConversation(String userName, String appKey) {
        UserInfo me = JMessageClient.getMyInfo();
        if (me == null) {
            return null;
        }
        String key = me.getUserName() + "/" + userName + "/" + appKey;
        Conversation conversation = sConversations.get(key);
        if (conversation == null) {
            conversation = new Conversation(me.getUserName(), userName, appKey);
            sConversations.put(key, conversation);
        }
        return conversation;
    }

    public Message createSendTextMessage(String text) {
        Message message = new Message(JMessageClient.getMyInfo(), text);
        synchronized (Conversation.class) {
            mMessages.add(message);
            mLatest = ++sSequence;
        }
        return message;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public String getTargetAppKey() {
        return mTargetAppKey;
    }

    /** The other user's name (there is no profile of other users here). */
    public String getTitle() {
        return mTargetId;
    }

    public Message getLatestMessage() {
        return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
    }

    public List<Message> getAllMessage() {
        return new ArrayList<>(mMessages);
    }
}
