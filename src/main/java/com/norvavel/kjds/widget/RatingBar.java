/*
 * Draws five star characters as TextViews in a row and colours each one orange or grey through
 * setStar. Each star's tag holds its 1-based position. Clicks are wired only once a listener is
 * set; after that, onClick reads the tag, recolours the stars and reports the count.
 */
package com.norvavel.kjds.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Five stars. Shows a rating; with a listener set, a tap on a star picks that many stars.
 */
public class RatingBar extends LinearLayout implements View.OnClickListener {
    private OnRatingChangeListener onRatingChangeListener;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < 5; i++) {
            TextView star = new TextView(context);
            star.setText("★");
            star.setTextSize(18);
            // The tag holds the star's 1-based value, which onClick reads back.
            star.setTag(i + 1);
            addView(star);
        }
        // The bar starts fully lit until a caller sets a rating.
        setStar(5);
    }

    public void setStar(float star) {
        // Star i is lit while i < star, so 3.5 lights four stars and 0 lights none.
        for (int i = 0; i < 5; i++) {
            ((TextView) getChildAt(i)).setTextColor(i < star ? Color.parseColor("#FFA200") : Color.parseColor("#DDDDDD"));
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
        for (int i = 0; i < 5; i++) {
            // Clicks are wired only here, so a bar with no listener stays display-only.
            getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag was stored as an Integer, so this cast unboxes it.
        int star = (int) v.getTag();
        setStar(star);
        onRatingChangeListener.onRatingChange(star);
    }

    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }
}
