/*
 * Sends one piece of content (a title, a text, a link and an optional file) to email, Facebook,
 * Twitter, WhatsApp or the system share sheet. Both constructors fill the same fields and turn the
 * share type into the shorter content type used in analytics. Most share methods build an
 * ACTION_SEND intent from those fields, expose any attachment through a FileProvider URI and start
 * a chooser. Facebook instead goes through the Facebook SDK share dialog. shareMore,
 * shareOnTwitter and shareOnWhatsApp then log the share through Flurry, AnalyticsTracker2 and
 * AppUtils. The Twitter and WhatsApp paths first check that the target package is installed, and
 * show a Snackbar on the anchor view when it is not.
 */
package com.evrorex.maglibrary;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.facebook.share.model.ShareLinkContent;
import com.flurry.android.FlurryAgent;
import com.google.android.material.snackbar.Snackbar;
import com.evrorex.maglibrary.utils.AnalyticsTracker2;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.DeviceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ShareHelper {

    private String title = "";
    /**
     * Body of the share; shareByEmail and shareOnWhatsApp treat it as HTML, either embedding it in
     * an email page or stripping it to plain text.
     */
    private String text;
    private String url = "";
    private Context context;
    /**
     * View that the "not found" Snackbar attaches to; Snackbar.make needs it to sit in a view
     * hierarchy so that it can find a parent.
     */
    private View anchorView;
    /**
     * Optional file; when it is null, no method adds EXTRA_STREAM. When it is set, it must lie
     * under a path exposed by the app's ".provider" FileProvider.
     */
    private File attachment;
    private String shareType = "";
    /**
     * Sent as "Type" in the AppUtils share events; each constructor derives it from shareType.
     */
    private String contentType = "";

    /**
     * shareType must be non-null because equals is called on it. For example, "Article Sharing"
     * gives contentType "Article", and any other value such as "Video" is copied unchanged.
     */
    public ShareHelper(Context context, String text, String title, String url, View anchorView, String shareType) {
        this.context = context;
        this.text = text;
        this.title = title;
        this.url = url;
        this.anchorView = anchorView;
        this.shareType = shareType;
        if (shareType.equals("Article Sharing")){
            contentType = "Article";
        }else if (shareType.equals("Magazine Sharing")){
            contentType = "Magazine";
        }else {
            contentType = shareType;
        }
    }

    /**
     * Same mapping as the other constructor, but also keeps a file that the share methods send as
     * EXTRA_STREAM.
     */
    public ShareHelper(Context context, String text, String title, String url, View anchorView, File attachment, String shareType) {
        this.context = context;
        this.text = text;
        this.title = title;
        this.url = url;
        this.anchorView = anchorView;
        this.attachment = attachment;
        this.shareType = shareType;
        if (shareType.equals("Article Sharing")){
            contentType = "Article";
        }else if (shareType.equals("Magazine Sharing")){
            contentType = "Magazine";
        }else {
            contentType = shareType;
        }
    }

    /**
     * Builds a full HTML email page: title goes into the h3 heading, body into the paragraph below
     * it, and footerStr into a last paragraph. All three are concatenated as they are, so any
     * markup in them is kept as markup. The page starts with a byte order mark character.
     */
    private String buildEmailHtml(String title, String body, String footerStr) {
        String html = "";
        try {
            html = "\ufeff" +
                    "<!doctype html>\n" +
                    "<html>\n" +
                    "<head>\n" +
                    "<meta charset=\"utf-8\">\n" +
                    "\t<meta name=\"viewport\" content=\"width=device-width\" />\n" +
                    " <!--[if mso]>\n" +
                    " <style> body,table tr,table td,a, span,table.MsoNormalTable { font-family:Arial, Helvetica, sans-serif !important !important; }</style>\n" +
                    " <!--<![endif]-->\n" +
                    " <link href='https://fonts.googleapis.com/css?family=Hind:400,700' rel='stylesheet' type='text/css'>\n" +
                    "</head>\n" +
                    "\n" +
                    "<body style=\"font-family: 'Hind', Arial , sans-serif;\">\n" +
                    "<center>\n" +
                    " <table width=\"100%\" border=\"0\" style=\"max-width:600px;border:0px solid #999999;text-align:center\" cellpadding=\"0\" cellspacing=\"0\">\n" +
                    " \t<tr>\n" +
                    " \t<td>\n" +
                    " \t<p style=\"color:#f36814;font-size:16px;padding:15px;margin:0;text-align:left\">I’m sharing a premium magazine article from Evrorex with you because I think you’ll really like it!</p>\n" +
                    " </td>\n" +
                    " </tr>\n" +
                    " <tr>\n" +
                    " <td style=\"background:#fff;padding:0px;border-bottom: 1px solid #ececec;\" align=\"left\">\n" +
                    " \n" +
                    " <a href=\"#\" style=\"text-decoration:none;\"><h3 style=\"padding:10px 15px;color:#4c4b4b;font-size:23px;font-weight:400;margin:10px 0px 0px 0px;line-height:26px;\">" + title + "</h3></a>\n" +
                    " <p style=\"color:#4C4B4B;font-size:16px;padding:0 15px;margin-top:5px;\">" + body + " &nbsp; </p>\n" +
                    "<p>" + footerStr + "</p> </td>\n" +
                    " </tr>\n" +
                    " </table>\n" +
                    "<br><br></center>\n" +
                    "</body>\n" +
                    "</html>";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return html;
    }

    /**
     * Looks the package up in PackageManager; a NameNotFoundException from the lookup is what
     * makes this return false.
     */
    public boolean isAppInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * type is compared with "article" ignoring case. No analytics are logged for email, unlike the
     * other chooser-based share methods.
     */
    public void shareByEmail(String type) {
        Intent emailIntent;
        // The article path renders the buildEmailHtml page back through Html.fromHtml into styled
        // text, with the url in its footer. The other path strips the HTML from text and appends
        // the url as plain text.
        if (type.equalsIgnoreCase("article")) {
            emailIntent = new Intent(Intent.ACTION_SEND);
            // message/rfc822 narrows the chooser to apps that handle mail messages.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(buildEmailHtml(title, text, "\n\n Read more on -  " + url)));
            if (attachment != null) {
                // The authority is the app's package name plus ".provider". It has to match a
                // FileProvider declared by the app, or getUriForFile throws
                // IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", attachment);
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        } else {
            emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text).toString() + "\n\n Read more on -  " + url);
            if (attachment != null) {
                Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", attachment);
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        }
        context.startActivity(Intent.createChooser(emailIntent, "Send mail using..."));
    }

    public void shareOnFacebook() {
        // context must be an Activity here, otherwise the cast throws ClassCastException.
        com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog((Activity) context);

        // Uses the app name as the link title, the share title as its description, and url as the
        // shared link.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentDescription(title)
                .setContentUrl(Uri.parse(url))
                .build();
        shareDialog.show(content);
    }

    public void shareMore() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (attachment != null) {
            shareIntent.setType("image/*");
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", attachment);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            shareIntent.setType("text/plain");
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Read more on: \n\n" + url);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(shareIntent, "Share with..."));

        // Logging runs as soon as the chooser has been started, so it records that the chooser was
        // shown, not that a share finished. A Flurry session is opened with the key from
        // DeviceUtils only around logShare, then ended.
        String session = DeviceUtils.getFlurryApiKey();
        FlurryAgent.onStartSession(context, session);
        AnalyticsTracker2 analyticsTracker = new AnalyticsTracker2(context);
        analyticsTracker.logShare("" + shareType, "Other");
        FlurryAgent.onEndSession(context);

        // A second event goes through AppUtils with platform "More", the derived contentType and
        // the OS.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("Platform", "More");
        map.put("Type", contentType);
        map.put("OS", "Android");
        AppUtils.logShareEvent(context, map);
    }

    public void shareOnTwitter() {
        // When the package is missing, only the Snackbar is shown and nothing is logged.
        if (isAppInstalled("com.twitter.android")) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_TEXT, url);
            if (attachment != null) {
                Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", attachment);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            final PackageManager pm = context.getApplicationContext().getPackageManager();
            // Lists every activity that accepts this intent and takes the first whose class name
            // contains "twitter"; setting it as the component sends the share straight to that
            // activity.
            final List<ResolveInfo> matches = pm.queryIntentActivities(shareIntent, 0);
            boolean shared = false;
            for (final ResolveInfo info : matches) {
                if (info.activityInfo.name.contains("twitter")) {
                    final ComponentName name = new ComponentName(info.activityInfo.applicationInfo.packageName,
                            info.activityInfo.name);
                    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    shareIntent.setComponent(name);
                    // Started through the application context, which is not an Activity, so the
                    // chooser intent carries FLAG_ACTIVITY_NEW_TASK.
                    context.getApplicationContext().startActivity(Intent.createChooser(shareIntent, "Share with").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
                    shared = true;
                    break;
                }
            }
            // Nothing is tracked when no Twitter activity handles the intent
            if (!shared) {
                return;
            }
            // Same two-step logging as shareMore, here with "twitter" for AnalyticsTracker2 and
            // "Twitter" as the AppUtils platform.
            String session = DeviceUtils.getFlurryApiKey();
            FlurryAgent.onStartSession(context, session);
            AnalyticsTracker2 analyticsTracker = new AnalyticsTracker2(context);
            analyticsTracker.logShare("" + shareType, "twitter");
            FlurryAgent.onEndSession(context);

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("Platform", "Twitter");
            map.put("Type", contentType);
            map.put("OS", "Android");
            AppUtils.logShareEvent(context, map);
        } else {
            showSnackbar(anchorView, "Twitter not found in your device.");
        }
    }

    public void shareOnWhatsApp() {
        if (isAppInstalled("com.whatsapp")) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            if (attachment != null) {
                shareIntent.setType("image/*");
                Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", attachment);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                shareIntent.setType("text/plain");
            }
            // Title and text are stripped of HTML and joined ahead of the url. For example, title
            // "A", text "<b>B</b>" and url u give "A\n\nB\n\nRead more on -   u".
            shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(title).toString() + "\n\n" + Html.fromHtml(text).toString() + "\n\nRead more on -   " + url);
            final PackageManager pm = context.getApplicationContext().getPackageManager();
            final List<ResolveInfo> matches = pm.queryIntentActivities(shareIntent, 0);
            boolean shared = false;
            for (final ResolveInfo info : matches) {
                // Matches an activity whose class name contains "com.whatsapp"; setPackage also
                // pins resolution to that package.
                if (info.activityInfo.name.contains("com.whatsapp")) {
                    final ComponentName name = new ComponentName(info.activityInfo.applicationInfo.packageName,
                            info.activityInfo.name);
                    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    shareIntent.setComponent(name);
                    shareIntent.setPackage("com.whatsapp");
                    context.getApplicationContext().startActivity(Intent.createChooser(shareIntent, "Share with").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
                    shared = true;
                    break;
                }
            }
            // Nothing is tracked when no WhatsApp activity handles the intent
            if (!shared) {
                return;
            }

            String session = DeviceUtils.getFlurryApiKey();
            FlurryAgent.onStartSession(context, session);
            AnalyticsTracker2 analyticsTracker = new AnalyticsTracker2(context);
            analyticsTracker.logShare("" + shareType, "Whatsapp");
            FlurryAgent.onEndSession(context);

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("Platform", "Whatsapp");
            map.put("Type", contentType);
            map.put("OS", "Android");
            AppUtils.logShareEvent(context, map);
        } else {
            showSnackbar(anchorView, "WhatsApp not found in your device.");
        }
    }


    /**
     * Shows a long Snackbar whose text view, found by the Material library's snackbar_text id, is
     * centred and white. Prefixing "" turns a null message into the text "null".
     */
    public void showSnackbar(View anchorView, String message){
        Snackbar snackbar = Snackbar.make(anchorView, "" +message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }
}
