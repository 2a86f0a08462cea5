// Stand-in for JMessage's TextContent: the text of a message.
package cn.jpush.im.android.api.content;

public class TextContent {
    private final String mText;

    public TextContent(String text) {
        mText = text;
    }

    public String getText() {
        return mText;
    }
}
