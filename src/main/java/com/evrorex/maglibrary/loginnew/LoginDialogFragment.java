/*
 * Runs a multi-step sign-in dialog. The user enters an email, and the server's reply decides
 * whether a password form (with an OTP alternative) or a registration form with a country list
 * appears next. Each step changes the visibility of sibling layouts inside one inflated view.
 * Network work runs on AsyncTask thread-pool executors or Retrofit callbacks, and a shared overlay
 * animation shows that work is in progress. Each login or registration request goes through
 * LoginTask, whose onPostExecute either shows server-supplied email-preference questions or calls
 * completeLogin; preference submission later calls completeLogin too. completeLogin stores the
 * token and the user row, sends analytics, notifies the host activity and dismisses the dialog.
 */
package com.evrorex.maglibrary.loginnew;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.loginnew.model.Answer;
import com.evrorex.maglibrary.loginnew.model.EmailExists;
import com.evrorex.maglibrary.loginnew.model.EmailPreferenceAnswer;
import com.evrorex.maglibrary.loginnew.model.EmailPreferences;
import com.evrorex.maglibrary.loginnew.model.LoginDetailsNew;
import com.evrorex.maglibrary.loginnew.model.NewlogModel;
import com.evrorex.maglibrary.loginnew.model.UserNew;
import com.evrorex.maglibrary.models.Stores;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.pdf.WebPageActivity;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.views.LoadingDialog;

import database.DatabaseHelper;
import app.network.ApiServiceFactory;
import util.StringHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as the listener of each EmailPreferencesAdapter it creates, so onAnswersChanged keeps
 * emailPreferenceAnswers in step with what the user picks in the preferences list.
 */
public class LoginDialogFragment extends DialogFragment implements EmailPreferencesAdapter.EmailPreferenceListener {

    private View rootView;
    private Button closeEmailButton, continueLoginButton, closeRegisterButton, registerAccountButton, closePasswordButton, loginWithPasswordButton;
    private Button closeLoginEmailButton, closeLoginOtpButton, continuePreferenceButton;
    private Spinner countrySpinner;

    private AutoCompleteTextView emailAutoComplete;
    private SharedPreferences autoEmailPrefs;
    private SharedPreferences.Editor autoEmailEditor;

    private EditText registerEmailField, registerPasswordField, registerNameField;
    private Spinner genderSpinner;

    private EditText loginEmailField, loginPasswordField;
    private ProgressBar countryProgressBar;
    private LinearLayout countryProgressLayout;
    private TextView loginWithOtpText, privacyPolicyText;

    private LinearLayout emailLayout, registerLayout, passwordLayout, emailPreferencesLayout;
    private FrameLayout otpAnimateLayout;
    private LinearLayout emailLoginLayout;

    private RecyclerView preferencesRecycler;

    String userName = "";
    String userImage = "";
    String isFb = "";
    String token = "";

    /**
     * Copied into each LoginDetailsNew that is built for the OTP flow through setFb_id.
     */
    String fbId = "";
    private String emptyText = "";
    private String sourceScreen = "";
    /**
     * Read from the R.string.screen_type resource in onCreateView and again in onStart. The value
     * "1" selects the mobile layout and the wider dialog sizes. showError reads it without a null
     * check, so showError depends on onCreateView having run first.
     */
    private String screenType;
    /**
     * Host activity cast in onCreateView and cleared in onDetach; completeLogin checks it for null
     * before calling it.
     */
    private LoginCompleteListener listener;
    /**
     * Set in onAttach; used for the network checks in the click handlers and for the token
     * preferences written in completeLogin.
     */
    private Context appContext;
    private UserDetails userDetails;
    private LoadingDialog loadingDialog;
    /**
     * Opened in onCreateView. It supplies userDetails to bindClickListeners and receives the user
     * row in completeLogin.
     */
    private DatabaseHelper userDb;
    private EditText emailField, otpField;
    private AppCompatButton verifyNextButton, loginNextButton;
    private TextView otpSentTitle, resendOtpButton;

    private LinearLayout verifyLayout;
    private LinearLayout loginLayout;
    /**
     * Request built by the click handlers. The verify button does not create a new one: it reuses
     * the instance created when the OTP was requested and adds the type, the OTP and the email to
     * it.
     */
    private LoginDetailsNew loginDetails;
    private String loginType;
    private String userId;
    /**
     * Positions here match the rows of the country spinner, because onItemSelected looks up the
     * chosen store by spinner position.
     */
    private ArrayList<Stores> storeList = new ArrayList<>();
    private String loginMode = "";
    /**
     * Seeded from userDetails in bindClickListeners and changed by the country spinner. It chooses
     * the spinner's default row and is sent with registration and email-preference requests.
     */
    private String countryCode = "";
    private ArrayAdapter<String> countryAdapter;
    private ImageView showPasswordIcon;

    /**
     * Replaced as a whole by onAnswersChanged and read by the continue button on the preferences
     * screen.
     */
    private List<EmailPreferenceAnswer> emailPreferenceAnswers = new ArrayList<>();
    /**
     * Looked up once in onCreateView and stays null if that lookup throws. It is sent with every
     * login request and with the email preferences.
     */
    private String cleverTapToken;
    /**
     * User id exactly as the server returned it, before decoding; submitEmailPreferences2 sends it
     * as "uid".
     */
    private String loggedUserId = "";
    /**
     * Holds the registration response between LoginTask and submitEmailPreferences2, which later
     * passes it to completeLogin together with savedLoginDetails.
     */
    private UserNew savedUser;
    private LoginDetailsNew savedLoginDetails;
    private final String privacyPolicyUrl;
    /**
     * Mask state of the login password field, toggled by showPasswordIcon; the constructor sets it
     * to TRUE.
     */
    private Boolean isPasswordHidden;

    /**
     * Sets the privacy-policy page address opened by privacyPolicyText and starts with the
     * password marked as hidden.
     */
    public LoginDialogFragment() {
        privacyPolicyUrl = "https://www.acme.example/privacy-policy";
        isPasswordHidden = Boolean.TRUE;
    }

