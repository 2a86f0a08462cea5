// Stand-in for com.richeditor (RichEditor): the app's WebView-based editor, here a WebView that shows no page and holds
// an EditText instead: text is typed there, images are ImageSpans, and getContent hands back the text as HTML.
package com.richeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RichEditor extends WebView {
    private final EditText edit;
    private final Map<String, ImageSpan> images = new HashMap<>();
    private JsCallback callback;

    public interface JsCallback {
        void onGetContent(String content);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        edit = new EditText(context);
        edit.setGravity(Gravity.TOP | Gravity.START);
        edit.setBackground(null);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        addView(edit);
    }

    public void setJsCallback(JsCallback callback) {
        this.callback = callback;
    }

    public void setPlaceholder(String placeholder) {
        edit.setHint(placeholder);
    }

    public void focus() {
        edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(edit, 0);
    }

    /** Hands the text, images as img tags, to the callback as HTML; empty text gives "". */
    public void getContent() {
        Editable text = edit.getText();
        if (callback != null) callback.onGetContent(text.toString().trim().isEmpty() ? "" : Html.toHtml(text));
    }

    /** Puts the image on its own line at the cursor, as an ImageSpan whose source is the file until updateImage. */
    public void insertImageFile(String id, File file) {
        Drawable drawable = Drawable.createFromPath(file.getAbsolutePath());
        if (drawable == null) drawable = new ColorDrawable(0xFFDDDDDD);
        int width = edit.getWidth() - edit.getPaddingLeft() - edit.getPaddingRight();
        if (width <= 0) width = (int) (300 * getResources().getDisplayMetrics().density);
        int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, width, w > 0 && h > 0 ? width * h / w : width / 2);
        ImageSpan span = new ImageSpan(drawable, file.toURI().toString());
        images.put(id, span);
        int at = Math.max(0, edit.getSelectionEnd());
        edit.getText().insert(at, "\n\uFFFC\n");
        edit.getText().setSpan(span, at + 1, at + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        edit.setSelection(at + 3);
    }

    /** Points the image inserted under this id at its uploaded URL. */
    public void updateImage(String id, String url) {
        ImageSpan old = images.get(id);
        Editable text = edit.getText();
        int start = old == null ? -1 : text.getSpanStart(old);
        if (start < 0) return;
        int end = text.getSpanEnd(old);
        text.removeSpan(old);
        ImageSpan span = new ImageSpan(old.getDrawable(), url);
        images.put(id, span);
        text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void scrollBottom() {
        edit.setSelection(edit.length());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        edit.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(resolveSize(edit.getMeasuredWidth(), widthMeasureSpec),
                resolveSize(edit.getMeasuredHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        edit.layout(0, 0, r - l, b - t);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }

    /**
     * Only the EditText child is drawn, never the WebView's own content, so any page loaded into
     * this view stays invisible.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        drawChild(canvas, edit, getDrawingTime());
    }

    /**
     * Returns false without passing touches to WebView's own handling, so only the EditText child
     * reacts to them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return edit.hasFocus() ? edit.dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
    }
}
