// Stand-in for JMessage's Message: a text message of a conversation, its sender.
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.api.BasicCallback;

public class Message {
    private final TextContent mContent;
    private final UserInfo mFromUser;
    private BasicCallback mOnSendComplete;

    Message(UserInfo fromUser, String text) {
        mFromUser = fromUser;
        mContent = new TextContent(text);
    }

    /**
     * Always a TextContent here, whereas the JMessage class returns the general MessageContent,
     * which callers cast.
     */
    public TextContent getContent() {
        return mContent;
    }

    public UserInfo getFromUser() {
        return mFromUser;
    }

    public void setOnSendCompleteCallback(BasicCallback callback) {
        mOnSendComplete = callback;
    }

    public BasicCallback getOnSendCompleteCallback() {
        return mOnSendComplete;
    }
}
