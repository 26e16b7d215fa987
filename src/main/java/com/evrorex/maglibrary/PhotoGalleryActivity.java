/*
 * Shows a swipeable gallery of the images passed in the launching intent, opening at the tapped
 * index, and shares the image on screen through the toolbar menu. onCreate reads the intent
 * extras, measures the display and wires the pager to its adapter and to a circle page indicator.
 * onConfigurationChanged resizes the pager whenever the configuration changes. Each share item
 * goes through shareImage, which downloads the current image on a background thread and saves it
 * as a JPEG on external storage. Back on the main thread it builds a tracking link from the first
 * image's share data and the stored user id, then hands the file to a Facebook, Twitter, WhatsApp,
 * email or generic ACTION_SEND share method. Most of those methods also log analytics events, and
 * two preference flags are written on back press and on orientation change.
 */
package com.evrorex.maglibrary;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.snackbar.Snackbar;
import com.evrorex.maglibrary.models.PhotoGalleryValues;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.DeviceUtils;
import com.evrorex.maglibrary.utils.ImageLoader;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.StatusBarTinter;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.views.CirclePageIndicator;

import database.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

public class PhotoGalleryActivity extends AppCompatActivity {

    /**
     * Pager holding one page per image; its height is set only in onConfigurationChanged, so
     * before the first configuration change it keeps the height from the layout.
     */
    private ViewPager viewPager;
    private DisplayMetrics displayMetrics;
    /**
     * Pixel size of the display, read in onCreate and read again on every configuration change.
     */
    private int screenWidth, screenHeight;
    /**
     * Filled only in onCreate, as a quarter and a third of the screen's two sides, swapped by
     * orientation.
     */
    private int thumbnailWidth, thumbnailHeight;
    private int orientation;
    private ImageLoader imageLoader;
    LayoutInflater layoutInflater;
    private CirclePageIndicator pageIndicator;
    /**
     * Replaced in onCreate by the intent's "images" list; the adapter count and every share lookup
     * read this list.
     */
    private ArrayList<PhotoGalleryValues> images = new ArrayList<PhotoGalleryValues>();
    /**
     * Index of the page shown first; defaults to 0 when the intent has no "tappedPosition" extra.
     */
    private int tappedPosition = 0;
    private Toolbar toolbar;
    float screenDiagonal;
    /**
     * Orientation at creation, compared on each configuration change to decide whether to set the
     * reset flag.
     */
    private int initialOrientation;
    /**
     * Anchor view for every snackbar shown by showSnackbar.
     */
    private LinearLayout coordinateLayout;

