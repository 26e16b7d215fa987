/*
 * Lets the user view and change their first name. onCreate fills the form from the local user
 * record. Save checks for a network connection, a non-empty name and a user id other than "0",
 * then sends an update request on a background thread. A "Success" status writes the new name into
 * the local record, shows the server message and closes the screen, and "Failure" shows the
 * server's message. Any other outcome, including a null body or a thrown exception, shows a
 * generic error. loadingLayout is shown before the request and hidden when the result arrives.
 */
package com.evrorex.maglibrary;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.models.UserResponse;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.DeviceUtils;
import com.evrorex.maglibrary.utils.Values;
import app.network.ApiServiceFactory;
import database.DatabaseHelper;
import retrofit2.Call;
import retrofit2.Response;
import crypto.CryptoHelper;

import java.util.HashMap;
import java.util.Locale;

public class MyAccountActivity extends AppCompatActivity {

    private EditText nameField;
    private EditText collegeField;
    private EditText userTypeField;
    private EditText numberField;
    private EditText emailField;
    private Button saveButton;
    private DatabaseHelper dbHelper;
    private UserDetails userDetails;
    /**
     * Singleton that supplies the key used to encrypt the user id before it is sent.
     */
    private Values values;
    /**
     * Overlay used as the progress indicator through showProgress and hideProgress.
     */
    private FrameLayout loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        
        loadingLayout = findViewById(R.id.login_animate_layout);
        
        Toolbar toolbar = findViewById(R.id.myaccount_toolbar);
        nameField = findViewById(R.id.name);
        collegeField = findViewById(R.id.clg_name);
        userTypeField = findViewById(R.id.user_type);
        numberField = findViewById(R.id.number);
        emailField = findViewById(R.id.mail);
        saveButton = findViewById(R.id.btn_save);
        
        // The toolbar acts as the action bar with an up arrow; pressing it is handled in
        // onOptionsItemSelected.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.new_back);
        
        dbHelper = new DatabaseHelper(this);
        // Ensure database is open
        if (!dbHelper.getDatabase().isOpen()) {
            // Opened only when the helper reports the database closed.
            dbHelper.openDatabase();
        }
        
        values = Values.getInstance();
        userDetails = dbHelper.getUserDetails();

        nameField.setText(userDetails.getUsrFName());

        // Show the stored email read-only when there is one
        if (userDetails.getUsrEmail() != null && !userDetails.getUsrEmail().equals("") && !userDetails.getUsrEmail().equals("0")) {
            // An empty string and "0" both count as no email; in those cases the field stays blank
            // and editable.
            emailField.setText(userDetails.getUsrEmail());
            emailField.setEnabled(false);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: network, non-empty trimmed name, then a usable user
                // id. Each failure shows its own toast and sends nothing.
                if (AppUtils.isNetworkAvailable(MyAccountActivity.this)) {
                    if (!nameField.getText().toString().trim().isEmpty()) {
                        // Ensure userDetails is not null and has data before proceeding
                        if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().equals("0")) {
                            // Progress is shown only on the path that actually starts the request.
                            showProgress();
                            updateUserName(nameField.getText().toString().trim());
                        } else {
                            Toast.makeText(MyAccountActivity.this, "" + getResources().getString(R.string.some_thing_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        hideProgress();
                        Toast.makeText(MyAccountActivity.this, "" + getResources().getString(R.string.name_cannotbe_empty), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    hideProgress();
                    Toast.makeText(MyAccountActivity.this, "" + getResources().getString(R.string.please_check_your_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The task runs on the shared thread pool executor, so it can run alongside other AsyncTasks.
     * newName is captured for both the request and the local update.
     */
    private void updateUserName(final String newName) {
        @SuppressLint("StaticFieldLeak")
        class UpdateUserDetailsTask extends AsyncTask<UserResponse, Void, UserResponse> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            /**
             * Any exception while building or sending the request is caught and leaves the result
             * null, which onPostExecute reports as a generic error.
             */
            @Override
            protected UserResponse doInBackground(UserResponse... puzzlesData) {
                UserResponse userResponse = null;
                try {
                    String language = Locale.getDefault().getLanguage();
                    if (language != null) {
                        language.equalsIgnoreCase("");
                    }

                    // Stays an empty string if the package lookup fails, and is sent that way.
                    String versionName = "";
                    try {
                        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        versionName = packageInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    // The device is identified by ANDROID_ID and by manufacturer plus model, for
                    // example "Google Pixel 7".
                    String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    String deviceName = Build.MANUFACTURER + " " + Build.MODEL;

                    // Crypto logic
                    String lE_UserID = CryptoHelper.getInstance().encrypt(userDetails.getUserID(), values.getKey());

                    // These keys form the request body; lname is always sent empty.
                    HashMap<String, String> userDataMap = new HashMap<>();
                    userDataMap.put("udid", androidId);
                    userDataMap.put("os", "android");
                    userDataMap.put("uid", lE_UserID);
                    userDataMap.put("fname", newName); 
					userDataMap.put("lname", "");
                    userDataMap.put("device", deviceName);
                    userDataMap.put("appver", versionName);

                    // init is called before an API instance is created on each request.
                    ApiServiceFactory.init();
                    
                    // DeviceUtils.isDevMode picks the dev or the production API; both get the same
                    // authorization value and map.
                    Call<UserResponse> userResponseCall = DeviceUtils.isDevMode ?
                            ApiServiceFactory.createDevLibraryApi().updateUserDetails(AppPreferences.getInstance(MyAccountActivity.this).getAuthorization(MyAccountActivity.this), userDataMap) :
                            ApiServiceFactory.createLibraryApi().updateUserDetails(AppPreferences.getInstance(MyAccountActivity.this).getAuthorization(MyAccountActivity.this), userDataMap);

                    // This is a blocking call, which is why it runs in doInBackground. In
                    // Retrofit, body() is null for an unsuccessful HTTP response.
                    Response<UserResponse> responseUserDetails = userResponseCall.execute();
                    userResponse = responseUserDetails.body();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return userResponse;
            }

            /**
             * Runs on the main thread. The status is compared without regard to case, and only
             * "Success" and "Failure" are recognized.
             */
            @Override
            protected void onPostExecute(UserResponse responseObj) {
                super.onPostExecute(responseObj);
                hideProgress();
                if (responseObj != null && responseObj.getStatus() != null && responseObj.getStatus().equalsIgnoreCase("Success")) {
                    onUserNameUpdated(newName, responseObj.getMessage());
                } else if (responseObj != null && responseObj.getStatus() != null && responseObj.getStatus().equalsIgnoreCase("Failure")) {
                    Toast.makeText(MyAccountActivity.this, "" + responseObj.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyAccountActivity.this, "" + getResources().getString(R.string.some_thing_went_wrong), Toast.LENGTH_SHORT).show();
                }
            }
        }

        UpdateUserDetailsTask networkRequestAsyncTask = new UpdateUserDetailsTask();
        networkRequestAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Writes only the usr_f_name column of the local user record, so later getUserDetails calls
     * return the new name. The screen then closes through onBackPressed.
     */
    private void onUserNameUpdated(String newName, String successMsg) {
        ContentValues values = new ContentValues();
        values.put("usr_f_name", "" + newName);
        dbHelper.updateUserDetails(values);
        hideProgress();
        Toast.makeText(this, "" + successMsg, Toast.LENGTH_SHORT).show();
        onBackPressed();
    }

    public void hideProgress() {
        loadingLayout.setVisibility(View.GONE);
    }

    public void showProgress() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
