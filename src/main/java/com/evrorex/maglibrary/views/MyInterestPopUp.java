/*
 * Activity that shows InterestsFragment as a portrait pop-up so the user can pick interest
 * categories, then saves them to the server through BookmarkWebService. The current selection is
 * kept in the "mag_orderid" preference as a comma-separated id string, and this class reads it
 * back whenever it needs a count. The value present at onCreate is stored in orderId so the back
 * path can put it back. The fragment calls in through InterestsCallback: onFragmentNameReported
 * wires the continue button from the fragment's view, onCategorySelectionChanged records what
 * changed, and onSelectionCountChanged recolours the controls. Saving runs after a short delay on
 * an AsyncTask and finishes with result 115, while back and close finish with 118.
 */
package com.evrorex.maglibrary.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.flurry.android.FlurryAgent;
import com.google.android.material.snackbar.Snackbar;
import com.evrorex.maglibrary.R;
import database.DatabaseHelper;
import app.library.InterestsFragment;
import com.evrorex.maglibrary.utils.AnalyticsTracker2;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.DeviceUtils;
import com.evrorex.maglibrary.utils.ErrorLogger;
import webservice.BookmarkWebService;

import java.util.ArrayList;

public class MyInterestPopUp extends FragmentActivity implements InterestsFragment.InterestsCallback {
    private Fragment fragment;
    private LinearLayout topLayout, interestLayout,closeButton, coordinateLayout;
    private TextView continueButton, labelText;
    private boolean minInterestsMet;
    private DatabaseHelper userSession;
    /**
     * orderType picks which preference holds the ids ("1" for "mag_orderid", "2" for
     * "book_orderid"). orderId is the snapshot of "mag_orderid" taken in onCreate.
     */
    private String screenType,orderType,orderId;
    private BookmarkWebService interestService;
    /**
     * Ids toggled since the last save. Only whether either list is non-empty is checked before
     * saving, so selecting the same id twice simply adds it twice.
     */
    private final ArrayList<String> deselectedIds,selectedIds;
    /**
     * Preference flag reset to false in onCreate and set to true once a save completes, so it
     * reports whether this pop-up changed the interests.
     */
    private final String changedKey;
    private AppPreferences prefs;
    private MProgress progressView;

    public MyInterestPopUp(){
        changedKey = "myinterest_changed";
        selectedIds = new ArrayList<>();
        deselectedIds = new ArrayList<>();
        orderType = "1";
        minInterestsMet = false;
    }