    @Override
    public void onBackPressed() {
        // The "photoGalleryActivity" flag is cleared after the default back handling; the toolbar
        // home button also comes through here, so both exits clear it.
        super.onBackPressed();
        AppPreferences.getInstance(PhotoGalleryActivity.this).putBoolean("photoGalleryActivity", false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The flag is set whenever the new orientation differs from the one at creation; nothing
        // in this class sets it back to false.
        if (initialOrientation != newConfig.orientation) {
            AppPreferences.getInstance(PhotoGalleryActivity.this).putBoolean("resetArticleOrienation", true);
        }
        // Orientation and metrics are read again because the old values describe the previous
        // configuration.
        orientation = getResources().getConfiguration().orientation;
        displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // Size the pager relative to the screen height
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.FILL_PARENT;

        // Height is a share of the screen height, picked by the screen_type resource and the
        // orientation (1 is portrait in Configuration); for example, a screen 1920 px high with
        // screen_type "1" gets 1536 px in portrait and 1344 px otherwise.
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1")) {
            if (orientation == 1)
                layoutParams.height = (int) (screenHeight * 0.8);
            else
                layoutParams.height = (int) (screenHeight * 0.7);
        } else {
            if (orientation == 1)
                layoutParams.height = (int) (screenHeight * 0.9);
            else
                layoutParams.height = (int) (screenHeight * 0.8);
        }


        // Reassigning the params makes the pager lay itself out again with the new height.
        viewPager.setLayoutParams(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView; when screen_type is "1" the activity is also locked to portrait.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getResources().getString(R.string.screen_type).equalsIgnoreCase("1"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_layout);
        setStatusBarColor(R.color.articleStatusColor);

        coordinateLayout = (LinearLayout) findViewById(R.id.coordinateLayout);
        viewPager = (ViewPager) findViewById(R.id.galleryViewPager);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The intent must carry this list, because getCount reads its size as soon as the adapter
        // is attached.
        images = getIntent().getParcelableArrayListExtra("images");
        tappedPosition = getIntent().getIntExtra("tappedPosition", 0);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        imageLoader = new ImageLoader(getApplicationContext());

        // Screen size in inches
        orientation = getResources().getConfiguration().orientation;
        displayMetrics = getResources().getDisplayMetrics();
        // Fills the same metrics object from the default display, so the values below reflect that
        // display.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Pixels divided by dots per inch give inches per side; for example, 1080 px at 400 dpi is
        // 2.7 in and 1920 px at 400 dpi is 4.8 in, so x is 7.29 and y is 23.04.
        double x = Math.pow(displayMetrics.widthPixels / displayMetrics.xdpi, 2);
        double y = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // Continuing the example, the square root of 30.33 is about 5.51, which rounds to a 6 in
        // diagonal.
        screenDiagonal = (float) Math.round(Math.sqrt(x + y));

        // In portrait, a 1080 x 1920 screen gives a thumbnail 480 px high and 360 px wide;
        // otherwise the sides are swapped so the sizes stay the same.
        if (orientation == 1) {
            thumbnailHeight = screenHeight / 4;
            thumbnailWidth = screenWidth / 3;
        } else {
            thumbnailHeight = screenWidth / 4;
            thumbnailWidth = screenHeight / 3;
        }


        // Initial Orientation
        initialOrientation = getResources().getConfiguration().orientation;

        pageIndicator = (CirclePageIndicator) findViewById(R.id.circularIndicator);
        pageIndicator.setmExtraSpacing(10);
        // The adapter is attached before the indicator and before the jump to the tapped page,
        // because the indicator reads its page count from the pager's adapter and setCurrentItem
        // only applies once pages exist.
        viewPager.setAdapter(new GalleryPagerAdapter());
        pageIndicator.setViewPager(viewPager);
        viewPager.setCurrentItem(tappedPosition);


    }



    /**
     * Builds each page on demand from the images list and uses the page view itself as the key the
     * pager tracks.
     */
    public class GalleryPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoGalleryValues imgModel = images.get(position);
            // Inflated with no parent and added to the container by hand, because the pager
            // expects instantiateItem to add the page itself.
            View imgLayout = layoutInflater.inflate(R.layout.photogallery, null);
            final ProgressBar loading = (ProgressBar) imgLayout.findViewById(R.id.loading);
            PhotoView imageView = (PhotoView) imgLayout.findViewById(R.id.imageView);
            TextView descriptionView = (TextView) imgLayout.findViewById(R.id.imageDescription);
            // Glide loads the image from the model's URL into the zoomable PhotoView off the main
            // thread, tied to the application context.
            com.bumptech.glide.Glide.with(getApplicationContext()).load(imgModel.getmUrl()).into(imageView);

            container.addView(imgLayout);
            // The returned view is the page key; isViewFromObject matches on identity, so both
            // methods must use the same object.
            return imgLayout;
        }