    /**
     * Checks the register fields in a fixed order and shows only the first failing message. For
     * example, a filled email and name with the password "abcd" fail the length check, because 4 <
     * 5. The email format and the first-letter rule are checked by the register button handler.
     */
    private boolean isRegisterInputValid(){
        boolean isValid = false;

        if(registerEmailField.getText().toString().isEmpty()){
            showError("Email id cannot be empty");
        }else if(registerNameField.getText().toString().isEmpty()){
            showError("Name cannot be empty");
        }else if(registerPasswordField.getText().toString().isEmpty()){
            showError("password cannot be empty");
        }else if(registerPasswordField.getText().toString().length()<5){
            showError("password Should be minimum 5 characters");
        }else{
            isValid = true;
        }

        return isValid;
    }



    /**
     * Checks only that both password-form fields are non-empty; the caller checks the email format
     * afterwards.
     */
    private boolean isPasswordInputValid(){
        boolean isValid = false;
        if (loginEmailField.getText().toString().isEmpty()){
            showError("Email id cannot be empty");
        }else if(loginPasswordField.getText().toString().isEmpty()){
            showError("Password cannot be empty");
        }else{
            isValid = true;
        }

        return isValid;
    }

    /**
     * Checks only that both OTP-form fields are non-empty. The OTP's content and length are left
     * to the server.
     */
    private boolean isOtpInputValid(){
        boolean isValid = false;
        if (emailField.getText().toString().isEmpty()){
            showError("Email id cannot be empty");
        }else if(otpField.getText().toString().isEmpty()){
            showError("OTP cannot be empty");
        }else{
            isValid = true;
        }

        return isValid;
    }


    /**
     * Must be implemented by the host activity, because onCreateView casts getActivity() to this
     * type and throws ClassCastException otherwise. completeLogin passes false for registration
     * ("4") and post-preference ("6") completions and true for the others.
     */
    public interface LoginCompleteListener {
        void onLoginFinished(boolean isUserLoggedIn);
    }



    /**
     * Persists a successful login and closes the dialog. It acts only when the decoded user id is
     * none of "-1", "-2", "0" or "-3". For those ids it returns without hiding the overlay or
     * dismissing. Inside that branch loginDetails must be non-null, because many stored columns
     * are read from it.
     */
    private void completeLogin(LoginDetailsNew loginDetails, UserNew user){

        // The token is stored under "MGZ_TKN" in the "usersync" preferences only when it is
        // non-empty. commit writes synchronously, so the token is saved before the listener is
        // notified.
        if(loginDetails != null && user.getToken()!=null && !user.getToken().equalsIgnoreCase("")) {
            final SharedPreferences preference = appContext.getSharedPreferences("usersync", 0);
            final SharedPreferences.Editor editor = preference.edit();
            editor.putString("MGZ_TKN", user.getToken());
            editor.commit();
        }

        userId = StringHelper.decode(user.getUserId(), "");
        String uuid = StringHelper.decode(user.getUuid(), "");
        String libUserId = StringHelper.decode(user.getLibraryId(), "");
        String email = StringHelper.decode(user.getEmail(), "");

        if (!userId.equals("-1") && !userId.equals("-2") && !userId.equals("0") && !userId.equals("-3")) {
            ContentValues valuesUser = new ContentValues();
            valuesUser.put("uuid", uuid);
            valuesUser.put("user_id", userId);
            valuesUser.put("is_publisher", "" + loginDetails.getIs_publisher());
            valuesUser.put("lib_usr_id", "" + libUserId);
            valuesUser.put("is_fb_usr", "" + loginDetails.getType());
            valuesUser.put("usr_f_name", "" + loginDetails.getName());
            valuesUser.put("usr_email", "" + email);
            valuesUser.put("usr_img", "" + loginDetails.getUsr_img());
            valuesUser.put("fb_graph_id", "" + loginDetails.getFbGraphgId());
            valuesUser.put("is_new_user", "0");
            valuesUser.put("gender", "" + loginDetails.getGender());
            valuesUser.put("year", "" + loginDetails.getYear());

            // Null values are turned into empty strings so the isEmpty and equals checks below
            // cannot throw.
            String parentalAge = user.getAgeRating();
            String ageBlocked = user.getAgeBlocked();

            if (parentalAge == null) {
                parentalAge = "";
            }

            if (ageBlocked == null) {
                ageBlocked = "";
            }

            // The server's parental age is applied only when it is strictly below the stored
            // referrer rating, which defaults to "8". Server "5" with "8" passes both checks (8 >=
            // 5 and 5 < 8), so it is stored with the parental-control flag. "8" with "8" passes
            // the outer check but fails the inner one, and "12" fails the outer one. Non-numeric
            // values make Integer.valueOf throw NumberFormatException.
            if (!parentalAge.isEmpty() && !parentalAge.equals("0") && !parentalAge.equals("-1")) {
                String ageRating = AppPreferences.getInstance(getActivity()).getStringOrDefault("referrer_age_rating", "8");

                if (ageRating == null || Integer.valueOf(ageRating) >= Integer.valueOf(parentalAge)) {
                    if (ageRating != null && Integer.valueOf(parentalAge) < Integer.valueOf(ageRating)) {
                        valuesUser.put("age_rating", parentalAge);
                        AppPreferences.getInstance(getActivity()).putString("parental_age", parentalAge);
                        AppPreferences.getInstance(getActivity()).putBoolean("selected_parental_control", true);
                    }
                }
            }

            // The age block is copied unless it is empty or "-1".
            if (!ageBlocked.isEmpty() && !ageBlocked.equals("-1")) {
                valuesUser.put("age_block", ageBlocked);
            }

            // Resets the pending uid and the new-user flag that LoginTask reads. With isNewUser
            // set to "0", the next request sends an empty uid.
            AppPreferences.getInstance(getContext()).putString("uid", "0");
            AppPreferences.getInstance(getContext()).putString("uuid", "0");
            AppPreferences.getInstance(getContext()).putString("email", "");
            AppPreferences.getInstance(getContext()).putString("isNewUser", "0");

            userDb.insertUser(valuesUser);

            // Maps the request type to an analytics label. Registration is tracked as a sign-up
            // event; the other types are tracked as a login event together with the user id.
            if (loginDetails.getType().equalsIgnoreCase("0")) {
                loginType = "OTP";
            } else if (loginDetails.getType().equalsIgnoreCase("4")) {
                loginType = "Registration";
            } else if (loginDetails.getType().equalsIgnoreCase("5")||loginDetails.getType().equalsIgnoreCase("6")) {
                loginType = "LoginWithPassword";
            }

            if (loginType.equalsIgnoreCase("Registration")) {
                HashMap<String, Object> signupProperties = new HashMap<>();
                signupProperties.put("OS", "Android");
                signupProperties.put("Action", "Success");
                signupProperties.put("Type", "Email");

                AppUtils.trackSignUpEvent(getActivity(), signupProperties);
            } else {
                HashMap<String, Object> loginProperties = new HashMap<>();
                loginProperties.put("OS", "Android");
                loginProperties.put("Action", "Success");
                loginProperties.put("Type", loginType);

                AppUtils.trackLoginEvent(getActivity(), loginProperties, userId);
            }

            AppUtils.setAnalyticsUserId(getContext(), userId);

            // Registration ("4") and post-preference ("6") completions report false to the
            // listener; OTP and password logins report true.
            if (loginDetails.getType().equalsIgnoreCase("4")||loginDetails.getType().equalsIgnoreCase("6")) {
                if (this.listener != null) {
                    this.listener.onLoginFinished(false);
                }
            } else {
                if (this.listener != null) {
                    this.listener.onLoginFinished(true);
                }
            }

            // The overlay is hidden before dismissing. dismiss is skipped when the host activity
            // is already finishing.
            hideProgress();

            if (!getActivity().isFinishing()) {
                dismiss();
            }
        }

    }

