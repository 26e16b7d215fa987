package com.evrorex.maglibrary.magztervideoplayer;

/**
 * Hears which video a player started.
 */
public interface VideoPlayerListener {

    void onVideoChanged(VideoItem item);
}
