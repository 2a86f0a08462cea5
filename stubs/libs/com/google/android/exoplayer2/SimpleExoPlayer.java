// Stand-in for ExoPlayer 2's SimpleExoPlayer. A player is a device: this one decodes nothing. It opens
// the prepared source (IDLE -> BUFFERING -> READY, or IDLE with onPlayerError when the source can't be
// opened), keeps playWhenReady, and tells its listeners each change on the main thread.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<EventListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mPlayWhenReady;
    private int mState = STATE_IDLE;
    private ExoPlaybackException mError;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        mListeners.add(listener);
    }

    public void prepare(final MediaSource mediaSource) {
        mError = null;
        setState(STATE_BUFFERING);
        // The source is opened on the main thread in this stub, whereas ExoPlayer loads media on
        // its own playback thread.
        mHandler.post(() -> {
            try {
                mediaSource.prepareSource();
                for (EventListener listener : mListeners) {
                    // Tracks are always reported empty in this stub, where ExoPlayer reports the
                    // source's actual track groups and selections.
                    listener.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray());
                }
                setState(STATE_READY);
            } catch (IOException e) {
                mError = new ExoPlaybackException(e);
                setState(STATE_IDLE);
                for (EventListener listener : mListeners) {
                    listener.onPlayerError(mError);
                }
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady != playWhenReady) {
            mPlayWhenReady = playWhenReady;
            setState(mState);
        }
    }

    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    public int getPlaybackState() {
        return mState;
    }

    public ExoPlaybackException getPlaybackError() {
        return mError;
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mListeners.clear();
        mState = STATE_IDLE;
    }

    private void setState(int state) {
        mState = state;
        for (EventListener listener : mListeners) {
            listener.onPlayerStateChanged(mPlayWhenReady, state);
        }
    }
}