    /**
     * Copies the answers only when the adapter reports as many answers as size. For example, size
     * 3 with 2 answers leaves the list empty and shows the prompt, and the continue button then
     * rejects the empty list.
     */
    @Override
    public void onAnswersChanged(List<EmailPreferenceAnswer> emailPreferenceAnswers, int size) {
        this.emailPreferenceAnswers.clear();

        if(size==emailPreferenceAnswers.size()){
            this.emailPreferenceAnswers.addAll(emailPreferenceAnswers);
        }else{
            showError("Please scroll to fill all fields");
        }

    }

    /**
     * Runs one login, OTP verification or registration request per execute. It captures its
     * request in doInBackground so that onPostExecute can branch on the same type.
     */
    private class LoginTask extends AsyncTask<LoginDetailsNew, Void, UserNew> {

        LoginDetailsNew loginDetails;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected UserNew doInBackground(LoginDetailsNew... params) {
            loginDetails = params[0];
            Log.v("Login Dialog Fragment", "Login Dialog Fragment : type :" + loginDetails.getType());

            ApiServices apiService = ApiServiceFactory.createServicesApi();
            UserNew loginUser = null;

            try {
                // A uid is sent only while isNewUser is "1". Otherwise an empty string is encoded
                // and sent.
                boolean isNewUser = AppPreferences.getInstance(getContext()).getString("isNewUser").equals("1");
                String uid = "";

                if (isNewUser) {
                    uid = AppPreferences.getInstance(getContext()).getString("uid");
                }

                // Referrer comes from the "referral" preferences and defaults to an empty string.
                SharedPreferences preferences = getContext().getSharedPreferences("referral", Context.MODE_PRIVATE);
                String referrer = "";

                if (preferences != null) {
                    referrer = preferences.getString("referrer", "");
                }

                // getPackageInfo can throw NameNotFoundException. The catch below then returns
                // null, which onPostExecute reports with the no-internet message.
                String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;

                String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                        Settings.Secure.ANDROID_ID);

                // Push registration id defaults to "0" when none is stored.
                String gcmKey = AppPreferences.getInstance(getActivity()).getStringOrDefault("reg_id", "0");
                // Dispatches on type: "0" verifies the OTP, "4" creates an account, "5" signs in
                // with a password. Any other type leaves loginUser null and so takes the failure
                // path. execute() blocks this worker thread, and body() is null for non-success
                // HTTP responses.
                if (loginDetails.getType().equalsIgnoreCase("0")) {
                    loginUser = apiService.getUserVerify(loginDetails.getEmail().trim(), loginDetails.getOtp(),
                            loginDetails.getCountry_code(), versionName, "",
                            loginDetails.getDev(), loginDetails.getType(), StringHelper.encode(uid),
                            android_id, gcmKey, cleverTapToken, referrer,
                            "1",Build.MANUFACTURER + " " + Build.MODEL).execute().body();
                }else if(loginDetails.getType().equalsIgnoreCase("4")){
                    loginUser = apiService.createAccount(versionName,"",loginDetails.getCountry_code(),loginDetails.getDev(),loginDetails.getEmail(),
                            loginDetails.getName(),loginDetails.getPassword(),gcmKey,loginDetails.getType(),android_id,StringHelper.encode(uid),cleverTapToken,referrer
                            ,"1",Build.MANUFACTURER + " " + Build.MODEL).execute().body();
                }else if(loginDetails.getType().equalsIgnoreCase("5")){
                    loginUser = apiService.signInWithPassword(loginDetails.getEmail(),loginDetails.getPassword(),loginDetails.getType(),
                            android_id,gcmKey,loginDetails.getDev(),loginDetails.getCountry_code(),versionName,"",StringHelper.encode(uid)
                            ,cleverTapToken,referrer,"1",Build.MANUFACTURER + " " + Build.MODEL).execute().body();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return loginUser;
        }

        @Override
        protected void onPostExecute(UserNew user) {
            super.onPostExecute(user);

            if (getActivity() != null && !getActivity().isFinishing()) {
                // Success needs status "1" and a non-null user id; everything else goes to the
                // failure branch.
                if (user != null && user.getStatus().equalsIgnoreCase("1") && user.getUserId() != null) {

                    // Only password logins save their trimmed credentials. checkEmailExists later
                    // fills the password field from them through getSavedPassword.
                    if (loginDetails.getType().equalsIgnoreCase("5")) {
                        AppPreferences.getInstance(getActivity()).saveLoginCredentials(loginEmailField.getText().toString().trim(),loginPasswordField.getText().toString().trim());
                    }

                    // The raw id is kept for the preference request, and the decoded copy is
                    // written into the request details.
                    loggedUserId = user.getUserId();
                    userId = StringHelper.decode(user.getUserId(), "");

                    loginDetails.setUserId(userId);

                    // Publishers are rejected together with the excluded id values, and the user
                    // sees a retry message.
                    if (!userId.equals("-1") && !userId.equals("-2") && !userId.equals("0") && !userId.equals("-3") && !user.getIs_publisher().equalsIgnoreCase("1")) {


                        // A registration whose consent flag is "1" pauses here for the preference
                        // questions. The overlay is hidden because completeLogin is not called
                        // until submitEmailPreferences2 runs.
                        if(loginDetails.getType().equalsIgnoreCase("4")&&user.getIsConsert()!=null&&user.getIsConsert().equalsIgnoreCase("1")){
                            showEmailPreferences(loginDetails,user);
                            hideProgress();
                        }else{
                            completeLogin(loginDetails,user);
                        }

                    }else{
                        showError("Invalid user Id try again");
                        hideProgress();
                    }
                } else {

                    // On a failed OTP attempt the OTP field is cleared so the user types the code
                    // again.
                    if(loginDetails.getType().equalsIgnoreCase("0")){
                        otpField.setText(null);
                    }

                    if (loginDetails.getType().equalsIgnoreCase("0")) {
                        loginType = "OTP";
                    } else if (loginDetails.getType().equalsIgnoreCase("4")) {
                        loginType = "Registration";
                    } else if (loginDetails.getType().equalsIgnoreCase("5") || loginDetails.getType().equalsIgnoreCase("6")) {
                        loginType = "LoginWithPassword";
                    }
                    // Failure analytics record the server's reason, or the no-internet text when
                    // the response was null or had no reason.
                    if (loginDetails.getType().equalsIgnoreCase("4")) {
                        HashMap<String, Object> loginProperties = new HashMap<>();
                        loginProperties.put("OS", "Android");
                        loginProperties.put("Action", "Failure");
                        loginProperties.put("Type", "Registration");

                        if (user != null && user.getReason() != null && !user.getReason().equalsIgnoreCase("")) {
                            loginProperties.put("Error", user.getReason());
                        } else {
                            loginProperties.put("Error", getResources().getString(R.string.no_internet));
                        }

                        AppUtils.trackSignUpEvent(getActivity(), loginProperties);
                    } else {

                        HashMap<String, Object> loginProperties = new HashMap<>();
                        loginProperties.put("OS", "Android");
                        loginProperties.put("Action", "Failure");
                        loginProperties.put("Type", loginType);

                        if (user != null && user.getReason() != null && !user.getReason().equalsIgnoreCase("")) {
                            loginProperties.put("Error", user.getReason());
                        } else {
                            loginProperties.put("Error", getResources().getString(R.string.no_internet));
                        }

                        AppUtils.trackLoginEvent(getActivity(), loginProperties, "");
                    }

                    hideProgress();

                    if (user != null && user.getReason() != null && !user.getReason().equalsIgnoreCase("")) {
                        showError(user.getReason());
                    } else {
                        showError(getResources().getString(R.string.no_internet));
                    }


                }
            }

        }
    }

