/*
 * Drives a Facebook login and then registers the user with the app's backend, saves the result
 * locally and starts a community sync. When fbLayout is tapped, loginWithFacebook begins the
 * login. The result returns through onActivityResult to callbackManager and then to the callback
 * registered in onCreate. That callback fetches the profile, asks for an email through
 * showEmailDialog if the profile has none, and calls registerFacebookUser. A successful
 * registration chains fetchFriends, then FollowFriendsTask, then changeDevice, then
 * syncUserCommunity(true), and onSyncComplete ends the chain. The database, the cached userDetails
 * and the "fbId" preference are shared along this path, and onBackPressed reads fbId to decide
 * whether to log out.
 */
package com.evrorex.maglibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import library.PreferenceStore;
import tasks.ChangeDeviceTask;
import tasks.FollowFriendsTask;
import tasks.RegisterUserTask;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.evrorex.maglibrary.models.ChangeDevice;
import com.evrorex.maglibrary.models.User;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.models.UserFollow;
import com.evrorex.maglibrary.task.GetSingleIssuePurchase;
import com.evrorex.maglibrary.task.SyncTask;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.views.LoadingDialog;

import java.util.Arrays;

import database.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* ---------------------------------------------------------------------
 |	                     =  Description  =
 |     Creates following_facebook
 |     Java code to create facebook login button and login
 |  ---------------------------------------------------------------------
 */

public class FollowingLoginActivity extends Activity implements SyncTask.SyncListener {
    /**
     * Made invisible once profile data arrives, so the login controls disappear while registration
     * runs.
     */
    private LinearLayout loginLayout;
    /**
     * Receives the login result that onActivityResult forwards and passes it to the callback
     * registered in onCreate.
     */
    private CallbackManager callbackManager;
    private LoadingDialog progressDialog;
    private RelativeLayout fbLayout;
    /**
     * A fresh instance is created and started each time following friends succeeds.
     */
    private PreferenceStore syncService;
    private DatabaseHelper database;
    /**
     * Cached local user row, read in onCreate and re-read before registration and in fetchFriends,
     * so its value can change partway through the flow.
     */
    private UserDetails userDetails;
    private LoginManager loginManager;

    /**
     * Sends the stored registration id, the device's ANDROID_ID and the local uuid to
     * ChangeDeviceTask; a non-null result starts a live community sync.
     */
    private void changeDevice() {
            String regId = AppPreferences.getInstance(FollowingLoginActivity.this).getString("reg_id");
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            String uuid = "";
            // uuid stays "" when there is no local user row or its user id is null.
            if (userDetails != null) {
                if (userDetails.getUserID() != null)
                    uuid = userDetails.getUuID();
            }
            // Anonymous subclass whose override receives the task's result.
            new ChangeDeviceTask(regId,androidId,uuid) {
                @Override
                public void onChangeDevice(ChangeDevice changeDevice) {
                    if (changeDevice != null) {
                        syncUserCommunity(true);
                    }
                }
            };
    }