        /**
         * Removes the page view that instantiateItem returned as the key.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Treats a package as installed when a lookup by its name succeeds; a NameNotFoundException
     * means it is not installed.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shares text only, because no image file is passed in; when the Facebook package is missing,
     * a snackbar is shown instead.
     */
    private void shareToFacebook(String title, String url) {

        if (isPackageInstalled("com.facebook.katana")) {
// Create the new Intent using the 'Send' action.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(title) + "\n\n" + url);
            // Picks the first activity whose package name contains the Facebook package; if none
            // matches, nothing is launched and nothing is logged.
            for (ResolveInfo appinfo : getApplicationContext().getPackageManager().queryIntentActivities(intent, 0)) {
                if (appinfo.activityInfo.packageName.contains("com.facebook.katana")) {
                    ComponentName cn = new ComponentName(appinfo.activityInfo.applicationInfo.packageName,
                            appinfo.activityInfo.name);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setComponent(cn);
                    // The chooser is started from the application context, so
                    // FLAG_ACTIVITY_NEW_TASK is required because there is no activity task to
                    // join.
                    getApplicationContext().startActivity(
                            Intent.createChooser(intent, "Share with").setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                                    | Intent.FLAG_ACTIVITY_NEW_TASK));
                    /** Flurry analytics */
                    FlurryAgent.onStartSession(this, DeviceUtils.getFlurryApiKey());
                    // The tracker event is logged inside an explicit Flurry session started just
                    // before and ended just after.
                    com.evrorex.maglibrary.utils.AnalyticsTracker2 analyticsTracker = new com.evrorex.maglibrary.utils.AnalyticsTracker2(
                            this);
                    analyticsTracker.logEvent("Article Sharing", "facebook");
                    FlurryAgent.onEndSession(this);
                    /** Share event analytics */
                    HashMap<String, Object> tsmp = new HashMap<String, Object>();
                    tsmp.put("Platform", "Facebook");
                    tsmp.put("Type", "Article");
                    tsmp.put("OS", "Android");
                    AppUtils.trackEvent(getApplicationContext(), tsmp);
                    break;
                }
            }
        } else {
            showSnackbar(getResources().getString(R.string.fb_not_found));
        }
    }

    /**
     * Colors the status bar; below Lollipop a tint helper is used on KitKat.
     *
     * @param color color resource id
     */
    private void setStatusBarColor(int color) {
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set before setStatusBarColor has any visible
        // effect; versions before KitKat get no tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(color));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarTinter tintManager = new StatusBarTinter(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getResources().getColor(color));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Adds the share actions that onOptionsItemSelected routes to shareImage.
        getMenuInflater().inflate(R.menu.menu_photo_article, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home goes through onBackPressed, which closes the activity and clears the gallery flag.
        if (id == android.R.id.home) {
            this.onBackPressed();
        }
        // Each id is checked on its own, and every share item starts one download task; the
        // superclass is always called and its result returned.
        if (id == R.id.action_facebook)
            shareImage(id);
        if (id == R.id.action_twitter) {
            shareImage(id);
        }
        if (id == R.id.action_whatsapp)
            shareImage(id);
        if (id == R.id.action_email) {
            shareImage(id);
        }
        if (id == R.id.action_more)
            shareImage(id);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs a background download and save, then on the main thread dispatches to the share method
     * chosen by shareId.
     */
    private void shareImage(final int shareId) {
        // The page index is captured on the main thread so the saved file name matches the page at
        // tap time.
        final int pos = viewPager.getCurrentItem();
        String imgUrl = images.get(viewPager.getCurrentItem()).getmUrl();
        new AsyncTask<String, Void, File>() {
            // Created when the task is built on the main thread, shown in onPreExecute and
            // dismissed in onPostExecute.
            ProgressDialog progressDialog = new ProgressDialog(PhotoGalleryActivity.this,
                    R.style.Theme_PurchaseMessage);

            @Override
            protected File doInBackground(String... params) {
                try {
                    imageLoader.fetchImage(params[0]);
                } catch (ExecutionException e1) {
                    e1.printStackTrace();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                Bitmap bitmap = null;
                try {
                    // Opens the URL's content as a stream and decodes it; an IOException is only
                    // printed and leaves bitmap null.
                    InputStream inputStream = (InputStream) new URL(params[0]).getContent();
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                // Save image to file
                String root = Environment.getExternalStorageDirectory().toString();
                // Files go into one fixed folder under the external storage root; mkdirs creates
                // it if it does not exist yet.
                File myDir = new File(root + "/.ReadoraShare");
                myDir.mkdirs();
                // One file per page index, so page 3 is saved as photoGalleryShare3.jpg and
                // overwrites an earlier share of that page.
                String fname = "photoGalleryShare" + String.valueOf(pos) + ".jpg";
                File file = new File(myDir, fname);
                // The old file is deleted before the null check, so a failed download never leaves
                // an older image behind to be shared.
                if (file.exists())
                    file.delete();
                // A null result makes the share methods that take a file fall back to text only.
                if (bitmap == null)
                    return null;
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // JPEG at quality 80; if encoding fails, the outer catch deletes the
                        // partial file and returns null.
                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out))
                            throw new IOException("JPEG encoding failed");
                        out.flush();
                    } finally {
                        // The finally block closes the stream whether or not encoding succeeds.
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                    return null;
                }
                return file;
            }

            @Override
            protected void onPostExecute(File result) {
                super.onPostExecute(result);
                // Skips sharing if the activity is already finishing when the download completes.
                if (!isFinishing()) {
                    // Title, description and link come from the first image in the list, not from
                    // the page on screen.
                    PhotoGalleryValues shareValues = images.get(0);
                    // With a user id of 42, a share URL of base/a becomes
                    // base/a?mg_pf=android_readora&utm_ID=42.
                    String url = shareValues.getShareUrl() + "?mg_pf=android_readora";
                    DatabaseHelper databaseHelper = new DatabaseHelper(PhotoGalleryActivity.this);
                    // Opens the database only if its handle is not already open before reading the
                    // user.
                    if (!databaseHelper.getDatabase().isOpen())
                        databaseHelper.open();
                    UserDetails userDetails = databaseHelper.getUserDetails();
                    if (userDetails != null) {
                        // The user id is added only when it is non-null, non-empty and not "0".
                        if (userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equalsIgnoreCase("0"))
                            url = url + "&utm_ID=" + userDetails.getUserID();
                    }
                    // The dialog is dismissed before any share UI is launched.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    // Facebook is the only target that receives no image file; every other case
                    // passes the saved file, which may be null.
                    switch (shareId) {
                        case R.id.action_facebook:
                            shareToFacebook(shareValues.getShareTitle(), url);
                            break;
                        case R.id.action_twitter:
                            shareToTwitter(result, shareValues.getShareTitle(), url);
                            break;
                        case R.id.action_whatsapp:
                            // The share title becomes the first text block and the short
                            // description the second in the WhatsApp message.
                            shareToWhatsapp(result, shareValues.getShareTitle(), shareValues.getShareShortDesc(), url);
                            break;
                        case R.id.action_email:
                            // The "article" type selects the HTML body in shareByEmail.
                            shareByEmail("article", result, shareValues.getShareTitle(), shareValues.getShareShortDesc(), url);
                            break;

                        case R.id.action_more:
                            shareToOthers(result, shareValues.getShareTitle(), url);
                            break;
                    }

                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before doInBackground, so the loading dialog is visible
                // while the image downloads.
                progressDialog.setMessage(getResources().getString(R.string.com_facebook_loading));

                if (progressDialog != null && !progressDialog.isShowing())
                    progressDialog.show();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imgUrl);

    }


    /**
     * Builds a long snackbar on coordinateLayout with yellow text; the OK action has an empty
     * listener, so tapping it only dismisses the bar.
     */
    private void showSnackbar(String message) {
        Snackbar snackbar = Snackbar
                .make(coordinateLayout, "" + message, Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

        snackbar.setActionTextColor(Color.WHITE);

        View sbView = snackbar.getView();
        // The snackbar's own text view is looked up so its gravity and color can be changed.
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    /**
     * Both branches send through a chooser; only the article branch builds its body from
     * buildArticleHtml.
     */
    public void shareByEmail(String type, File f, String title, String shortDes, String url) {

        Intent i;
        // In both branches a null f sends the message without an attachment.
        // The other branch restricts targets to mail apps through the message/rfc822 type.
        if (type.equalsIgnoreCase("article")) {
            i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, title);
            i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(buildArticleHtml(title, shortDes, url)));
            if (f != null) {
                // The authority is the package name plus ".provider", which must match the
                // FileProvider declared for the app; FileProvider rejects files outside its
                // configured paths.
                Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", f);
                i.putExtra(Intent.EXTRA_STREAM, uri);
            }
        } else {
            i = new Intent(android.content.Intent.ACTION_SEND);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
            i.putExtra(Intent.EXTRA_SUBJECT, title);
            i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shortDes) + "\n\n Read more on -  " + url);
            if (f != null) {
                Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", f);
                i.putExtra(Intent.EXTRA_STREAM, uri);
            }
        }

        // Started from the activity itself, so in the article branch the chooser opens in the
        // current task.
        startActivity(Intent.createChooser(i, "Send mail using..."));

    }

    /**
     * No install check here; the chooser lists every app that accepts the intent, and the
     * analytics events are logged once it is launched.
     */
    public void shareToOthers(File f, String shortDesc, String url) {

        Intent i = new Intent(Intent.ACTION_SEND);
        if (f != null) {
            // With a saved file the intent carries the image as a stream; without one it falls
            // back to plain text.
            i.setType("image/*");
            i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", f));
        } else {
            i.setType("text/plain");
        }
        i.putExtra(Intent.EXTRA_SUBJECT, shortDesc);
        i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(shortDesc) + "\n\n" + url);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(i, "Share with..."));
        /** Flurry analytics */
        FlurryAgent.onStartSession(this, DeviceUtils.getFlurryApiKey());
        com.evrorex.maglibrary.utils.AnalyticsTracker2 analyticsTracker = new com.evrorex.maglibrary.utils.AnalyticsTracker2(this);
        analyticsTracker.logEvent("Article Sharing", "Other");
        FlurryAgent.onEndSession(this);
        /** Share event analytics */
        HashMap<String, Object> tsmp = new HashMap<String, Object>();
        tsmp.put("Platform", "More");
        tsmp.put("Type", "Article");
        tsmp.put("OS", "Android");
        AppUtils.trackEvent(getApplicationContext(), tsmp);
    }

    /**
     * Sends the image when one exists, plus the title and link, to the first matching Twitter
     * activity; when the app is missing, a snackbar is shown.
     */
    public void shareToTwitter(File mediaPath, String title, String url) {

        if (isPackageInstalled("com.twitter.android")) {

            Intent share = new Intent(Intent.ACTION_SEND);
            if (mediaPath != null) {
                share.setType("image/*");

                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", mediaPath));
            } else {
                share.setType("text/plain");
            }

            share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(title) + "\n\n" + url);
            for (ResolveInfo appinfo : getApplicationContext().getPackageManager().queryIntentActivities(share, 0)) {
                // Matches on the activity class name containing "twitter", unlike the Facebook
                // method, which matches the package name.
                if (appinfo.activityInfo.name.contains("twitter")) {
                    ComponentName cn = new ComponentName(appinfo.activityInfo.applicationInfo.packageName,
                            appinfo.activityInfo.name);
                    share.addCategory(Intent.CATEGORY_LAUNCHER);
                    share.setComponent(cn);
                    getApplicationContext().startActivity(
                            Intent.createChooser(share, "Share with").setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                                    | Intent.FLAG_ACTIVITY_NEW_TASK));
                    /** Flurry analytics */
                    FlurryAgent.onStartSession(this, DeviceUtils.getFlurryApiKey());
                    com.evrorex.maglibrary.utils.AnalyticsTracker2 analyticsTracker = new com.evrorex.maglibrary.utils.AnalyticsTracker2(
                            this);
                    analyticsTracker.logEvent("Article Sharing", "twitter");
                    FlurryAgent.onEndSession(this);
                    /** Share event analytics */
                    HashMap<String, Object> tsmp = new HashMap<String, Object>();
                    tsmp.put("Platform", "Twitter");
                    tsmp.put("Type", "Article");
                    tsmp.put("OS", "Android");
                    AppUtils.trackEvent(getApplicationContext(), tsmp);
                    break;
                }
            }
        } else {
            showSnackbar(getResources().getString(R.string.twiiter_not_found));
        }

    }

    /**
     * Sends the image when one exists, plus two text blocks and the link, to WhatsApp; when the
     * app is missing, a snackbar is shown.
     */
    public void shareToWhatsapp(File mediaPath, String shortDesc, String article, String url) {

        if (isPackageInstalled("com.whatsapp")) {
            Intent share = new Intent(Intent.ACTION_SEND);

            if (mediaPath != null) {
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", mediaPath));
            } else {
                share.setType("text/plain");
            }

            share.putExtra(Intent.EXTRA_TEXT,
                    Html.fromHtml(shortDesc) + "\n\n" + Html.fromHtml(article) + "\n\nRead more on -   " + url);
            for (ResolveInfo appinfo : getApplicationContext().getPackageManager().queryIntentActivities(share, 0)) {
                // Matches the activity class name on the WhatsApp package, then also pins the
                // intent to that package with setPackage.
                if (appinfo.activityInfo.name.contains("com.whatsapp")) {
                    ComponentName cn = new ComponentName(appinfo.activityInfo.applicationInfo.packageName,
                            appinfo.activityInfo.name);
                    share.addCategory(Intent.CATEGORY_LAUNCHER);
                    share.setComponent(cn);
                    share.setPackage("com.whatsapp");
                    getApplicationContext().startActivity(
                            Intent.createChooser(share, "Share with").setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                                    | Intent.FLAG_ACTIVITY_NEW_TASK));
                    /** Flurry analytics */
                    FlurryAgent.onStartSession(this, DeviceUtils.getFlurryApiKey());
                    com.evrorex.maglibrary.utils.AnalyticsTracker2 analyticsTracker = new com.evrorex.maglibrary.utils.AnalyticsTracker2(
                            this);
                    analyticsTracker.logEvent("Article Sharing", "Whatsapp");
                    FlurryAgent.onEndSession(this);
                    /** Share event analytics */
                    HashMap<String, Object> tsmp = new HashMap<String, Object>();
                    tsmp.put("Platform", "Whatsapp");
                    tsmp.put("Type", "Article");
                    tsmp.put("OS", "Android");
                    AppUtils.trackEvent(getApplicationContext(), tsmp);
                    break;
                }
            }
        } else {
            showSnackbar(getResources().getString(R.string.whatsapp_not_found));
        }

    }

    /**
     * Puts heading, shortDesc and url into a fixed HTML email template as they are, with no
     * escaping, and with url placed in an unquoted href attribute.
     */
    private String buildArticleHtml(String heading, String shortDesc, String url) {

        String emailContent = "";
        try {
            // The template ends in a fixed promotional footer; shareByEmail later turns the whole
            // document into styled text with Html.fromHtml.
            emailContent = "\ufeff<!doctype html>\n"
                    + "<html>\n" + "<head>\n" + "<meta charset=\"utf-8\">\n"
                    + "\t<meta name=\"viewport\" content=\"width=device-width\" />\n"
                    + " <!--[if mso]>\n"
                    + " <style> body,table tr,table td,a, span,table.MsoNormalTable { font-family:Arial, Helvetica, sans-serif !important !important; }</style>\n"
                    + " <!--<![endif]-->\n"
                    + " <link href='https://fonts.googleapis.com/css?family=Hind:400,700' rel='stylesheet' type='text/css'>\n"
                    + "</head>\n" + "\n"
                    + "<body style=\"font-family: 'Hind', Arial , sans-serif;\">\n"
                    + "<center>\n"
                    + " <table width=\"100%\" border=\"0\" style=\"max-width:600px;border:0px solid #999999;text-align:center\" cellpadding=\"0\" cellspacing=\"0\">\n"
                    + " \t<tr>\n" + " \t<td>\n"
                    + " \t<p style=\"color:#f36814;font-size:16px;padding:15px;margin:0;text-align:left\">I\u2019m sharing a premium magazine article from Readora with you because I think you\u2019ll really like it!</p>\n"
                    + " </td>\n" + " </tr>\n" + " <tr>\n"
                    + " <td style=\"background:#fff;padding:0px;border-bottom: 1px solid #ececec;\" align=\"left\">\n"
                    + " \n"
                    + " <a href=\"#\" style=\"text-decoration:none;\"><h3 style=\"padding:10px 15px;color:#4c4b4b;font-size:23px;font-weight:400;margin:10px 0px 0px 0px;line-height:26px;\">"
                    + heading
                    + "</h3></a>\n"
                    + " <p style=\"color:#4C4B4B;font-size:16px;padding:0 15px;margin-top:5px;\">"
                    + shortDesc
                    + " &nbsp; <a href=" + url + " style=\"color:#1595de;text-decoration:none;\">Read More</a></p>\n"
                    + " </td>\n" + " </tr>\n" + " </table>\n"
                    + "<br><br> <table width=\"100%\" align=\"center\" border=\"0\" style=\"max-width:596px;text-align:left;background:#262626;color:#fff;\" cellpadding=\"0\" cellspacing=\"0\">\n"
                    + " \t<tr valign=\"middle\" align=\"center\">\n" + " \t<td align=\"center\" valign=\"middle\">\n"
                    + " <p style=\"margin:10px;\">Read unlimited Articles & Magazines with <b>Readora GOLD</b></p>\n"
                    + " <a href=\"www.readora.example/readoragold/\" style=\"text-decoration:none;display:block;width:200px;padding:8px 10px;color:#232013;background:#ffd700;margin:10px auto 15px auto;border-radius:5px;\">Try for FREE Now</a>\n"
                    + " </td>\n" + " </tr>\n" + " </table> \n"
                    + "</center>\n" + "</body>\n" + "</html>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The string stays empty only if building the template throws.
        return emailContent;
    }

}
