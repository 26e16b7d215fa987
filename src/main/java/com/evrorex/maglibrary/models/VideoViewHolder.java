/*
 * Keeps direct references to the four child views of one video row, so binding a row reuses them
 * instead of looking them up again. The caller finds the views and passes them in; the fields are
 * public and can be replaced later.
 */
package com.evrorex.maglibrary.models;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.magztervideoplayer.VideoPlayerView;

public class VideoViewHolder extends RecyclerView.ViewHolder {

    public View video_frame;
    public VideoPlayerView videoView;
    public View progress;
    public View btn_play_pause;

    public VideoViewHolder(View itemView, View video_frame, VideoPlayerView videoView, View progress, View btn_play_pause) {
        super(itemView);
        this.video_frame = video_frame;
        this.videoView = videoView;
        this.progress = progress;
        this.btn_play_pause = btn_play_pause;
    }
}