    /**
     * Modal prompt shown when the Facebook profile has no email; the address typed into the box is
     * the one registered, and the other profile values pass through unchanged.
     */
    private void showEmailDialog(final String userId,final String usrname, final String email, final String birthday, final String gender, final String imageUrl) {

        final Dialog dialog = new Dialog(FollowingLoginActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.email_dialog);
        // The keyboard starts hidden and the background is transparent; tapping outside does not
        // close the dialog, but Cancel does.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        final EditText emailEdit = (EditText) dialog.findViewById(R.id.edit_email);
        Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        Button ok = (Button) dialog.findViewById(R.id.mBtnOk);
        TextView title = (TextView) dialog.findViewById(R.id.txtTitle);

        // Greets the user by profile name in coloured text, rendered through Html.fromHtml,
        // followed by the fb_dialog_text string.
        title.setText(Html.fromHtml("Hi <font color='#33b5e5'>" + usrname+ "</font> "+getString(R.string.fb_dialog_text)));
        dialog.show();
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String email = emailEdit.getText().toString();
                // An empty box keeps the dialog open and shows a toast; input is not trimmed, so a
                // string of spaces is accepted.
                if (email.equals("")) {
                    Toast.makeText(FollowingLoginActivity.this, "Empty email id", Toast.LENGTH_LONG).show();

                } else {

                    // The uuid is taken from the cached row before the reload below.
                    String uuid = userDetails != null ? userDetails.getUuID() : "";
                    // fbId is stored before registration starts; if registration returns no user,
                    // the callback clears it again.
                    AppPreferences.getInstance(FollowingLoginActivity.this).putString("fbId", userId);
                    if (!database.getDb().isOpen()) {
                        database.openDatabase();
                    }
                    // Reloaded so the country code reflects the current database row.
                    userDetails = database.getUserDetails();
                    String country = "";
                    if (userDetails != null) {
                        country = userDetails.getCountry_Code();
                    }
                    String regId = AppPreferences.getInstance(FollowingLoginActivity.this).getString("reg_id", "");
                    String language = AppPreferences.getInstance(FollowingLoginActivity.this).getString("community_lang_selected", "");
                    String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                    // The flag is "0" when a local row has a non-empty user id and "1" otherwise;
                    // for example, user id "42" gives "0", while a null or "" id gives "1".
                    if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {

                        registerFacebookUser(uuid, userId, usrname, email, birthday, gender, imageUrl, "0",country,regId,language,androidId);

                    } else {

                        registerFacebookUser(uuid, userId, usrname, email, birthday, gender, imageUrl, "1",country,regId,language,androidId);

                    }
                    dialog.cancel();
                }
            }
        });

    }

    /**
     * Asks the Graph API for the current token's friends and posts the "data" array, as a JSON
     * string, together with the local uuid to FollowFriendsTask. On success it runs changeDevice,
     * records the sync time and starts PreferenceStore. The activity then finishes whether or not
     * the follow succeeded.
     */
    private void fetchFriends(){
        GraphRequest friendsRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", null, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                try {
                    JSONObject responseObject = response.getJSONObject();
                    // A null body means the request produced no JSON; the method returns and the
                    // activity stays open.
                    if (responseObject == null) {
                        return;
                    }
                    JSONArray dataArray = responseObject
                            .getJSONArray("data");
                    userDetails = database.getUserDetails();
                    String uuid = "";
                    // The uuid is sent only when it is non-null, non-empty and not "0"; otherwise
                    // "" is sent.
                    if (userDetails != null
                            && userDetails.getUuID() != null
                            && !userDetails.getUuID().isEmpty()
                            && !userDetails.getUuID().equalsIgnoreCase("0")) {
                        uuid = userDetails.getUuID();
                    }

                    new FollowFriendsTask(dataArray.toString(),uuid) {
                        @Override
                        public void onFollowComplete(UserFollow userFollow) {
                            if (userFollow != null) {
                                changeDevice();
                                // Stored in whole seconds; for example, 12345678 ms becomes 12345.
                                long sSolong = System.currentTimeMillis() / 1000;
                                AppPreferences.getInstance(FollowingLoginActivity.this).putLong("fbsynctime",sSolong);
                                syncService = new PreferenceStore();
                                syncService.start();
                            }
                            FollowingLoginActivity.this.finish();
                        }
                    };
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        });
        friendsRequest.executeAsync();
    }

    /**
     * SyncTask listener callback. It starts the GetSingleIssuePurchase service, sets the
     * login_logout and myinterest_changed flags to true and hides the loading dialog.
     */
    @Override
    public void onSyncComplete() {
        try {
            Intent orderIntent = new Intent(FollowingLoginActivity.this, GetSingleIssuePurchase.class);
            startService(orderIntent);
            AppPreferences.getInstance(FollowingLoginActivity.this).putFlag("login_logout", true);
            AppPreferences.getInstance(FollowingLoginActivity.this).putFlag("myinterest_changed", true);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reloads the user row and does nothing when its user id is null or empty. Otherwise it sets
     * up a SyncTask and runs a live sync when livesync is true, or an orders sync when it is
     * false, each keyed by the device id from AppPreferences. changeDevice passes true.
     */
    public void syncUserCommunity(boolean livesync) {
        UserDetails userDetails = database.getUserDetails();
        String userID = userDetails.getUserID();
        String uuID = userDetails.getUuID();
        if (!(userID == null || userID.equalsIgnoreCase(""))) {
            SyncTask syncTask = new SyncTask();
            syncTask.setupAndLoadState(FollowingLoginActivity.this, null, database, userID, uuID, "", null);
            if (livesync) {
                syncTask.startLiveSync(AppPreferences.getInstance(FollowingLoginActivity.this).getDeviceId(FollowingLoginActivity.this));
            } else {
                syncTask.startOrdersSync(AppPreferences.getInstance(FollowingLoginActivity.this).getDeviceId(FollowingLoginActivity.this));
            }
        }
    }


    /**
     * Runs RegisterUserTask with the profile and device values. A non-null user leads to local
     * storage, preference updates and fetchFriends. A null user logs out of Facebook, clears fbId
     * and closes the screen.
     */
    public void registerFacebookUser(final String uuid, final String realuserId, final String username, final String email, final String birthday, final String gender,
                                     final String imageUrl, final String isFbUser,final String country,final String regId,final String language,final String androidId) {

        new RegisterUserTask(uuid,realuserId,username,email,birthday,gender,imageUrl,isFbUser, country,regId,language,androidId) {
            @Override
            public void onUserRegistered(final User user) {
                if (user != null) {
                    // A local row is inserted only when the cached userDetails has no uuid, so an
                    // existing account is not written twice.
                    if (userDetails == null || userDetails.getUuID() == null || userDetails.getUuID().equals("")) {
                        ContentValues userValues = new ContentValues();
                        userValues.put("uuid", user.getUuid());
                        userValues.put("user_id", user.getUserId());
                        userValues.put("is_publisher", "0");
                        userValues.put("lib_usr_id", "0");
                        userValues.put("is_fb_usr", isFbUser);
                        userValues.put("usr_f_name", username + "");
                        userValues.put("usr_email", email + "");
                        userValues.put("usr_img", imageUrl + "");
                        userValues.put("is_new_user", "0");
                        // Gender and year come from static AppUtils fields, not from the gender
                        // parameter received from the profile.
                        userValues.put("gender", AppUtils.gender+"");
                        userValues.put("year", AppUtils.year+"");
                        userValues.put("fb_graph_id", realuserId+"");
                        database.insertUser(userValues);
                    }
                    // Records the Graph id and sets the topuser, fbfriends and communitychange
                    // flags to true.
                    AppPreferences.getInstance(FollowingLoginActivity.this).putString("fbId", realuserId);
                    AppPreferences.getInstance(FollowingLoginActivity.this).putBoolean("topuser", true);
                    AppPreferences.getInstance(FollowingLoginActivity.this).putBoolean("fbfriends", true);
                    AppPreferences.getInstance(FollowingLoginActivity.this).putBoolean("communitychange", true);
                        fetchFriends();
                }else{
                    // Logging out and clearing fbId means that a later back press or retry starts
                    // from a signed-out state.
                    LoginManager.getInstance().logOut();
                    AppPreferences.getInstance(FollowingLoginActivity.this).putString("fbId", "");
                    FollowingLoginActivity.this.finish();
                }
            }
        };
    }


    public void loginWithFacebook() {
        // This path asks for public_profile, email and user_friends; the LoginButton set up in
        // onCreate also lists user_birthday.
        LoginManager.getInstance().logInWithReadPermissions(FollowingLoginActivity.this, Arrays.asList("public_profile", "email", "user_friends"));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the callback registered in onCreate would never receive the
        // login result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A missing or empty fbId means no registration has completed, so the Facebook session is
        // ended before closing.
        String fbID = AppPreferences.getInstance(this).getString("fbId");
        if (fbID == null || fbID.length() < 1){
            LoginManager.getInstance().logOut();
        }

        finish();
    }

    /*--------------------------------------------
	 | 		Creates following_facebook
 	 ----------------------------------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.following_facebook);
        // Touches outside the window do not finish this activity.
        setFinishOnTouchOutside(false);
        progressDialog = new LoadingDialog(this);
        database = new DatabaseHelper(getApplicationContext());
        // The database is opened here only if the helper reports it closed; later steps repeat the
        // same check before reading.
        if (!database.getDb().isOpen()) {
            database.openDatabase();
        }
        loginManager = LoginManager.getInstance();
        userDetails = database.getUserDetails();

        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginButton authButton = (LoginButton) findViewById(R.id.login_button);
        fbLayout=(RelativeLayout)findViewById(R.id.fblayout);
        loginLayout=(LinearLayout)findViewById(R.id.facebooklogins);
        // Permissions apply only when the LoginButton itself is pressed; taps on fbLayout go
        // through loginWithFacebook instead.
        authButton.setReadPermissions(Arrays.asList(
                "public_profile", "email", "user_birthday", "user_friends"));

        // The whole fbLayout area acts as the login trigger.
        fbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithFacebook();
            }

        });

        // On success, the profile is requested with the new token. Cancel and error are ignored,
        // so the login layout stays visible for another try.
        loginManager.registerCallback(callbackManager, new
                FacebookCallback<LoginResult> () {
                    @Override
                    public void onSuccess(LoginResult result) {
                        GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {

                                    @Override
                                    public void onCompleted(JSONObject object,
                                                  GraphResponse response) {

                                        Log.v("LoginActivity", response.toString());
                                        // With no profile object the flow stops here, before the
                                        // loading dialog appears.
                                        if (object == null) {
                                            return;
                                        }

                                        // The progress dialog appears once profile data arrives
                                        // and is dismissed in onSyncComplete or on destroy.
                                        if (progressDialog != null && !progressDialog.isShowing()) {
                                            progressDialog.show();
                                        }
                                        loginLayout.setVisibility(View.INVISIBLE);

                                        try {

                                            // Each profile field defaults to "" when absent from
                                            // the response.
                                            String userUUID = "", email, bday, userName, gender, userFBId, userProfileImageUrl = "";
                                            if (object.has("email")) {
                                                email = object.getString("email");
                                            } else {
                                                email = "";
                                            }
                                            if (object.has("birthday")) {
                                                bday = object.getString("birthday");
                                            } else {
                                                bday = "";
                                            }

                                            if (object.has("name")) {
                                                userName = object.getString("name");
                                            } else {
                                                userName = "";
                                            }

                                            if (object.has("gender")) {
                                                gender = object.getString("gender");
                                            } else {
                                                gender = "";
                                            }

                                            if (object.has("id")) {
                                                userFBId = object.getString("id");
                                            } else {
                                                userFBId = "";
                                            }

                                            // The profile picture address is built from the Graph
                                            // id and asks for the large size; when the id is
                                            // missing it is built with an empty id.
                                            userProfileImageUrl = "https://graph.facebook.com/"
                                                    + userFBId
                                                    + "/picture?type=large";

                                            // With no email, registration waits until the user
                                            // enters one in the dialog.
                                            if (email.length() < 1) {

                                                showEmailDialog(userFBId, userName, email, bday, gender, userProfileImageUrl);
                                            } else {
                                                // When a local user with a user id exists, its
                                                // stored uuid and email replace the profile email
                                                // and the flag is "0". Otherwise the uuid stays ""
                                                // and the flag is "1".
                                                if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
                                                    userUUID = userDetails.getUuID();
                                                    email = userDetails.getUsrEmail();
                                                    if (!database.getDb().isOpen()) {
                                                        database.openDatabase();
                                                    }
                                                    userDetails = database.getUserDetails();

                                                    String country = "";
                                                    if (userDetails != null) {
                                                        country = userDetails.getCountry_Code();
                                                    }
                                                    String regId = AppPreferences.getInstance(FollowingLoginActivity.this).getString("reg_id", "");
                                                    String language = AppPreferences.getInstance(FollowingLoginActivity.this).getString("community_lang_selected", "");
                                                    String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                                                    registerFacebookUser(userUUID, userFBId, userName,
                                                            email, bday, gender, userProfileImageUrl,
                                                            "0", country, regId, language, androidId);
                                                } else {
                                                    if (!database.getDb().isOpen()) {
                                                        database.openDatabase();
                                                    }
                                                    userDetails = database.getUserDetails();
                                                    String country = "";
                                                    if (userDetails != null) {
                                                        country = userDetails.getCountry_Code();
                                                    }
                                                    String regId = AppPreferences.getInstance(FollowingLoginActivity.this).getString("reg_id", "");
                                                    String language = AppPreferences.getInstance(FollowingLoginActivity.this).getString("community_lang_selected", "");
                                                    String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                                                    registerFacebookUser(userUUID, userFBId,
                                                            userName, email, bday, gender,
                                                            userProfileImageUrl, "1", country, regId, language, androidId);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                        Bundle parameters = new Bundle();
                        // Limits the response to these five fields; each one is checked with has()
                        // in the callback above.
                        parameters.putString("fields", "id,name,email,gender,birthday");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException e) {
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window is not left attached to a
        // finished activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

}
