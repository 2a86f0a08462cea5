// Stand-in for the com.exoplayer.widget PlayerView (an ExoPlayer view with full-screen support). Nothing
// is drawn (the stand-in player decodes nothing): it shows a play/pause control that toggles the
// player's playWhenReady and follows its state, and a full-screen control that moves the view into the
// activity's content and back into its show parent.
package com.exoplayer.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {
    private final TextView mPlayButton;
    private final TextView mFullscreenButton;
    private SimpleExoPlayer mPlayer;
    private ViewGroup mShowParent;
    private Activity mActivity;
    private boolean mFullscreen;
    private int mNormalIndex;
    private ViewGroup.LayoutParams mNormalParams;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mPlayButton = control("▶", Gravity.CENTER);
        mPlayButton.setOnClickListener(v -> {
            if (mPlayer != null) {
                mPlayer.setPlayWhenReady(!mPlayer.getPlayWhenReady());
            }
        });
        mFullscreenButton = control("⛶", Gravity.END | Gravity.BOTTOM);
        mFullscreenButton.setOnClickListener(v -> {
            onFullscreen(!mFullscreen);
            updateFullscreenButton(mFullscreen);
        });
    }

    private TextView control(String text, int gravity) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(24);
        view.setPadding(24, 24, 24, 24);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    public void setPlayer(SimpleExoPlayer player) {
        mPlayer = player;
        player.addListener(new Player.DefaultEventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                mPlayButton.setText(playWhenReady && playbackState == Player.STATE_READY ? "❚❚" : "▶");
            }
        });
    }

    public void setEnableFullscreen(boolean enable) {
        mFullscreenButton.setVisibility(enable ? VISIBLE : GONE);
    }

    /** Nothing is drawn, so there is nothing to resize. */
    public void setResizeMode(int resizeMode) {
    }

    public void setShowParent(ViewGroup showParent) {
        mShowParent = showParent;
    }

    public void attachToActivity(Activity activity) {
        mActivity = activity;
    }

    public boolean isFullscreen() {
        return mFullscreen;
    }

    public void onFullscreen(boolean fullscreen) {
        ViewGroup target = fullscreen ? (mActivity == null ? null : (ViewGroup) mActivity.findViewById(android.R.id.content))
                : mShowParent;
        if (target == null || fullscreen == mFullscreen) {
            return;
        }
        ViewGroup parent = (ViewGroup) getParent();
        if (fullscreen) {
            mNormalIndex = parent.indexOfChild(this);
            mNormalParams = getLayoutParams();
        }
        parent.removeView(this);
        if (fullscreen) {
            target.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            target.addView(this, Math.min(mNormalIndex, target.getChildCount()), mNormalParams);
        }
        mFullscreen = fullscreen;
    }

    public void updateFullscreenButton(boolean fullscreen) {
        mFullscreenButton.setText(fullscreen ? "✕" : "⛶");
    }
}
