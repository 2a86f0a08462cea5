// Stand-in for q.rorbin.badgeview (BadgeView): draws the number (99+ above 99, hidden at 0) in a rounded badge placed
// by gravity and offset over its target view.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class QBadgeView extends View implements Badge {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int number, gravity = Gravity.END | Gravity.TOP, backgroundColor = 0xFFE84E40;
    private float offsetX, offsetY;

    public QBadgeView(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
    }

    @Override
    public Badge setBadgeNumber(int number) {
        this.number = number;
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? offsetX * density : offsetX;
        this.offsetY = isDpValue ? offsetY * density : offsetY;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        // Any gravity is accepted and handed to Gravity.apply; the library's QBadgeView throws
        // IllegalStateException unless the gravity is one of its supported combinations of START,
        // END, TOP, BOTTOM and CENTER.
        this.gravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
        return this;
    }

    /** Lays the badge over the target: inside it when it is a FrameLayout, else in a FrameLayout put in its place. */
    @Override
    public Badge bindTarget(View targetView) {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        ViewGroup box;
        if (targetView instanceof FrameLayout) {
            box = (ViewGroup) targetView;
        } else {
            ViewGroup parent = (ViewGroup) targetView.getParent();
            int index = parent.indexOfChild(targetView);
            ViewGroup.LayoutParams lp = targetView.getLayoutParams();
            parent.removeView(targetView);
            box = new FrameLayout(getContext());
            box.addView(targetView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            parent.addView(box, index, lp);
        }
        box.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (number == 0) return;
        String text = number < 0 ? "" : number > 99 ? "99+" : String.valueOf(number);
        paint.setTextSize(11 * density);
        float pad = 4 * density, h = number < 0 ? 8 * density : paint.getTextSize() + pad;
        int w = (int) Math.max(h, paint.measureText(text) + 2 * pad);
        Rect place = new Rect();
        Gravity.apply(gravity, w, (int) h, new Rect(0, 0, getWidth(), getHeight()), (int) offsetX, (int) offsetY,
                place, getLayoutDirection());
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(new RectF(place), h / 2, h / 2, paint);
        paint.setColor(0xFFFFFFFF);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, place.exactCenterX(), place.exactCenterY() - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
