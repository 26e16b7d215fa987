/*
 * Downloads an image, saves it as a JPEG in a hidden share folder on external storage, and returns
 * a FileProvider URI for it together with the share text and share type. params[0] is the image
 * URL, params[1] and params[3] are joined by a space into the share URL, and params[2] must be an
 * integer for setShareBy. The context must implement ShareListener, which receives the result on
 * the main thread.
 */
package app.magazine.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.evrorex.maglibrary.models.IssueSharingProperty;
import com.evrorex.maglibrary.utils.BackgroundTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ShareScreenshotTask extends BackgroundTask<String, Void, IssueSharingProperty> {
    private ShareListener listener;
    private Context context;
    private RequestManager requestManager;

    public ShareScreenshotTask(Context context) {
        this.listener = (ShareListener) context;
        this.context = context;
        this.requestManager = Glide.with(context);
    }

    @Override
    protected IssueSharingProperty doInBackground(String... params) {
        Bitmap bitmap = null;

        try {
            // Glide's submit().get() blocks until the load finishes, which is why it runs here in
            // the background.
            bitmap = requestManager.asBitmap()
                    .load(params[0])
                    .submit(-1, -1)
                    .get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If Glide fails, the image is read again straight from the URL and decoded.
        if (bitmap == null) {
            try {
                URL url = new URL(params[0]);
                InputStream inputStream = (InputStream) url.getContent();
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Periodix/.PeriodixShare");
        directory.mkdirs();

        // Files are named by the current millis, so each share writes a new file.
        String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
        File imageFile = new File(directory, fileName);

        if (imageFile.exists()) {
            imageFile.delete();
        }

        boolean saved = false;
        if (bitmap != null) {
            try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                // Saved at JPEG quality 80; saved stays false when the bitmap is null or
                // compression fails.
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
            } catch (Exception e) {
                saved = false;
                e.printStackTrace();
            }
        }

        IssueSharingProperty property = new IssueSharingProperty();
        if (saved) {
            // The URI is set only after a successful save. Its authority is the package name plus
            // ".provider", which must match a FileProvider declared by the app, or getUriForFile
            // throws.
            property.setScreenShotUri(FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", imageFile));
        }
        // The share URL and share type are set even when no image was saved.
        property.setShareUrl(params[1] + " " + params[3]);
        property.setShareBy(Integer.parseInt(params[2]));

        return property;
    }

    @Override
    protected void onPostExecute(IssueSharingProperty result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onShareReady(result);
        }
    }

    public interface ShareListener {
        void onShareReady(IssueSharingProperty result);
    }
}