    /**
     * Reverses showProgress: restores full opacity on the list and fades the spinner out, setting
     * it GONE only when the fade ends. Both views come from initViews, hence the null guard.
     */
    private void hideProgress() {
        if (interestLayout != null && progressView != null) {
            interestLayout.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);

            progressView.animate().alpha(0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressView.setVisibility(View.GONE);
                    }
                });
        }
    }

    private void initViews() {
        fragment = new InterestsFragment();
        coordinateLayout = findViewById(R.id.coordinateLayout);
        progressView = findViewById(R.id.progress);
        interestLayout = findViewById(R.id.mInterestLayout);
        closeButton = findViewById(R.id.close);
        // String.split drops trailing empty strings but still returns one element for an empty
        // string, so an empty preference counts as 1 and "a,b,c,d" counts as 4. minInterestsMet
        // therefore records whether four or more ids were already saved when the views were set
        // up.
        int selectedNumber = prefs.getString("mag_orderid").split(",").length;
        if(selectedNumber >= 4){
            minInterestsMet = true;
        }
    }

    private void showFragment() {
        try {
            // Uses the layout container's id as the fragment host. Because it is a replace,
            // calling this again after a configuration change swaps in the new fragment instance
            // instead of stacking a second one.
            getSupportFragmentManager().beginTransaction().replace(interestLayout.getId(), fragment,"").commit();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * With more than 3 ids the close button is offered and the hint label hidden. With 3 or fewer,
     * close is hidden and the label is shown, so the user can only continue or go back.
     */
    private void updateButtons() {
        int selectedNumber = prefs.getString("mag_orderid").split(",").length;
        if(selectedNumber > 3){
            continueButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.VISIBLE);
            labelText.setVisibility(View.GONE);
            continueButton.setBackgroundColor(ContextCompat.getColor(this,R.color.magazineColor));
        }else{
            closeButton.setVisibility(View.GONE);
            labelText.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.VISIBLE);
            continueButton.setBackgroundColor(ContextCompat.getColor(this,R.color.my_interest_color));
        }
    }

    private void hideTopLayout() {
        topLayout.setVisibility(View.GONE);
    }

    /**
     * Dims the interest list to half opacity and fades the spinner in while the save is pending.
     */
    private void showProgress() {
        if (interestLayout != null && progressView != null) {
            interestLayout.animate().alpha(0.5f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);

            progressView.setVisibility(View.VISIBLE);
            progressView.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(
            new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void showSnackbar(String text) {
        // The "" + text concatenation turns a null message into the text "null" instead of
        // failing. The OK action's listener is empty.
        Snackbar snackbar = Snackbar.make(coordinateLayout, "" + text, Snackbar.LENGTH_LONG).setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        snackbar.setActionTextColor(Color.WHITE);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.FILL);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    @Override
    public void onBackPressed() {
        // On every path "mag_orderid" is put back to orderId, the snapshot from onCreate
        // (orderType is always set to "1" there), so selections not saved through the continue
        // button are dropped. With fewer than 4 ids, "mag_temp_selected" is also overwritten.
        if(prefs.getString("mag_orderid").split(",").length >= 4){
            if(orderType.equals("1")) {
                prefs.remove("mag_orderid");
                prefs.putString("mag_orderid", orderId);
            }
            setResult(118,new Intent());
            finish();
        } else {
            if (screenType.equals("1")) {
                prefs.remove("mag_orderid");
                prefs.putString("mag_temp_selected", orderId);
                prefs.putString("mag_orderid", orderId);
                setResult(118, new Intent());
                finish();
            } else {
                prefs.remove("mag_orderid");
                prefs.putString("mag_temp_selected", orderId);
                prefs.putString("mag_orderid", orderId);
                setResult(118, new Intent());
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try{
            // Portrait is requested in onCreate, but if a configuration change still arrives here,
            // the views are looked up again and a fresh InterestsFragment replaces the old one.
            initViews();
            showFragment();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Closes the DatabaseHelper opened in onCreate.
        if (userSession != null) {
            userSession.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_interest_popup);
        screenType = getString(R.string.screen_type);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        prefs = AppPreferences.getInstance(this);
        // Clears the change flag at the start of each visit, so only a save made during this visit
        // leaves it true.
        prefs.putBoolean(changedKey, false);
        userSession  = new DatabaseHelper(this);
        userSession.open();
        interestService = new BookmarkWebService(this);
        initViews();
        showFragment();
        if(screenType.equalsIgnoreCase("1")){
            ((FrameLayout) findViewById(R.id.myInterest_Parent)).setPadding(0,0,0,0);
        }
        orderType = "1";
        if("1".equals("1")){
            // Snapshot used by onBackPressed to undo unsaved edits.
            orderId = prefs.getString("mag_orderid");
        }else if(orderType.equals("2")){
            orderId = prefs.getString("book_orderid");
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onCategorySelectionChanged(String categoryId, boolean selected) {
        // Moves the id from one list to the other. remove(Object) drops only the first occurrence.
        if (selected) {
            if (deselectedIds.contains(categoryId)) {
                deselectedIds.remove(categoryId);
            }
            selectedIds.add(categoryId);
        } else {
            if (selectedIds.contains(categoryId)) {
                selectedIds.remove(categoryId);
            }
            deselectedIds.add(categoryId);
        }
    }

    @Override
    public void onFragmentNameReported(String name) {
        // Only the InterestsFragment report is handled, and only once its view exists, because the
        // button, label and top bar are looked up inside that view.
        if (name.equalsIgnoreCase(InterestsFragment.class.getName())) {
            if (fragment != null && fragment.getView() != null) {
                topLayout = (LinearLayout) fragment.getView().findViewById(R.id.topLayout);
                continueButton = (TextView) fragment.getView().findViewById(R.id.continueBtn);
                // An empty saved selection gets the build_evrorex label, any existing selection
                // gets the save label.
                if(prefs.getString("mag_orderid").equals("")){
                    continueButton.setText(getResources().getString(R.string.build_evrorex));
                }else{
                    continueButton.setText(getResources().getString(R.string.save));
                }
                labelText = fragment.getView().findViewById(R.id.mTxtLabel);
                continueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AppUtils.isNetworkAvailable(MyInterestPopUp.this)) {
                            String[] l_order_id = null;
                            AppPreferences.getInstance(MyInterestPopUp.this).putBoolean("myinterest_selected", false);
                            AppPreferences.getInstance(MyInterestPopUp.this).putBoolean("refresh_myinterest",false);
                            // Copies the current selection into "mag_temp_selected" before the
                            // save is attempted.
                            AppPreferences.getInstance(MyInterestPopUp.this).putString("mag_temp_selected",AppPreferences.getInstance(MyInterestPopUp.this).getString("mag_orderid"));
                            if (orderType.equals("1")) {
                                l_order_id=prefs.getString("mag_orderid").split(",");
                            } else if (orderType.equals("2")) {
                                l_order_id=prefs.getString("book_orderid").split(",");
                            }
                            // Unix time in whole seconds, for example 1234567 ms becomes "1234".
                            // It is passed to the task as params[2].
                            String ts = String.valueOf(System.currentTimeMillis() / 1000);
                            // Same four-entry rule as elsewhere; below it only a snackbar is shown
                            // and nothing is saved.
                            if (l_order_id != null && l_order_id.length >= 4){
                                showProgress();
                                // The "interest changed" message is shown only if four or more ids
                                // were already saved when the pop-up opened.
                                if(minInterestsMet){
                                    showSnackbar(getResources().getString(R.string.interest_changed));
                                }
                                String ids  = prefs.getString("mag_orderid");
                                String uuid = userSession.getUserDetails().getUuID();
                                Handler handler = new Handler();
                                if(userSession.getUserDetails().getUserID() != null){
                                    AppUtils.setUserId(MyInterestPopUp.this,userSession.getUserDetails().getUserID());
                                }
                                // The AsyncTask starts 2500 ms after the tap, while the progress
                                // overlay is visible. Its parameters are uuid, ids and ts, in that
                                // order, captured when the tap is handled.
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        final AsyncTask<String, Void, Void> posttask = new AsyncTask<String, Void, Void>() {
                                            private boolean saveFailed;

                                            @Override
                                            protected Void doInBackground(String... params) {
                                                // With no toggles recorded there is nothing to send,
                                                // so the activity just finishes without setting a
                                                // result.
                                                if (selectedIds.size() > 0 || deselectedIds.size() > 0) {
                                                    // Without a user uuid nothing is sent: the ids are
                                                    // only written back to the preference and the
                                                    // activity finishes with 115.
                                                    if (params[0] == null || params[0].equalsIgnoreCase("")) {
                                                        prefs.putString("mag_orderid", params[1]);
                                                        prefs.putBoolean(changedKey, true);
                                                        setResult(115, new Intent());
                                                        finish();
                                                    } else {
                                                        try {
                                                            String temp = "";
                                                            // Sends uuid, the comma-separated ids and the
                                                            // timestamp, along with client info from
                                                            // AppPreferences and the device's ANDROID_ID.
                                                            interestService.updateInterests(params[0],params[1],params[2],AppPreferences.getInstance(
                                                                    MyInterestPopUp.this).getClientInfo(MyInterestPopUp.this),Settings.Secure.getString(MyInterestPopUp.this.getContentResolver(),
                                                                    Settings.Secure.ANDROID_ID));
                                                            // Clearing the change lists only after the call
                                                            // succeeds means a failed save keeps them, so a
                                                            // retry still counts as a change.
                                                            deselectedIds.clear();
                                                            selectedIds.clear();
                                                            // Builds a comma-joined list of category names for
                                                            // analytics, for example ids "3,7" give name(3) +
                                                            // "," + name(7).
                                                            String[] ids = prefs.getString("mag_orderid").split(",");
                                                            for (int j = 0; j < ids.length; j++) {
                                                                if (j != 0) {
                                                                    temp += "," + userSession.getCategoryName(ids[j]);
                                                                } else {
                                                                    temp += userSession.getCategoryName(ids[j]);
                                                                }
                                                            }
                                                            // Marks the interests as changed, sets result 115,
                                                            // sends the tracking event inside a Flurry session,
                                                            // then finishes.
                                                            prefs.putBoolean(changedKey, true);
                                                            setResult(115, new Intent());
                                                            String key = DeviceUtils.getFlurryApiKey();
                                                            FlurryAgent.onStartSession(MyInterestPopUp.this, key);
                                                            AnalyticsTracker2 tracker=new AnalyticsTracker2(MyInterestPopUp.this);
                                                            tracker.trackInterests(params[0],temp);
                                                            FlurryAgent.onEndSession(MyInterestPopUp.this);
                                                            finish();
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            ErrorLogger.log(e);
                                                            // Any exception from the request or tracking ends up
                                                            // here. The flag makes onPostExecute show the
                                                            // connection message on the main thread.
                                                            saveFailed = true;
                                                        }
                                                    }
                                                } else {
                                                    finish();
                                                }
                                                return null;
                                            }

                                            @Override
                                            protected void onPostExecute(Void aVoid) {
                                                // Runs on the main thread whatever the outcome, so
                                                // the overlay is always removed.
                                                hideProgress();
                                                if (saveFailed) {
                                                    showSnackbar(getResources().getString(R.string.please_check_your_internet));
                                                }
                                                super.onPostExecute(aVoid);
                                            }
                                        };
                                        // Runs on the thread pool executor instead of AsyncTask's
                                        // default serial one.
                                        posttask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uuid, ids, ts);
                                    }
                                }, 2500);
                            } else {
                                showSnackbar(getResources().getString(R.string.select_at_least_4_interests_to_continue_));
                            }
                        }else{
                            showSnackbar(getResources().getString(R.string.please_check_your_internet));
                        }
                    }
                });
                hideTopLayout();
                updateButtons();
            }
        }
    }

    @Override
    public void onSelectionCountChanged(int number) {
        // Uses the count passed in by the fragment, not the preference, and relies on
        // continueButton and labelText already having been looked up in onFragmentNameReported.
        if(number > 3){
            continueButton.setBackgroundColor(ContextCompat.getColor(this,R.color.magazineColor));
            labelText.setText(getResources().getString(R.string.myintrest_first_time));
            labelText.setTextColor(Color.parseColor("#99CC33"));
        }else{
            continueButton.setBackgroundColor(ContextCompat.getColor(this,R.color.my_interest_color));
            labelText.setText(getResources().getString(R.string.select_at_least_4_interests_to_continue_));
            labelText.setTextColor(Color.parseColor("#02aeff"));
        }
    }
}
