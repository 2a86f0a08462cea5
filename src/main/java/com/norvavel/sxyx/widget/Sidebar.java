/*
 * Splits its height into one equal cell per non-null letter and draws each letter centred in its
 * cell, with the chosen one highlighted. A touch's y position is mapped to a cell. Moving into a
 * new cell selects it, shows it in the optional TextView and reports it. Lifting or cancelling the
 * touch clears the selection and hides the TextView.
 */
package com.norvavel.sxyx.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical letter index. Touching a letter shows it in the given TextView and reports it; null
 * entries in the letters are skipped.
 */
public class Sidebar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] letters = new String[0];
    private TextView textView;
    private OnLetterClickedListener listener;
    private int choose = -1;

    public interface OnLetterClickedListener {
        void onLetterClicked(String letter);
    }

    public Sidebar(Context context) {
        this(context, null);
    }

    public Sidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setLetters(String[] letters) {
        // Two passes: first count the non-null letters, then copy them in order into an array of
        // exactly that size.
        int count = 0;
        for (String letter : letters) {
            if (letter != null) count++;
        }
        this.letters = new String[count];
        count = 0;
        for (String letter : letters) {
            if (letter != null) this.letters[count++] = letter;
        }
        invalidate();
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setOnLetterClickedListener(OnLetterClickedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letters.length == 0) return;
        // Cell height: a 260px view with 26 letters gives 10px per letter.
        float cell = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? 0xFF2C83F2 : 0xFF666666);
            canvas.drawText(letters[i], getWidth() / 2f, cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.length == 0) return false;
        // The same split as in onDraw: y 95 in a 260px view with 26 letters gives 9.5, truncated
        // to index 9. Indices outside the letters are skipped below.
        int index = (int) (event.getY() / getHeight() * letters.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (textView != null) textView.setVisibility(GONE);
                break;
            default:
                // Reports only on entering a different cell, so sliding within one letter fires
                // the listener once.
                if (index != choose && index >= 0 && index < letters.length) {
                    choose = index;
                    if (textView != null) {
                        textView.setText(letters[index]);
                        textView.setVisibility(VISIBLE);
                    }
                    if (listener != null) listener.onLetterClicked(letters[index]);
                }
                break;
        }
        invalidate();
        // Consumes every touch while letters exist, so the view keeps receiving the moves that
        // follow.
        return true;
    }
}
