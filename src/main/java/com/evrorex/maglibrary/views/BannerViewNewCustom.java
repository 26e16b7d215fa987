package com.evrorex.maglibrary.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evrorex.maglibrary.models.Banners;

import java.util.ArrayList;

/**
 * Container for the home screen's promotional banners.
 */
public class BannerViewNewCustom extends FrameLayout {

    public BannerViewNewCustom(Context context) {
        super(context);
    }

    public BannerViewNewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Told which banner of the list was tapped.
     */
    public interface BannerClickListener {
        void onBannerClicked(ArrayList<Banners> banners, int position);
    }
}