    /**
     * Builds a new custom error dialog on each call and does nothing when the fragment is not
     * added. The width depends on screenType: on a 1080 px wide display, "1" gives 864, "2" gives
     * 648 and any other value gives 540.
     */
    private void showError(String reason) {
        if(isAdded()) {
            Dialog dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.error_layout);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView message = (TextView) dialog.findViewById(R.id.txt_error_message);
            LinearLayout dismissBtn = (LinearLayout) dialog.findViewById(R.id.layout_dismiss);

            message.setText(reason);

            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;

            if (screenType.equalsIgnoreCase("1")) {
                dialog.getWindow().setLayout((int) (width * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
            } else if (screenType.equalsIgnoreCase("2")) {
                dialog.getWindow().setLayout((int) (width * 0.6), WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                dialog.getWindow().setLayout((int) (width * 0.5), WindowManager.LayoutParams.WRAP_CONTENT);
            }

            dialog.show();

            dismissBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

    }

    /**
     * Checks the network and then runs LoginTask on the thread-pool executor; when offline it
     * shows a toast instead.
     */
    private void runLoginTask(LoginDetailsNew loginDetails) {
        if (AppUtils.isNetworkAvailable(getContext())) {
            LoginTask loginTask = new LoginTask();
            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginDetails);
        } else {
            Toast.makeText(getContext(), "Oops! Cannot connect to Acme server \\n Please check your connection and Refresh", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used by the OTP verify button. The first branch shows an email prompt whenever the type is
     * not "0" and the email is non-empty. The verify path always sets type "0", so it goes on to
     * the network check.
     */
    private void submitLoginDetails(LoginDetailsNew loginDetails) {
        if (!loginDetails.getType().equals("0") && !loginDetails.getEmail().isEmpty()) {
            Toast.makeText(getContext(), "Enter your Email.", Toast.LENGTH_SHORT).show();
        } else if (AppUtils.isNetworkAvailable(getContext())) {
            LoginTask loginTask = new LoginTask();
            loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginDetails);
        } else {
            Toast.makeText(getContext(), "Oops! Cannot connect to Acme server \\n Please check your connection and Refresh", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the store list afresh on each call, because storeList is cleared first. A non-empty
     * result replaces storeList. When the result is empty or the call fails, an error is shown and
     * the spinner stays hidden behind the progress layout.
     */
    private void loadCountries() {
        new AsyncTask<Void, Void, ArrayList<Stores>>() {
            List<Stores> mStores = null;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected ArrayList<Stores> doInBackground(Void... params) {
                storeList.clear();

                if (storeList == null || storeList.size() == 0) {
                    try {
                        ApiServices apiService = ApiServiceFactory.createMagServicesDefaultApi();
                        mStores = apiService.getStores().execute().body();

                        if (mStores != null && mStores.size() > 0) {
                            storeList = new ArrayList<>(mStores);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return storeList;
            }

            @Override
            protected void onPostExecute(ArrayList<Stores> stores) {
                if (stores != null && stores.size() > 0) {
                    int index = 0;
                    int defaultPosition = 0;
                    List<String> countryList = new ArrayList<>();
                    if (storeList != null && storeList.size() > 0) {
                        // The default row is the last store whose code matches countryCode,
                        // ignoring case. For codes [aa, bb, cc] and countryCode "BB" the default
                        // is 1; with no match it stays 0.
                        for (Stores store : storeList) {
                            if (store.getCountry_code().equalsIgnoreCase(countryCode))
                                defaultPosition = index;
                            countryList.add(store.getStore_name());
                            index++;
                        }
                    }

                    if (countryList.size() > 0 && getActivity() != null) {
                        countryAdapter = new ArrayAdapter<>(getActivity(),     android.R.layout.simple_spinner_item, countryList);
                        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        countrySpinner.setAdapter(countryAdapter);
                        countrySpinner.setSelection(defaultPosition);
                        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Keeps countryCode aligned with the chosen row. This works
                                // because countryList was built from storeList in the same order.
                                countryCode = storeList.get(position).getCountry_code();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    }
                    countryProgressLayout.setVisibility(View.GONE);
                    countrySpinner.setVisibility(View.VISIBLE);
                } else {
                    showError("Please try again after sometime we are unable show countries !!!");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends the encoded email with type "0" and is_nl "1". If isUsrAvail is "1", the password form
     * opens with the email and any saved password filled in. Any other non-empty value opens the
     * registration form with the email locked and loads the countries. A null or empty reply shows
     * the no-internet message.
     */
    private void checkEmailExists(){

        new AsyncTask<Void, Void, EmailExists>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }


            @Override
            protected EmailExists doInBackground(Void... voids) {
                EmailExists emailExists = null;

                // Reads the view on the worker thread; the encoded text becomes the email
                // parameter.
                String email = StringHelper.encode(emailAutoComplete.getText().toString());
                String type = "0";
                String is_nl = "1";

                try {
                    emailExists = ApiServiceFactory.createNlApi().checkEmailExistsOrNot(email, "", "", "android", "", "", "",
                            "", type, is_nl, Build.MANUFACTURER + " " + Build.MODEL).execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return emailExists;
            }

            @Override
            protected void onPostExecute(EmailExists emailExists) {
                super.onPostExecute(emailExists);
                if(emailExists!=null&&emailExists.getIsUsrAvail()!=null&&!emailExists.getIsUsrAvail().equalsIgnoreCase("")){
                    hideProgress();
                    if(emailExists.getIsUsrAvail().equalsIgnoreCase("1")){
                        emailLayout.setVisibility(View.GONE);
                        passwordLayout.setVisibility(View.VISIBLE);
                        loginEmailField.setText(emailAutoComplete.getText().toString());
                        loginPasswordField.setText(AppPreferences.getInstance(getActivity()).getSavedPassword(emailAutoComplete.getText().toString().trim()));
                    }else{
                        loadCountries();
                        emailLayout.setVisibility(View.GONE);
                        registerLayout.setVisibility(View.VISIBLE);
                        registerEmailField.setText(emailAutoComplete.getText().toString());
                        registerEmailField.setEnabled(false);registerEmailField.setFocusable(false);
                    }
                }else{
                    hideProgress();
                    if(isAdded()) {
                        showError(getResources().getString(R.string.no_internet));
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Adds fixed request keys to the user's answers and marks the saved details as type "6".
     * completeLogin then reports false to the listener and tracks the login as
     * "LoginWithPassword". completeLogin runs after any response or failure, so login finishes
     * even if the submission fails. savedLoginDetails must already be set by showEmailPreferences.
     */
    private void submitEmailPreferences2(HashMap<String, String> answers) {
        try {
            showProgress();

            answers.put("type", "6");
            answers.put("uid", loggedUserId);
            answers.put("cc", countryCode);
            answers.put("dev", "android");
            answers.put("ctp", cleverTapToken);
            answers.put("isLib", "1");
            answers.put("device_name", Build.MANUFACTURER+" "+Build.MODEL);

            savedLoginDetails.setType("6");

            ApiServices apiService = ApiServiceFactory.createServicesApi();
            Call<Object> call1 = apiService.submitEmailPreferences(answers);

            call1.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response != null) {
                        hideProgress();
                        completeLogin(savedLoginDetails,savedUser);
                    }else{
                        completeLogin(savedLoginDetails,savedUser);
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    t.printStackTrace();
                    hideProgress();
                    completeLogin(savedLoginDetails,savedUser);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to the preferences screen and parses the consent details as a JSON array. Each
     * element is an object with "id", "pref" and an "ans" array of objects with "id" and "option".
     * For example, [{"id":"1","pref":"p","ans":[{"id":"a","option":"o"}]}] yields one
     * EmailPreferences with one Answer. An element with missing fields is skipped by the
     * per-element catch.
     */
    private void showEmailPreferences(LoginDetailsNew ld, UserNew loginUser){

        registerLayout.setVisibility(View.GONE);
        emailPreferencesLayout.setVisibility(View.VISIBLE);


        // Both objects are kept only when both are non-null; submitEmailPreferences2 reads them
        // later.
        if(loginUser!=null&&ld!=null) {
            savedUser = loginUser;
            savedLoginDetails = ld;
        }

        try {
            List<EmailPreferences> emailPreferences = new ArrayList<>();
            EmailPreferences preferences = null;
            List<Answer> answerList = new ArrayList<>();

            String consertDet = loginUser.getConsertDet();
            JSONArray consert = new JSONArray(consertDet);

            for (int i = 0; i < consert.length(); i++) {
                answerList = new ArrayList<>();
                JSONObject con = null;
                JSONArray ans = null;
                try {
                    con = consert.getJSONObject(i);
                    ans = con.getJSONArray("ans");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    preferences = new EmailPreferences();
                    preferences.setId(con.getString("id"));
                    preferences.setPref(con.getString("pref"));

                    for (int j = 0; j < ans.length(); j++) {
                        JSONObject ansObj = null;
                        try {
                            ansObj = ans.getJSONObject(j);
                            Answer answer = new Answer();
                            answer.setId(ansObj.getString("id"));
                            answer.setOption(ansObj.getString("option"));
                            answerList.add(answer);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Answers are left unset on a question when none of its options could be
                    // parsed.
                    if (answerList.size() > 0) {
                        preferences.setAnswers(answerList);
                    }

                    emailPreferences.add(preferences);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A new adapter is created on each call, with this fragment registered as its answer
            // listener.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            preferencesRecycler.setLayoutManager(linearLayoutManager);
            EmailPreferencesAdapter adapter = new EmailPreferencesAdapter(emailPreferences, this);
            preferencesRecycler.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the registration request; a null request is ignored, and when offline a toast is
     * shown.
     */
    private void startRegistration(LoginDetailsNew loginDetails) {
        if (loginDetails != null) {
            if (AppUtils.isNetworkAvailable(getContext())) {
                LoginTask loginTask = new LoginTask();
                loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loginDetails);
            } else {
                Toast.makeText(getContext(), "Oops! Cannot connect to Acme server \\n Please check your connection and Refresh", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Dims the form to 30% and fades the overlay in over the short animation time. The overlay
     * becomes VISIBLE only when the fade ends. The call is skipped when the fragment is detached
     * or the activity is finishing.
     */
    private void showProgress(){
        if(isAdded()&& !getActivity().isFinishing()) {
            emailLoginLayout.animate().alpha(0.3f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
            otpAnimateLayout.animate().alpha(1.0f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    otpAnimateLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Reverses showProgress over the longer animation time and sets the overlay to GONE when the
     * fade ends. Each showProgress needs a matching call here, or the form stays dimmed.
     */
    private void hideProgress(){
        if(isAdded() && !getActivity().isFinishing()) {
            emailLoginLayout.animate().alpha(1.0f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(null);
            otpAnimateLayout.animate().alpha(0.0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    otpAnimateLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * If the lookup throws, cleverTapToken stays null and is sent as null.
     */
    private void loadCleverTapToken() {
        try {
            cleverTapToken = CleverTapAPI.getDefaultInstance(getActivity()).getCleverTapID();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyDefaults(){

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so that handlers can check the network and write preferences through a context
        // captured at attach time.
        this.appContext= context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Asks for the soft keyboard to be visible whenever the dialog window gets focus.
     */
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        return dialog;
    }

    /**
     * The order here matters: every view field must be found and userDb opened before
     * bindClickListeners runs, because it reads userDb.getUserDetails and wires listeners onto
     * those fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the content view is set, which is why it
        // comes before inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        screenType = getResources().getString(R.string.screen_type);
        if(screenType.equalsIgnoreCase("1")) {
            rootView = inflater.inflate(R.layout.login_otp_mobile, container);
        }else{
            rootView = inflater.inflate(R.layout.login_otp, container);
        }
        this.listener = (LoginCompleteListener) getActivity();

        getDialog().setCanceledOnTouchOutside(false);

        userDb = new DatabaseHelper(getActivity());

        // The database is opened only if it is not already open.
        if (!userDb.getDatabase().isOpen()) {
            userDb.open();
        }

        loadCleverTapToken();

        loadingDialog = new LoadingDialog(getActivity());
        emailField = rootView.findViewById(R.id.Enter_mail);
        otpField = rootView.findViewById(R.id.edt_otp);
        loginNextButton = rootView.findViewById(R.id.login_Nextbtn);
        verifyNextButton = rootView.findViewById(R.id.verify_Nextbtn);
        resendOtpButton = rootView.findViewById(R.id.btn_resend_otp);
        loginLayout = rootView.findViewById(R.id.Layout_login);
        emailLoginLayout = rootView.findViewById(R.id.email_login_layout);
        verifyLayout = rootView.findViewById(R.id.Layout_verify);
        closeLoginEmailButton = rootView.findViewById(R.id.btn_close_login_dialog_email);
        closeLoginOtpButton = rootView.findViewById(R.id.btn_close_login_dialog_otp);
        otpSentTitle = rootView.findViewById(R.id.otp_sent_title);

        showPasswordIcon = rootView.findViewById(R.id.showpassword);

        emailAutoComplete = rootView.findViewById(R.id.edt_login_email1);

        if (emailAutoComplete.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        // Applies the keyboard mode again after the view is attached, once the focus request above
        // has taken effect.
        emailAutoComplete.post(new Runnable() {
            @Override
            public void run() {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        });

        closeEmailButton = rootView.findViewById(R.id.btn_close_email);

        emailLayout = rootView.findViewById(R.id.layout_email);
        emailLayout.setVisibility(View.VISIBLE);

        continueLoginButton = rootView.findViewById(R.id.btn_login_continue);

        registerLayout = rootView.findViewById(R.id.layout_register);
        closeRegisterButton = rootView.findViewById(R.id.btn_close_register);
        registerEmailField = rootView.findViewById(R.id.edt_register_email);
        registerPasswordField = rootView.findViewById(R.id.edt_register_password);
        registerNameField = rootView.findViewById(R.id.edt_register_name);
        registerAccountButton = rootView.findViewById(R.id.btn_register_account);
        countrySpinner = rootView.findViewById(R.id.spinner_register_country);
        genderSpinner = rootView.findViewById(R.id.spinner_register_gender);
        // The country spinner stays hidden until loadCountries has filled it.
        countrySpinner.setVisibility(View.GONE);

        countryProgressBar = rootView.findViewById(R.id.country_progress_bar);
        countryProgressLayout = rootView.findViewById(R.id.country_progress_layout);

        otpAnimateLayout = rootView.findViewById(R.id.otp_animate_layout);

        // Tints the progress spinner with magazineColor. Before Lollipop this goes through a
        // DrawableCompat wrap; on later versions a SRC_IN color filter is applied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable progressDrawable = DrawableCompat.wrap(countryProgressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(progressDrawable, ContextCompat.getColor(getContext(), R.color.magazineColor));
            countryProgressBar.setIndeterminateDrawable(DrawableCompat.unwrap(progressDrawable));
        } else {
            countryProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.magazineColor), PorterDuff.Mode.SRC_IN);
        }

        passwordLayout = rootView.findViewById(R.id.layout_password);
        closePasswordButton = rootView.findViewById(R.id.btn_close_password);
        loginEmailField = rootView.findViewById(R.id.edt_password_login_email);
        loginPasswordField = rootView.findViewById(R.id.edt_password_login_password);
        loginWithPasswordButton = rootView.findViewById(R.id.btn_login_with_password);

        loginWithOtpText = rootView.findViewById(R.id.txt_login_with_otp);

        emailPreferencesLayout = rootView.findViewById(R.id.layout_email_preferences);
        preferencesRecycler = rootView.findViewById(R.id.recyclerview_email_preferences);
        continuePreferenceButton = rootView.findViewById(R.id.btn_continue_email_preference);

        privacyPolicyText = rootView.findViewById(R.id.txt_open_privacy_policy);

        // Suggest previously entered e-mail addresses
        autoEmailPrefs = getActivity().getSharedPreferences("AutoEmail", Context.MODE_PRIVATE);
        autoEmailEditor = autoEmailPrefs.edit();

        // Earlier emails are stored as one comma-separated string. A threshold of 1 shows
        // suggestions after the first typed character.
        String emailList = autoEmailPrefs.getString("email", null);
        if (emailList != null && !emailList.equalsIgnoreCase("")) {
            List<String> emails = Arrays.asList(emailList.split(","));
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_item, emails);
            emailAutoComplete.setThreshold(1);
            emailAutoComplete.setAdapter(adapter);
        }

        bindClickListeners();
        applyDefaults();

        return rootView;
    }

    /**
     * Sizes the dialog by screenType. "1" is full width; on a 1200 px wide display "2" gives 840
     * and any other value gives 600. The dialog is non-cancelable, so only the close buttons or a
     * completed login dismiss it.
     */
    @Override
    public void onStart() {
        super.onStart();
        screenType = getResources().getString(R.string.screen_type);
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            if (screenType.equalsIgnoreCase("1")) {
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
            } else if (screenType.equalsIgnoreCase("2")) {
                dialog.getWindow().setLayout((int) (width * 0.7), WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                dialog.getWindow().setLayout((int) (width * 0.5), WindowManager.LayoutParams.WRAP_CONTENT);
            }
         dialog.setCancelable(false);
        }
    }

    /**
     * Adds the fragment through its own transaction. If the host has already saved its state,
     * commit throws IllegalStateException, which is caught, and the dialog is simply not shown.
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commit();
        } catch (IllegalStateException e) {

        }
    }

    @Override
    public void onDetach() {
      // The listener is cleared here so that completeLogin, which checks for null, does not call a
      // detached activity.
      this.listener = null;
        super.onDetach();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the root view's window token, so it must only run after onCreateView.
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    /**
     * True only for non-empty text that fully matches the platform's EMAIL_ADDRESS pattern.
     */
    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Requests an OTP email, sending the encoded, trimmed email with type "1" and is_nl "1".
     * Status "1" opens the verify screen; "-1" and "-2" map to fixed messages. Any other reply
     * shows the server's reason, or the no-internet text when no reason is given.
     */
    public void sendLoginOtp() {
        new AsyncTask<String, String, NewlogModel>() {
            @SuppressLint("WrongConstant")
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected NewlogModel doInBackground(String... strings) {
                NewlogModel logModel = null;

                String email = StringHelper.encode(emailField.getText().toString().trim());
                String is_nl = "1";
                String type = "1";

                final Call<NewlogModel> getloginModel = ApiServiceFactory.createServicesApi().getLoginAuth(email, type, is_nl,Build.MANUFACTURER +" "+ Build.MODEL);

                try {
                    logModel = getloginModel.execute().body();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                return logModel;
            }

            @Override
            protected void onPostExecute(NewlogModel logModel) {
                super.onPostExecute(logModel);

                // On success both the password and email-entry layouts are hidden and the verify
                // layout shows the address the code was sent to.
                if (logModel != null && logModel.getStatus() != null && logModel.getStatus().equalsIgnoreCase("1")) {

                    passwordLayout.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.GONE);
                    otpSentTitle.setText("We just emailed a confirmation link and OTP to " + emailField.getText().toString().trim() + ". Click the link or enter the OTP below,and you'll be signed in");
                    verifyLayout.setVisibility(View.VISIBLE);

                    hideProgress();

                } else if (logModel != null && logModel.getStatus().equalsIgnoreCase("-1")) {
                    showError("Email is empty");
                    hideProgress();
                } else if (logModel != null && logModel.getStatus().equalsIgnoreCase("-2")) {
                    showError("Invalid email");
                    hideProgress();
                } else if (logModel != null && logModel.getReason() != null) {
                    showError(logModel.getReason());
                    hideProgress();
                } else {
                    if(isAdded()) {
                        showError(getResources().getString(R.string.no_internet));
                    }
                    hideProgress();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reads userDetails once and wires every button. It also seeds countryCode, which
     * loadCountries uses later to choose the default row. It needs userDb open and all view fields
     * found.
     */
    public void bindClickListeners() {
        userDetails = userDb.getUserDetails();

        continueLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                if(emailAutoComplete.getText().toString().isEmpty()){
                    showError("Email id cannot be empty");
                }else if(!isValidEmail(emailAutoComplete.getText().toString())){
                    showError("Invalid email");
                }else{

                    // Adds the trimmed email to the history only if it is not already there.
                    // Stored "A,B" plus entered "C" becomes "A,B,C", while entering "B" leaves it
                    // unchanged. The history is saved before the server check, so even unknown
                    // emails are suggested next time.
                    String emailList = autoEmailPrefs.getString("email",null);

                    if(emailList!=null&&!emailList.equalsIgnoreCase("")){
                        if(!Arrays.asList(emailList.split(",")).contains(emailAutoComplete.getText().toString().trim())){
                            emailList = emailList+","+emailAutoComplete.getText().toString().trim();
                        }

                    }else{
                        emailList = emailAutoComplete.getText().toString().trim();
                    }
                    autoEmailEditor.putString("email",emailList);
                    autoEmailEditor.commit();

                    if (AppUtils.isNetworkAvailable(appContext)) {
                        checkEmailExists();
                    } else {
                        showError(getResources().getString(R.string.no_internet));
                    }

                }
            }
        });
        registerAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Checks run in this order: the field checks, the email format, a selected
                // country, then a password starting with a letter.
                if(isRegisterInputValid()){
                    if(isValidEmail(registerEmailField.getText().toString())){

                        if(countryCode!=null&&!countryCode.equalsIgnoreCase("")){
                            LoginDetailsNew loginDetails = new LoginDetailsNew();
                            loginDetails.setEmail(StringHelper.encode(registerEmailField.getText().toString().trim()));
                            loginDetails.setName(registerNameField.getText().toString());
                            loginDetails.setPassword(StringHelper.encode(registerPasswordField.getText().toString().trim()));
                            loginDetails.setDev("android");

                            loginDetails.setType("4");
                            if (countryCode != null && !countryCode.equalsIgnoreCase("")) {
                                loginDetails.setCountry_code(countryCode);
                            }

                            // Splitting with "(?!^)" breaks the string between every pair of
                            // characters, so element 0 is the first character. "abc12" gives "a"
                            // and registers; "1abcd" gives "1" and shows the message.
                            String passwordStartLetter = registerPasswordField.getText().toString().trim();
                            String firstLetter = passwordStartLetter.split("(?!^)")[0];

                            if (firstLetter.matches(".*[a-zA-Z]+.*")) {
                                startRegistration(loginDetails);
                            }
                            else {
                                showError("Password Should Be Start With Letter");
                            }

                        }else{
                            showError("please select country to continue");
                        }



                    }else{
                        showError("Invalid email");
                    }
                }

            }
        });
        loginMode = "1";
        countryCode = userDetails.getCountry_Code();

        // Removes the gender spinner's left padding. The country spinner copies the gender
        // spinner's other paddings.
        genderSpinner.setPadding(0, genderSpinner.getPaddingTop(), genderSpinner.getPaddingRight(), genderSpinner.getPaddingBottom());
        countrySpinner.setPadding(0, genderSpinner.getPaddingTop(), genderSpinner.getPaddingRight(), genderSpinner.getPaddingBottom());



        loginWithPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // Builds a fresh request on each press. Its country comes from the stored
                // userDetails, not from the spinner.
                loginDetails = new LoginDetailsNew();

                if (isPasswordInputValid()){
                    if (isValidEmail(loginEmailField.getText().toString())) {
                        loginDetails.setEmail(StringHelper.encode(loginEmailField.getText().toString()));
                        loginDetails.setPassword(StringHelper.encode(loginPasswordField.getText().toString()));
                        loginDetails.setCountry_code(userDetails.getCountry_Code());
                        loginDetails.setType("5");
                        loginDetails.setDev("android");

                        if (AppUtils.isNetworkAvailable(appContext)) {
                            runLoginTask(loginDetails);
                        } else {
                            showError(getResources().getString(R.string.no_internet));
                        }
                    } else {
                        showError("Invail email");
                    }

                }


            }
        });

        // Copies the email from the password form into the OTP form. It then prepares a fresh
        // request that the verify button completes after the code arrives.
        loginWithOtpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailField.setText(loginEmailField.getText().toString());
                if (isValidEmail(emailField.getText().toString())) {
                    loginDetails = new LoginDetailsNew();
                    loginDetails.setIs_fb("0");
                    loginDetails.setFb_id(fbId);

                    if (AppUtils.isNetworkAvailable(appContext)) {
                        sendLoginOtp();
                    } else {
                        showError(getResources().getString(R.string.no_internet));
                    }
                } else {
                    showError("Invalid email");
                }
            }
        });

        loginNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                if (isValidEmail(emailField.getText().toString())) {
                    loginDetails = new LoginDetailsNew();
                    loginDetails.setIs_fb("0");
                    loginDetails.setFb_id(fbId);

                    if (AppUtils.isNetworkAvailable(appContext)) {
                        sendLoginOtp();
                    } else {
                        showError(getResources().getString(R.string.no_internet));
                    }
                } else {
                    showError("Invalid email");
                }
            }
        });

        // Fills in the request created when the OTP was sent, adding device details. The verify
        // layout appears only after sendLoginOtp succeeds, and both OTP-sending handlers create
        // loginDetails before that.
        verifyNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();

                if(isOtpInputValid()){

                    if (isValidEmail(emailField.getText().toString())) {

                        loginDetails.setType("0");
                        loginDetails.setOtp(otpField.getText().toString());
                        loginDetails.setEmail(StringHelper.encode(emailField.getText().toString().trim()));

                        loginDetails.setDevice_name(Build.DEVICE);
                        loginDetails.setDevice_model(Build.MODEL);
                        loginDetails.setManufacturer(Build.MANUFACTURER);
                        loginDetails.setDevice_hardware(Build.HARDWARE);
                        loginDetails.setFingerprint(Build.FINGERPRINT);
                        loginDetails.setImei("");
                        loginDetails.setOs_version(Build.VERSION.RELEASE);
                        loginDetails.setLanguage(getResources().getConfiguration().locale.getDisplayLanguage());
                        loginDetails.setDevice_id(Build.ID);
                        loginDetails.setDevice_type(Build.TYPE);
                        loginDetails.setCountry_code(userDetails.getCountry_Code());

                        submitLoginDetails(loginDetails);
                    }else{
                        showError("Invalid email");
                    }

                }
            }
        });

        // Returns to the email-entry layout; a new code is sent only when the user presses next
        // again.
        resendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                otpField.setText(null);
                loginLayout.setVisibility(View.VISIBLE);
                verifyLayout.setVisibility(View.GONE);
            }

        });

        // Each close button dismisses the dialog, which is the only way out because onStart makes
        // it non-cancelable.
        closeLoginEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
            }

        });

        closeLoginOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
            }

        });

        closeEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
            }
        });

        closeRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
            }
        });

        closePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
            }
        });


        // Created once per bind and shared by every press. Entries from earlier presses stay in
        // the map, and a later press overwrites them by id.
        HashMap<String, String> answers = new HashMap<>();
        continuePreferenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean valid = false;

                // The result is valid only when every answer has an id and a non-empty answer. The
                // first incomplete one stops the loop with a prompt, and an empty list shows the
                // same prompt.
                if (emailPreferenceAnswers!=null&&emailPreferenceAnswers.size() > 0) {
                    for (EmailPreferenceAnswer answer : emailPreferenceAnswers) {
                        if (answer.getId() != null && answer.getAnswer() != null && !answer.getAnswer().equalsIgnoreCase("")) {
                            answers.put(answer.getId(), answer.getAnswer());

                            valid =true;

                        } else {
                            valid = false;
                            showError("Please scroll to fill all fields");
                            break;

                        }
                    }
                }else{
                    showError("Please scroll to fill all fields");
                }

                if (valid) {
                    submitEmailPreferences2(answers);
                }
            }
        });

        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent to_PrivacyPolicy = new Intent(getActivity(), WebPageActivity.class).putExtra("url", privacyPolicyUrl);
                startActivity(to_PrivacyPolicy);
            }

        });


        // The email-login layout is hidden when the dialog was opened from one of these source
        // screens.
        if (sourceScreen.equals("Articles") || sourceScreen.equals("IssueScreen") || sourceScreen.equals("Register") || sourceScreen.equals("AutoLoginRegister")) {
            emailLoginLayout.setVisibility(View.GONE);
        }

        // A null transformation shows the password as plain text, and the password transformation
        // masks it again.
        showPasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginPasswordField.getInputType();
                if (isPasswordHidden) {
                    loginPasswordField.setTransformationMethod(null);
                    isPasswordHidden = Boolean.FALSE;
                }
                else {
                    loginPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    isPasswordHidden = Boolean.TRUE;
                }
            }

        });

    }
}
