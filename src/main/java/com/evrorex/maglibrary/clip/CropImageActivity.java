/*
 * Builds the crop screen in code from the launch intent. It reads the source and output uris,
 * configures a CropImageView with the guideline, aspect and percent options, adds Cancel and Crop
 * buttons, and then decodes the source image into the view. saveCrop asks the view for the cropped
 * bitmap, writes it to outputUri and returns the details parcel from the launch intent in the
 * result. Every failure path finishes with RESULT_CANCELED.
 */
package com.evrorex.maglibrary.clip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen that CropImage starts: the image with a crop window, "Crop" writes the chosen
 * part as JPEG to the output uri and finishes with CropImage.RESULT_CROPPED (the crop details
 * and output uri ride along), "Cancel" finishes with RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

    private CropImageView cropImageView;
    private Uri outputUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(CropImage.EXTRA_SOURCE);
        outputUri = intent.getParcelableExtra(CropImage.EXTRA_OUTPUT);

        cropImageView = new CropImageView(this);
        // The guideline name was written with name() in CropImage.ActivityBuilder.start, so
        // valueOf maps it back to the same constant.
        cropImageView.setGuidelines(CropImageView.Guidelines.valueOf(
                intent.getStringExtra(CropImage.EXTRA_GUIDELINES)));
        cropImageView.setFixedAspectRatio(intent.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false));
        // A percent of 0, which is also the default when the extra is missing, means no size
        // limit; landscape limits only the width.
        cropImageView.setMaxCropPercent(intent.getIntExtra(CropImage.EXTRA_CROP_PERCENT, 0),
                intent.getBooleanExtra(CropImage.EXTRA_LANDSCAPE, false));

        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        Button crop = new Button(this);
        crop.setText("Crop");
        crop.setOnClickListener(v -> saveCrop());

        LinearLayout buttons = new LinearLayout(this);
        // Zero width with weight 1 splits the row evenly between the two buttons.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(crop, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the crop view all the vertical space that the button row
        // leaves.
        layout.addView(cropImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(buttons);
        setContentView(layout);

        // If the stream cannot be opened, the screen finishes canceled. A stream that decodes to
        // null leaves the view empty, and Crop then cancels because getCroppedImage returns null.
        try (InputStream in = getContentResolver().openInputStream(source)) {
            cropImageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void saveCrop() {
        Bitmap cropped = cropImageView.getCroppedImage();
        // Without a bitmap or a destination there is nothing to write, so the caller gets
        // RESULT_CANCELED and no data.
        if (cropped == null || outputUri == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try (OutputStream out = getContentResolver().openOutputStream(outputUri)) {
            // Writes JPEG at quality 90. The try-with-resources closes the stream before the
            // result is set.
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        result.setData(outputUri);
        // The details parcel is copied from the launch intent, so the caller learns which page the
        // crop came from.
        result.putExtra(CropImage.EXTRA_DETAILS, (CropimageDetailsModel) getIntent().getParcelableExtra(CropImage.EXTRA_DETAILS));
        setResult(CropImage.RESULT_CROPPED, result);
        finish();
    }
}
