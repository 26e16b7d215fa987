/*
 * Shows the signed-in user's account screen. onCreate reads the stored user row through
 * DatabaseHelper, fills the name and email views, and wires each row to another screen, a web
 * page, the store listing, a prefilled support mail or a logout. The database and userDetails
 * fields are set in onCreate and reused by sendSupportEmail and onActivityResult, so those methods
 * depend on onCreate having run first. The edit rows launch UpdateNameActivity with request 213
 * and the link rows launch LoginAuthActivity with request 222. Logout runs LogoutTask2 in the
 * background, and the task calls back onLogoutComplete to restart at the login screen.
 */
package com.evrorex.maglibrary;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.magazine.tasks.LogoutTask2;

import com.evrorex.maglibrary.loginauth.LoginAuthActivity;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.pdf.WebPageActivity;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.DebugLog;
import com.evrorex.maglibrary.utils.ErrorLogger;
import com.evrorex.maglibrary.utils.Values;

import java.net.MalformedURLException;
import java.net.URL;

import database.DatabaseHelper;

public class AccountActivity extends AppCompatActivity implements LogoutTask2.LogoutCallback {

    /**
     * Opened in onCreate and replaced or reopened in onActivityResult when it is null or closed;
     * every read of the user row goes through getUserDetails on this helper.
     */
    private DatabaseHelper database;
    private TextView faqView, helpSupportView, aboutView, rateView,logoutView,linkIdCardView,contactUsView;
    private TextView nameView, mailIdView, mobileNoView,linkEmailMobView,libraryNameView,linkOptionView,managePasswordView;
    private ImageView editNameIcon, backIcon;
    private UserDetails userDetails;
    private Values appValues;
    /**
     * Sent to LoginAuthActivity as the is_email extra by both link paths.
     */
    private boolean isEmailLogin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        
        // Initialize UI elements
        faqView = findViewById(R.id.faq);
        helpSupportView = findViewById(R.id.help_support);
        aboutView = findViewById(R.id.aboutUS);
        rateView = findViewById(R.id.rateUS);
        mailIdView = findViewById(R.id.mail_id);
        mobileNoView = findViewById(R.id.mobile_no);
        linkEmailMobView = findViewById(R.id.link_email_mob);
        // Hidden from the start, so its click listener below fires only if the row is shown again.
        linkEmailMobView.setVisibility(View.GONE);
        linkOptionView = findViewById(R.id.txt_link_option);
        libraryNameView = findViewById(R.id.library_name);
        editNameIcon = findViewById(R.id.edit_name);
        managePasswordView = findViewById(R.id.managePassword);
        backIcon = findViewById(R.id.back);
        logoutView = findViewById(R.id.logout);
        linkIdCardView = findViewById(R.id.link_id_card);
        nameView = findViewById(R.id.name);
        contactUsView = findViewById(R.id.txt_contact_us);

        // Html.fromHtml renders the font tag so only the Click here part is coloured, but the
        // listener is on the whole view, so a tap anywhere on it opens the support page.
        String htmlString="For library enquiries,   <font color='#1253B5'>Click here</font>";
        contactUsView.setText(Html.fromHtml(htmlString));


        // Initialize logic
        appValues = Values.getInstance();
        database = new DatabaseHelper(this);
        // Opens only when the helper's database is not already open, so open is not called twice
        // on the same helper.
        if (!database.getDatabase().isOpen()) {
            database.open();
        }

        // Kept in a field because sendSupportEmail and onActivityResult read it later. If the
        // first name is null or empty, the name comes from the dynamicLinkLibraryusrname
        // preference, or Guest when that is unset too.
        userDetails = database.getUserDetails();

        // Set user details in UI
        if (userDetails.getUsrFName() != null && !TextUtils.isEmpty(userDetails.getUsrFName()))
            nameView.setText(userDetails.getUsrFName());
        else
            nameView.setText(AppPreferences.getInstance(this).getString("dynamicLinkLibraryusrname", "Guest"));

