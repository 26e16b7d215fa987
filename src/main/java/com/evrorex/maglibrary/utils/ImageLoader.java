/*
 * Each display method builds a Glide request bound to the target view and caches it with
 * DiskCacheStrategy.ALL. The placeholder form uses one drawable for both loading and errors, and
 * the profile form crops to a circle. preload fills the disk cache through the stored application
 * context, so a later load is served from disk. The other methods are alternative names.
 */
package com.evrorex.maglibrary.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.concurrent.ExecutionException;

// Loads remote images into views through Glide, caching them on disk.
public class ImageLoader {

    private final Context context;

    public ImageLoader(Context context) {
        // The application context is kept so the loader never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    public ImageLoader() {
        // Null if called before EvrorexApp.onCreate.
        this.context = EvrorexApp.getContext();
    }

    private RequestBuilder<Drawable> request(String url, ImageView view) {
        // Binding to the view ties the request to the lifecycle of the screen holding it.
        return Glide.with(view).load(url).diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    public void load(String url, ImageView view) {
        request(url, view).into(view);
    }

    public void load(String url, ImageView view, int placeholder) {
        // 0 means no placeholder, so the plain load runs.
        if (placeholder != 0) {
            request(url, view).placeholder(placeholder).error(placeholder).into(view);
        } else {
            load(url, view);
        }
    }

    public void displayImage(String url, ImageView view) {
        load(url, view);
    }

    public void displayImage(String url, ImageView view, int placeholder) {
        load(url, view, placeholder);
    }

    public void loadImage(String url, ImageView view) {
        load(url, view);
    }

    public void displayThumb(String url, ImageView view) {
        load(url, view);
    }

    public void loadProfileImage(String url, ImageView view) {
        request(url, view).circleCrop().into(view);
    }

    public void loadUserImage(String url, ImageView view) {
        loadProfileImage(url, view);
    }

    public void loadPostImage(String url, ImageView view) {
        load(url, view);
    }

    // Fetches an image into the disk cache and waits for it, so that a later load shows it at once.
    // It blocks: callers run it off the main thread.
    public void preload(String url) throws ExecutionException, InterruptedException {
        // get() waits for the download and throws if it failed or the wait was interrupted.
        Glide.with(context).downloadOnly().load(url).submit().get();
    }

    public void cacheImage(String url) throws ExecutionException, InterruptedException {
        preload(url);
    }

    public void fetchImage(String url) throws ExecutionException, InterruptedException {
        preload(url);
    }
}
