/*
 * Shows a modal dialog that plays a media file with ExoPlayer. A caller builds it through
 * newInstance, which stores the Uri in the arguments. onCreateDialog inflates the layout, creates
 * the player with initPlayer and hands the Uri to play, which wraps it in a file-backed media
 * source and prepares the player. The player field is shared by these methods and the event
 * listener, and onDestroyView releases it and sets it back to null.
 */
package com.norvavel.sxyx.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.exoplayer.widget.PlayerView;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.norvavel.sxyx.R;

public final class PlayerFragment extends DialogFragment implements View.OnClickListener, DialogInterface.OnDismissListener {

    private PlayerView playerView;
    private SimpleExoPlayer player;

    /**
     * The Uri is stored under the "uri" key, which both onCreateDialog and onViewCreated read
     * back, so building the fragment any other way leaves them without arguments to read.
     */
    public static PlayerFragment newInstance(Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        PlayerFragment fragment = new PlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity's content view serves only as the parent for layout parameters; with
        // attachToRoot false the inflated view is not added to it.
        ViewGroup container = (ViewGroup) getActivity().findViewById(android.R.id.content);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_player, container, false);
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setContentView(view);
        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        playerView = (PlayerView) view.findViewById(R.id.playerView);
        // initPlayer must run after playerView is found, because it attaches the player to that
        // view. It must also run before play, which calls prepare on the player field that
        // initPlayer assigns.
        initPlayer();
        play((Uri)getArguments().getParcelable("uri"));
        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This runs only if the dialog fragment produces a view. When the layout is set through
        // onCreateDialog alone, this callback may never fire, so onCreateDialog starts playback too.
        play((Uri)getArguments().getParcelable("uri"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a view torn down before initPlayer ran, and setting the field to
        // null marks that the player has been released.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Builds the player with default renderers and a track selector fed by a bandwidth meter,
     * registers the event listener, and binds the player to the view.
     */
    private void initPlayer() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(bandwidthMeter);
        player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(getContext()), trackSelector);
        player.addListener(new PlayerEventListener());
        playerView.setPlayer(player);
    }

    /**
     * Each call builds a new source and prepares the player with it, replacing what it held
     * before. The FileDataSourceFactory means the Uri is read as a local file. Nothing here sets
     * play-when-ready.
     */
    public void play(Uri uri) {

        FileDataSourceFactory factory = new FileDataSourceFactory();
        ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(factory).createMediaSource(uri);
        player.prepare(mediaSource);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    /**
     * Attached in initPlayer; its callbacks read the player field directly, so they depend on the
     * player still being assigned.
     */
    private class PlayerEventListener extends Player.DefaultEventListener {

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        }

        @Override
        public void onPositionDiscontinuity(@Player.DiscontinuityReason int reason) {
            if (player.getPlaybackError() != null) {
            } else {
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }
    }

}
