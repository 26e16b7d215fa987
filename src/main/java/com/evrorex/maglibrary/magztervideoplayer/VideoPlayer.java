package com.evrorex.maglibrary.magztervideoplayer;

/**
 * Plays one video at a time in a given view; starting another one stops the first.
 */
public interface VideoPlayer<T> {

    void play(T item, VideoPlayerView view, String url);

    // Stops the current video and lets go of its view.
    void reset();

    void release();
}
