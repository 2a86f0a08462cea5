/*
 * Lets the user pick the app language among system default, Simplified Chinese and English,
 * marking the stored choice from Preferences. A tap on a row disables that row and, 300 ms later,
 * asks LanguageHelper to switch, then rebuilds this screen in place. It overlays a snapshot of the
 * old screen, reloads the layout, reruns init and posts a language event on EventBus so other
 * listeners can refresh. The snapshot fade hides the abrupt redraw.
 */
package com.norvavel.sxyx.activity.mine;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvavel.baselibrary.util.Preferences;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;
import com.norvavel.sxyx.util.EventCenter;
import com.norvavel.sxyx.util.LanguageHelper;

import org.greenrobot.eventbus.EventBus;

public class SetLanguageActivity extends BaseActivity implements View.OnClickListener {
    private View iv_default, iv_chinese, iv_english;

    public static void start(Context context) {
        Intent intent = new Intent(context, SetLanguageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ((TextView) $(R.id.tv_title)).setText(R.string.language);

        $(R.id.iv_back).setOnClickListener(this);

        $(R.id.layout_default).setOnClickListener(this);
        $(R.id.layout_chinese).setOnClickListener(this);
        $(R.id.layout_english).setOnClickListener(this);

        iv_default = $(R.id.iv_default);
        iv_chinese = $(R.id.iv_chinese);
        iv_english = $(R.id.iv_english);

        // Stored value "0" marks English, "1" marks Chinese, and anything else, including null,
        // marks the default row.
        String lang = Preferences.getLanguage();
        if ("0".equals(lang)) {
            iv_english.setVisibility(View.VISIBLE);
        } else if ("1".equals(lang)) {
            iv_chinese.setVisibility(View.VISIBLE);
        } else {
            iv_default.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
            return;
        }

        // Disabling only the tapped row blocks repeat taps on it during the 300 ms delay; the
        // other rows stay clickable.
        v.setEnabled(false);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setEnabled(true);
                // SYSTEM is the fallback if the id matches none of the three rows.
                LanguageHelper.LanguageType type = LanguageHelper.LanguageType.SYSTEM;
                switch (v.getId()) {
                    case R.id.layout_default:
                        type = LanguageHelper.LanguageType.SYSTEM;
                        break;
                    case R.id.layout_chinese:
                        type = LanguageHelper.LanguageType.SIMPLIFIED_CHINESE;
                        break;
                    case R.id.layout_english:
                        type = LanguageHelper.LanguageType.ENGLISH;
                        break;
                }

                // This reads the preference as it was before the switch; the rows marked here are
                // only made visible, never hidden.
                String lang = Preferences.getLanguage();

                if ("1".equals(lang)) {
                    iv_chinese.setVisibility(View.VISIBLE);
                } else if ("2".equals(lang)) {
                    iv_default.setVisibility(View.VISIBLE);
                } else {
                    iv_english.setVisibility(View.VISIBLE);
                }

                // Returns early when the chosen language is already active.
                if (type.type().equals(lang))
                    return;

                LanguageHelper.getInstance().switchLanguage(getApplicationContext(), type, true);

                // Rebuild the screen in the new language behind a fading snapshot
                showAnimation();
                // The snapshot has to be taken before this call, because setContentView replaces
                // the window content it captures; the fresh layout inflates its strings again, and
                // init(null) then re-binds listeners and marks the row from whatever Preferences
                // now returns.
                setContentView(R.layout.activity_set_language);
                init(null);

                EventBus.getDefault().post(EventCenter.create(EventCenter.EVENT_SWITCH_LANGUAGE));
            }
        }, 300);
    }

    private void showAnimation() {
        final View decorView = getWindow().getDecorView();
        Bitmap bmp = getCacheBitmapFromView(decorView);
        // Without a decor ViewGroup or a snapshot, no overlay is added and the screen simply
        // redraws.
        if (decorView instanceof ViewGroup && bmp != null) {
            // Overlay a snapshot of the old screen and fade it out
            final View view = new View(this);
            view.setBackgroundDrawable(new BitmapDrawable(getResources(), bmp));
            // Added last at full size, the overlay draws above the new content until its alpha
            // reaches 0 after 200 ms, and then the listener removes it.
            ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup) decorView).addView(view, layoutParam);

            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
            objectAnimator.setDuration(200);
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ((ViewGroup) decorView).removeView(view);
                }
            });
            objectAnimator.start();
        }
    }

    private Bitmap getCacheBitmapFromView(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();
        if (bitmap != null) {
            // The cache bitmap is copied because disabling the drawing cache on the next line may
            // free it.
            bitmap = Bitmap.createBitmap(bitmap);
            view.setDrawingCacheEnabled(false);
        }
        return bitmap;
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_set_language;
    }
}
