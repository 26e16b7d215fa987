/*
 * Builds a black full-screen frame holding one VideoPlayerView, attaches a MediaController to it
 * and hands the file from the intent to a DefaultVideoPlayer; a null or absent file closes the
 * screen at once. The lifecycle methods pause and resume the view and release the player when the
 * screen is destroyed.
 */
package com.evrorex.maglibrary.pdf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.evrorex.maglibrary.magztervideoplayer.DefaultVideoPlayer;
import com.evrorex.maglibrary.magztervideoplayer.VideoPlayerView;

import java.io.File;

/**
 * Plays a video file of an issue full screen, with the usual playback controls. The "path" extra
 * names the file and "duration" the second to start at.
 */
public class VideoPlayer extends Activity {

    private DefaultVideoPlayer player;
    private VideoPlayerView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoPlayerView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(root);

        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);

        String path = getIntent().getStringExtra("path");
        // The start offset is in whole seconds, 0 when the extra is absent; 90 seeks to 90000 ms.
        int start = getIntent().getIntExtra("duration", 0);
        player = new DefaultVideoPlayer(null);
        if (path != null && new File(path).exists()) {
            player.play(null, videoView, path);
            // Set after the video is given, which clears any earlier seek.
            if (start > 0) {
                videoView.seekTo(start * 1000);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the view paused so that onResume knows to restart it.
        videoView.setPaused(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts only a video that is prepared and was paused, so one still preparing is not
        // started early.
        if (videoView.isPrepared() && videoView.isPaused()) {
            videoView.setPaused(false);
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