        Log.v("UsrID", userDetails.getUserID() + "uuid" + userDetails.getUuID());
        // Three outcomes: a null, empty or "0" email shows My Account; "undefined" in any letter
        // case shows a single space; any other value is shown with a trailing space. For example
        // "UNDEFINED" gives a blank line and "0" gives My Account.
        if (userDetails.getUsrEmail() != null && !userDetails.getUsrEmail().equals("0") && !userDetails.getUsrEmail().isEmpty()) {
            if(userDetails.getUsrEmail().equalsIgnoreCase("undefined")){
                mailIdView.setText(" ");
            }
            else {
                mailIdView.setText(userDetails.getUsrEmail() + " ");
            }
        }
        else
            mailIdView.setText("My Account ");
        

        // Set up click listeners
        editNameIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.trackEvent(AccountActivity.this,"Account - Edit Name","Account Page","");
                // from=1 here and from=0 in the password listener tell the two uses of
                // UpdateNameActivity apart; both use request code 213, so either one returning
                // RESULT_OK makes onActivityResult re-read the name.
                startActivityForResult(new Intent(AccountActivity.this, UpdateNameActivity.class).putExtra("from",1),213);
            }
        });
        managePasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.trackEvent(AccountActivity.this,"Account - Manage Password","Account Page","");
                startActivityForResult(new Intent(AccountActivity.this, UpdateNameActivity.class).putExtra("from",0),213);
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        contactUsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AccountActivity.this, WebPageActivity.class);
                intent.putExtra("url", "https://mobile.app.example/app/librarySupport");
                startActivity(intent);
            }
        });

        // Builds the same intent as startLoginAuth, but records no tracking event first.
        linkOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AccountActivity.this, LoginAuthActivity.class);
                i.putExtra("from","home");
                i.putExtra("is_email",isEmailLogin);
                startActivityForResult(i, 222);
            }
        });

        linkEmailMobView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.trackEvent(AccountActivity.this, "Account - Link Phone", "Account Page", "");
                startLoginAuth();
            }
        });
        // Unlike the link-phone row, this one records no tracking event before starting
        // LoginAuthActivity.
        linkIdCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               startLoginAuth();
            }
        });

        faqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.trackEvent(AccountActivity.this,"Account - Faq","Account Page","");
                Intent i = new Intent(AccountActivity.this, WebPageActivity.class);
                i.putExtra("url", "https://www.app.example/helpnfaq/faq");
                startActivity(i);
            }
        });

        helpSupportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.trackEvent(AccountActivity.this,"Account - Help","Account Page","");
                sendSupportEmail();
            }
        });

        aboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent about = new Intent(AccountActivity.this, AboutEvrorexLibraryActivity.class);
                startActivity(about);
            }
        });

        rateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market: URI names this app's own package. On a device where no app handles
                // it, startActivity throws ActivityNotFoundException, and the catch shows a toast
                // instead of crashing.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(AccountActivity.this, "Couldn't launch the market", Toast.LENGTH_LONG).show();
                }
            }
        });

        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.trackEvent(AccountActivity.this,"Account - Logout","Account Page","");
                // Runs on the thread-pool executor rather than the serial default, so it is not
                // queued behind other AsyncTasks. This activity is passed both as the context and
                // as the callback that receives onLogoutComplete.
                new LogoutTask2(AccountActivity.this, AccountActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        AppUtils.trackScreen(this, "Account Page");
    }

    /**
     * Shared by the link-phone and link-ID-card rows. Request 222 comes back to onActivityResult,
     * which acts on it only when the result code is 111.
     */
    private void startLoginAuth() {
        Intent i = new Intent(AccountActivity.this, LoginAuthActivity.class);
        i.putExtra("from","home");
        i.putExtra("is_email",isEmailLogin);
        startActivityForResult(i, 222);
    }

    /**
     * Builds a block of details (user label, device name and model, OS release, app version name
     * and code, country code) and opens it as a mailto: draft. The user label depends on
     * getIsFBUser: "0" and "1" use the email, "2" uses the first name, and any other value leaves
     * the label out.
     */
    protected void sendSupportEmail() {
        String user = "";
        PackageInfo info = null;
        try {
            info = getApplicationContext().getPackageManager().getPackageInfo(
                    getApplicationContext().getPackageName(), 0);
        } catch (Exception e1) {
            ErrorLogger.log(e1);
            e1.printStackTrace();
        }

        String deviceName = Build.DEVICE;
        String deviceModel = Build.MODEL;
        String osVersion = Build.VERSION.RELEASE;

        String isFBUser = userDetails.getIsFBUser();
        // A null or the literal text "null" becomes empty, so the equals checks below cannot throw
        // and the else branch leaves the user label empty.
        if (isFBUser == null
                || isFBUser.equalsIgnoreCase("null"))
            isFBUser = "";

        if (isFBUser.equals("0")) {

            Html.fromHtml("<b><br />&nbsp;&nbsp;&nbsp;<big><pre> "
                    + userDetails.getUsrEmail() + "" + "</pre></big></br></b>");

            user = userDetails.getUsrEmail();

        } else if (isFBUser.equals("1")) {
            Html.fromHtml("<b><br />&nbsp;&nbsp;&nbsp;<big><pre> "
                    + userDetails.getUsrEmail() + "</pre></big><br /></b>");
            try {
                new URL("http://graph.facebook.com/"
                        + userDetails.getFb_graphid() + "/picture?width=45&height=45");
            } catch (MalformedURLException e1) {
                ErrorLogger.log(e1);
                e1.printStackTrace();
            }
            user = userDetails.getUsrEmail();
            DebugLog.debug("FB LOGIN", "@@@ grah id = "
                    + userDetails.getFb_graphid());
        } else if (isFBUser.equals("2")) {

            Html.fromHtml("<b>&nbsp;&nbsp;&nbsp;<big><br /><pre> "
                    + userDetails.getUsrFName() + "</pre></big><br /></b>");

            try {
                new URL(userDetails.getUsrImg() + "");
            } catch (MalformedURLException e1) {
                ErrorLogger.log(e1);
                e1.printStackTrace();
            }

            user = userDetails.getUsrFName();
        } else
            user = "";

        // Adds the prefix only when a value was found: a first name of x gives "\n User : x",
        // while null or empty gives an empty string, so the line is left out of the body.
        user = (user != null && !user.isEmpty()) ? "\n User : " + user : "";

        String appVersionName = info.versionName;
        int appVersionCode = info.versionCode;
        String localeCountryCode = userDetails.getCountry_Code();

        String emailText = "\n\nPlease do not delete the account details below \n"
                + user
                + "\n Device Name: " + deviceName
                + "\n Device Model: " + deviceModel
                + "\n Os Version: " + osVersion
                + "\n Language: English"
                + "\n App Version Name: " + appVersionName
                + "\n App Version Code: " + appVersionCode
                + "\n Country: " + localeCountryCode;


        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Subject, body and recipient go in as mailto query parameters. The catch turns a
            // missing mail app, or any other launch failure, into a logged error and a toast.
            intent.setData(Uri.parse("mailto:?subject=" + "Reader Library Android Application" + "&body=" + emailText + "&to=" + "help@helpdesk.example"));
            startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.log(e);
            Toast.makeText(getApplicationContext(), R.string.no_email_clients_found, Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onLogoutComplete() {
        // NEW_TASK with CLEAR_TASK removes every activity in the current task before the login
        // screen starts, so back cannot return here; finish() then ends this instance as well.
        Intent intent = new Intent(this, LoginAuthActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 111 reloads details for any request code, reopening the database if it is
        // closed. The name and email views are then refreshed as in onCreate.
        if (resultCode == 111) {
            if (database == null || !database.getDatabase().isOpen()) {
                database = new DatabaseHelper(this);
                if (!database.getDatabase().isOpen()) {
                    database.open();
                }
            }
            userDetails = database.getUserDetails();
            if (userDetails.getUsrFName() != null && !TextUtils.isEmpty(userDetails.getUsrFName()))
                nameView.setText(userDetails.getUsrFName());
            else
                nameView.setText(AppPreferences.getInstance(this).getString("dynamicLinkLibraryusrname", "Guest"));
            if (userDetails.getUsrEmail() != null && !userDetails.getUsrEmail().equals("0") && !userDetails.getUsrEmail().isEmpty()) {
                if (userDetails.getUsrEmail().equalsIgnoreCase("undefined"))
                    mailIdView.setText(" ");
                else
                    mailIdView.setText(userDetails.getUsrEmail() + " ");
            }
            else
                mailIdView.setText("My Account ");
        }
        // Checked separately from the 111 branch: a 213 request returning RESULT_OK re-reads the
        // row and sets the first name directly, with no Guest fallback.
        if(requestCode==213 && resultCode==Activity.RESULT_OK){
            userDetails = database.getUserDetails();
            nameView.setText(userDetails.getUsrFName());
        }

    }
}
