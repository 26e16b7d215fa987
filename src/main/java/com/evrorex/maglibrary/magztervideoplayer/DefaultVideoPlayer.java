package com.evrorex.maglibrary.magztervideoplayer;

import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays a video URL in a VideoPlayerView as soon as it is prepared. Only one view plays at a time:
 * a new play call or reset stops the one before.
 */
public class DefaultVideoPlayer implements VideoPlayer<VideoItem> {

    private final VideoPlayerListener listener;
    private VideoPlayerView currentView;

    public DefaultVideoPlayer(VideoPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void play(final VideoItem item, final VideoPlayerView view, String url) {
        reset();
        if (view == null || url == null || url.isEmpty()) {
            return;
        }
        currentView = view;
        view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                view.setPrepared(true);
                if (!view.isPaused()) {
                    view.start();
                }
            }
        });
        view.setVideoURI(Uri.parse(url));
        if (listener != null) {
            listener.onVideoChanged(item);
        }
    }

    @Override
    public void reset() {
        if (currentView != null) {
            currentView.stopPlayback();
            currentView.setPrepared(false);
            currentView = null;
        }
    }

    @Override
    public void release() {
        reset();
    }
}
