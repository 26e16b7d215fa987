/*
 * Both flags start false and are plain fields that the video itself never updates. setPrepared
 * only stores its value, while setPaused also pauses the video when it is playing at that moment.
 */
package com.evrorex.maglibrary.magztervideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that remembers whether its video was prepared and whether the user paused it.
 */
public class VideoPlayerView extends VideoView {

    private boolean paused;
    private boolean prepared;

    public VideoPlayerView(Context context) {
        super(context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        // Setting false only clears the flag and does not resume playback; starting again is left
        // to the caller.
        if (paused && isPlaying()) {
            pause();
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }
}
