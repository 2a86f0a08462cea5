/*
 * Inflates its own row layout into itself, keeps references to its parts and starts in the
 * not-reached look. Callers fill the title, time and message through the getters and set the
 * stage's state. They can also show the clickable text with a listener and an integer tag that the
 * listener can read back from the view.
 */
package com.norvavel.sxyx.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvavel.sxyx.R;

/**
 * One stage of the logistics timeline: a dot and a connector line, the stage title, time and
 * message, and an optional clickable text (id tv_clickable_text, carrying a tag).
 */
public class LogisticsItemView extends LinearLayout {
    private final View vDot;
    private final View vLine;
    private final TextView tvTitle;
    private final TextView tvTime;
    private final TextView tvMsg;
    private final TextView tvClickableText;

    public LogisticsItemView(Context context) {
        this(context, null);
    }

    public LogisticsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the layout's views become children of this LinearLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_logistics_item, this, true);
        vDot = findViewById(R.id.v_dot);
        vLine = findViewById(R.id.v_line);
        tvTitle = findViewById(R.id.tv_title);
        tvTime = findViewById(R.id.tv_time);
        tvMsg = findViewById(R.id.tv_msg);
        tvClickableText = findViewById(R.id.tv_clickable_text);
        setState(3);
    }

    /**
     * 1 passed, 2 current, 3 not reached.
     */
    public void setState(int state) {
        // Any value other than 1 or 2 falls to the grey not-reached colour. The dot and the title
        // always share the colour.
        int color = state == 2 ? 0xFF2C83F2 : state == 1 ? 0xFF333333 : 0xFFBBBBBB;
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        vDot.setBackground(dot);
        tvTitle.setTextColor(color);
    }

    public void setTvClickableText(String text, OnClickListener listener, int tag) {
        // The text is made visible only here; nothing in this class hides it again.
        tvClickableText.setVisibility(VISIBLE);
        tvClickableText.setText(text);
        tvClickableText.setTag(tag);
        tvClickableText.setOnClickListener(listener);
    }

    public TextView getTvTitle() {
        return tvTitle;
    }

    public TextView getTvTime() {
        return tvTime;
    }

    public TextView getTvMsg() {
        return tvMsg;
    }

    public View getVLine() {
        return vLine;
    }
}
