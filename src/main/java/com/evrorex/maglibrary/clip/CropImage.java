/*
 * Packs a source uri and crop options into an Intent for CropImageActivity and starts it for a
 * result. Callers chain activity(uri), any setters, then start(activity). The extra keys below are
 * the contract that both classes read and write. The caller matches
 * CROP_IMAGE_ACTIVITY_REQUEST_CODE in onActivityResult and checks RESULT_CROPPED as the result
 * code.
 */
package com.evrorex.maglibrary.clip;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the crop screen (CropImageActivity) for an image and collects its options. The screen
 * writes the cropped image to the output uri and finishes with result RESULT_CROPPED.
 */
public final class CropImage {

    /**
     * Both codes are 6709. The request code identifies this call in onActivityResult, and the
     * result code tells a finished crop apart from RESULT_CANCELED.
     */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 6709;
    public static final int RESULT_CROPPED = 6709;

    /**
     * Package-private keys that CropImageActivity reads back, so renaming one here changes both
     * sides together.
     */
    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_OUTPUT = "CROP_IMAGE_EXTRA_OUTPUT";
    static final String EXTRA_DETAILS = "CROP_IMAGE_EXTRA_DETAILS";
    static final String EXTRA_GUIDELINES = "CROP_IMAGE_EXTRA_GUIDELINES";
    static final String EXTRA_FIX_ASPECT_RATIO = "CROP_IMAGE_EXTRA_FIX_ASPECT_RATIO";
    static final String EXTRA_CROP_PERCENT = "CROP_IMAGE_EXTRA_CROP_PERCENT";
    static final String EXTRA_LANDSCAPE = "CROP_IMAGE_EXTRA_LANDSCAPE";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    /**
     * Holds options until start(). Options that are never set keep these defaults: guidelines
     * ON_TOUCH, no fixed ratio, percent 0 (no limit), not landscape, and a null output uri and
     * details.
     */
    public static final class ActivityBuilder {

        private final Uri source;
        private Uri outputUri;
        private CropimageDetailsModel cropDetails;
        private CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
        private boolean fixAspectRatio;
        private int cropPercent;
        private boolean landscape;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setOutputUri(Uri outputUri) {
            this.outputUri = outputUri;
            return this;
        }

        public ActivityBuilder setCropDetails(CropimageDetailsModel cropDetails) {
            this.cropDetails = cropDetails;
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            this.fixAspectRatio = fixAspectRatio;
            return this;
        }

        /**
         * 0 lets the whole image be cropped; any other value limits the crop to that percentage
         * of the image's width and height (of the width only for a landscape double page).
         */
        public ActivityBuilder setCropPercent(int cropPercent) {
            this.cropPercent = cropPercent;
            return this;
        }

        public ActivityBuilder setLandscape(boolean landscape) {
            this.landscape = landscape;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE, source);
            // A null output uri is still sent, and the crop screen then finishes with
            // RESULT_CANCELED when Crop is pressed.
            intent.putExtra(EXTRA_OUTPUT, outputUri);
            // The details object travels as a Parcelable and is put back into the result intent by
            // the crop screen.
            intent.putExtra(EXTRA_DETAILS, cropDetails);
            // The enum travels by name and CropImageActivity rebuilds it with valueOf, so this
            // value must stay a Guidelines constant name.
            intent.putExtra(EXTRA_GUIDELINES, guidelines.name());
            intent.putExtra(EXTRA_FIX_ASPECT_RATIO, fixAspectRatio);
            intent.putExtra(EXTRA_CROP_PERCENT, cropPercent);
            intent.putExtra(EXTRA_LANDSCAPE, landscape);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
