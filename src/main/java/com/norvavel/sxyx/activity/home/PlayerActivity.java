/*
 * Plays a local video file whose path arrives in the "path" extra. init builds the ExoPlayer and
 * attaches it to the view, and then play wraps the path in a file Uri and prepares an extractor
 * media source read through a file data source. Play-when-ready is set beforehand, so playback
 * begins once the source is ready, without a separate start call. onDestroy releases the player
 * and clears the field.
 */
package com.norvavel.sxyx.activity.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.exoplayer.widget.PlayerView;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.norvavel.sxyx.R;
import com.norvavel.sxyx.base.BaseActivity;

import java.io.File;

/**
 * 播放视频本地视频
 */
public class PlayerActivity extends BaseActivity implements View.OnClickListener {
    private PlayerView playerView;
    private SimpleExoPlayer player;

    /**
     * The extra is a file system path rather than a Uri; play turns it into one.
     */
    public static void start(Context context, String path) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_player;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        playerView = $(R.id.playerView);
        initPlayer();
        // initPlayer must run first, because play uses the player field that it creates.
        play(getIntent().getStringExtra("path"));
    }

    private void initPlayer() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelector trackSelector = new DefaultTrackSelector(bandwidthMeter);
        player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this), trackSelector);
        PlayerEventListener eventListener = new PlayerEventListener();
        player.addListener(eventListener);
        // Set before prepare, so the video starts by itself as soon as enough of it has loaded.
        player.setPlayWhenReady(true);
        //不显示全屏效果
        playerView.setEnableFullscreen(false);
        //自适应
        playerView.setResizeMode(0);
        playerView.setPlayer(player);
    }

    public void play(String path) {
        File videoFile = new File(path);
        // The file data source opens the path of a file:// Uri; a content:// Uri has no such path.
        Uri videoUri = Uri.fromFile(videoFile);
        FileDataSourceFactory factory = new FileDataSourceFactory();
        MediaSource mediaSource = new ExtractorMediaSource.Factory(factory).createMediaSource(videoUri);
        player.prepare(mediaSource);
    }

    @Override
    protected void onDestroy() {
        // Releasing frees the player's decoders and other resources; clearing the field means the
        // activity holds no released instance.
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    private class PlayerEventListener extends Player.DefaultEventListener {
    }
}
