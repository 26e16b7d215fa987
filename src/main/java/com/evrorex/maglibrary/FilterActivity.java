/*
 * Lets the user pick magazine languages, a parental age rating guarded by a password, and whether
 * all magazines or only a narrower subset are listed, then saves these choices to AppPreferences
 * keys and to the user details row in the database. init looks up the views, restores the earlier
 * choices and wires three tab panels, the OK, cancel, close and reset buttons. Working values
 * ("showMagazines", "temp_parental_control" and the checked list rows) are committed to the
 * applied keys ("filteredMagazines", "parental_age", "store_language", "lang_selected_pos") only
 * when OK runs its AsyncTask. Age changes pass through the set, enter and change password dialogs,
 * and a can* flag per dialog keeps a second copy of that dialog from opening while one is shown.
 * Positions in the language ListView index the shared languages list, where row 0 is a synthetic
 * "All" entry.
 */
package com.evrorex.maglibrary;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import com.flurry.android.FlurryAgent;
import com.google.android.material.snackbar.Snackbar;
import com.evrorex.maglibrary.models.GetLanguages;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AnalyticsTracker2;
import com.evrorex.maglibrary.utils.DebugLog;
import com.evrorex.maglibrary.utils.ErrorLogger;
import com.evrorex.maglibrary.utils.DeviceUtils;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.AppPreferences;

import android.view.ContextThemeWrapper;
import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Screen state lives in the fields below and is shared by the listeners that init creates, the
 * list adapters and the three dialogs. None of it is saved across recreation, so a configuration
 * change rebuilds everything from the stored preferences.
 */
public class FilterActivity extends AppCompatActivity {
    /**
     * Opened in init if the helper's database is not already open; it is used for the user details
     * and the language rows.
     */
    private DatabaseHelper database;
    private DisplayMetrics displayMetrics;
    private LinearLayout coordinateLayout;
    private ImageView imageEvrorexGold, imageAll, filterImage;
    private UserDetails userDetails;
    /**
     * password caches "your_password" and is refreshed whenever a dialog stores a new one. An
     * empty value makes the age rows and the save button open the set dialog instead of the entry
     * or change dialog. highlightColor is the background given to the active tab header.
     */
    private String password = "", screenType, highlightColor = "#F6F6F6";
    /**
     * Filled from R.array.parental_control each time the parental tab opens, and indexed by row
     * position in ParentalControlAdapter.getView, so the array order is the row order.
     */
    private String[] parentalOptions;
    private Button btnSetPass, btnSave;
    /**
     * Row i of the language ListView is languages.get(i). Index 0 is the "All" entry inserted
     * after sorting, so the list is one row longer than the database result.
     */
    private ArrayList<GetLanguages> languages = new ArrayList<>();
    /**
     * Trimmed names appended in the same order as languages; saveSelectedLanguages reads them by
     * the same positions.
     */
    private ArrayList<String> languageNames = new ArrayList<>();
    private String[] emptyArray = new String[0];
    /**
     * The pending age row value: 1 to 4 for rows 0 to 3, with 4 turned into 8 once a password is
     * accepted. -1 means neither the parental tab nor reset has set it yet, which sends OK down
     * its fallback branch.
     */
    private int selectedAge = -1;
    /**
     * Rebuilt by every saveSelectedLanguages call. Its size decides in onPostExecute whether the
     * screen closes (1 to 3 entries) or shows the toast.
     */
    private ArrayList<String> selectedLangCodes = new ArrayList<>();
    private ArrayList<String> selectedLangNames = new ArrayList<>();
    /**
     * Each can* flag is false while its dialog is showing and is set back to true by that dialog's
     * close button or dismiss listener. ageChanged is set only by resetFilters; while it is true,
     * a successful set or entry dialog restores the defaults instead of applying selectedAge, and
     * every dismiss clears it.
     */
    private boolean languageReset = false, canSetPassword = true, canEnterPassword = true, ageChanged = false, closedFromFilter = true, canChangePassword = true;

    /**
     * Replaced by each save with the comma-terminated codes of the checked rows, for example
     * "en,hi,", and passed unchanged to sendFilterEvent.
     */
    StringBuffer langCodeBuffer = new StringBuffer();
    /**
     * 0 = language tab, 1 = parental tab, 2 = magazines tab. It only chooses which event the OK
     * button logs.
     */
    private int selectedTab = 0;
    /**
     * 0 = all magazines, 1 = the narrower mode. It is restored from "filteredMagazines" in init,
     * changed by the two radio rows, and read only to choose the OK event.
     */
    private int showMode = 0;

    /**
     * The "screen_type" string resource picks the layout: "1" uses the mobile layout and any other
     * value uses the larger one. The same value later decides panel sizes in init.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenType = getResources().getString(R.string.screen_type);
        if (!screenType.equalsIgnoreCase("1")) {
            setContentView(R.layout.filter_magazines);
        } else {
            setContentView(R.layout.filter_magazines_mobile);
        }
        // Must follow setContentView, because init finds every view by id in the layout that was
        // just set.
        init();


        // The screen opens on the language panel, so the first page view logged is the language
        // one.
        HashMap<String, Object> gaEvents = new HashMap<>();
        gaEvents.put("Page", "Magazine filter - Language");
        gaEvents.put("OS", "Android");
        AppUtils.logPageView(FilterActivity.this, gaEvents);

        HashMap<String, Object> firebaseEvents = new HashMap<>();
        firebaseEvents.put("OS", "Android");
        firebaseEvents.put("Type", "Language Page");
        firebaseEvents.put("Action", "Filter Page - Language");
        firebaseEvents.put("Page", "Filter Page");
        AppUtils.logEvent(FilterActivity.this, firebaseEvents);

    }

    @Override
    protected void onDestroy() {
        closedFromFilter = true;
        languageReset = false;
        // When the user has no age block (null, empty or "0"), clears "selected_parental_control".
        // The parental tab then reads "temp_parental_control" again on the next visit rather than
        // an unconfirmed "parental_age".
        if (userDetails == null || userDetails.getAgeBlock() == null || userDetails.getAgeBlock().isEmpty() || userDetails.getAgeBlock().equals("0"))
            AppPreferences.getInstance(FilterActivity.this).putBoolean("selected_parental_control", false);

        super.onDestroy();
    }

    /**
     * Order matters here: panel sizes are set, then userDetails is loaded before the filter icon
     * check dereferences it, and the language list is populated before its click listener and the
     * OK handler use it.
     */
    private void init() {
        database = new DatabaseHelper(this);
        if (!database.getDatabase().isOpen()) {
            database.open();
        }

        // screenSize is the panel height in pixels. Portrait on a non-mobile type uses 40% of
        // size.y, portrait mobile uses the full display height, and landscape uses 50% for type
        // "3" and 40% otherwise. For example, size.y = 1999 gives (1999 * 40) / 100 = 799, because
        // the multiply runs before the integer divide.
        int screenSize;
        LinearLayout.LayoutParams params;
        FrameLayout.LayoutParams params_1;

        Point size = AppUtils.getScreenSize(this);
        int orientation = getResources().getConfiguration().orientation;

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Orientation comes from the current configuration, so a rotation that recreates the
        // activity recalculates these sizes.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!screenType.equalsIgnoreCase("1")) {
                screenSize = (size.y * 40) / 100;
            } else {
                screenSize = displayMetrics.heightPixels;
            }
        } else {
            if (screenType.equalsIgnoreCase("3")) {
                screenSize = (size.y * 50) / 100;
            } else {
                screenSize = (size.y * 40) / 100;
            }
        }

        final LinearLayout mFilterMagazines = findViewById(R.id.mFilterMagazines);
        final LinearLayout mFilterLanguages = findViewById(R.id.mFilterLanguages);
        final LinearLayout mFilterParentalControl = findViewById(R.id.mFilterParentalControl);
        final LinearLayout layout_language = findViewById(R.id.layout_language);
        final LinearLayout layout_store = findViewById(R.id.layout_store);
        final LinearLayout layout_parentalControl = findViewById(R.id.layout_parental);
        final LinearLayout mBtMagazines = findViewById(R.id.layout_magazines);
        final LinearLayout mBtCloseFilter = findViewById(R.id.mBtCloseFilter);
        final LinearLayout mBtnallMagazines = findViewById(R.id.mBtnallMagazines);
        final LinearLayout mBtnOnlyEvrorexGold = findViewById(R.id.mBtnOnlyEvrorexGold);
        final LinearLayout filter_mobile_parent = findViewById(R.id.mLinearFilterMobileParent);
        Button mBtnOk = findViewById(R.id.mBtnOk);
        imageAll = findViewById(R.id.mImageall);
        coordinateLayout = findViewById(R.id.coordinateLayout);
        imageEvrorexGold = findViewById(R.id.mImageEvrorexGold);
        TextView mBtnCancel = findViewById(R.id.mBtnCancel);
        Button mBtnRestFilter = findViewById(R.id.mBtnRestFilter);
        filterImage = findViewById(R.id.mFilterimg_dialog);

        LinearLayout layout_ParentalDetailboard = findViewById(R.id.layout_ParentalDetailboard);
        LinearLayout layout_LanguageDetailboard = findViewById(R.id.layout_LanguageDetailboard);
        LinearLayout layout_magazines = findViewById(R.id.linearFilterMagazines);

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenSize);
        // Width for the mobile parent is the display width minus AppUtils.dpToPx(22), cast to int.
        // For example, a 1080 px display where that call returns 66 gives 1014.
        int reqDisplay = (int) ((displayMetrics.widthPixels) - AppUtils.dpToPx(22.0F, this));
        params_1 = new FrameLayout.LayoutParams(reqDisplay, LinearLayout.LayoutParams.MATCH_PARENT);

        // On mobile, the magazines panel height becomes display width + 200 px and the parent gets
        // the narrowed width. Otherwise the magazines, parental and language panels all share the
        // screenSize height.
        if (screenType.equalsIgnoreCase("1")) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, displayMetrics.widthPixels + 200);
            filter_mobile_parent.setLayoutParams(params_1);
            layout_magazines.setLayoutParams(params);
        } else {
            layout_magazines.setLayoutParams(params);
            layout_ParentalDetailboard.setLayoutParams(params);
            layout_LanguageDetailboard.setLayoutParams(params);
        }

        final ListView langList = findViewById(R.id.language_list);
        // One adapter instance is handed to the reset path, the password dialog and the OK task,
        // so their notifyDataSetChanged calls refresh this same list.
        final LanguageAdapter languageAdapter = new LanguageAdapter(this);
        final ListView parentalList = findViewById(R.id.parentalControl_option_list);


        // Loaded before the icon check below, which calls getAgeRating on it without a null check.
        userDetails = database.getUserDetails();

        // Restores the checked rows from "lang_selected_pos" before the item click listener is
        // attached.
        populateLanguageList(langList, languageAdapter);
        setupLanguageClickListener(langList, languageAdapter);

        // Shows the "filtered" icon when any choice differs from its default: "filteredMagazines"
        // is "2", "store_language" differs from "mag_lang='All'" (a missing key counts as that
        // default), or the stored age rating is set and is not "8".
        if (AppPreferences.getInstance(FilterActivity.this).getString("filteredMagazines").equals("2") || !AppPreferences.getInstance(FilterActivity.this).getStringOrDefault("store_language", "mag_lang='All'").equals("mag_lang='All'") || (userDetails.getAgeRating() != null && !userDetails.getAgeRating().equals("8"))) {
            filterImage.setBackgroundResource(R.drawable.ic_home_filter_grey);
        } else {
            filterImage.setBackgroundResource(R.drawable.filter_grey);
        }

        // Runs only once, because the flag is cleared first. It makes "All magazines" the mode and
        // seeds "temp_parental_control" from "parental_age", writing "8" to both when
        // "parental_age" is empty.
        if (AppPreferences.getInstance(FilterActivity.this).getBoolean("first_time_filter")) {
            AppPreferences.getInstance(FilterActivity.this).putBoolean("first_time_filter", false);
            AppPreferences.getInstance(FilterActivity.this).putString("filteredMagazines", "1");
            imageAll.setBackgroundResource(R.drawable.radio_active);
            if (AppPreferences.getInstance(FilterActivity.this).getString("parental_age").equals("")) {
                AppPreferences.getInstance(FilterActivity.this).putString("temp_parental_control", "8");
                AppPreferences.getInstance(FilterActivity.this).putString("parental_age", "8");
            } else {
                AppPreferences.getInstance(FilterActivity.this).putString("temp_parental_control", AppPreferences.getInstance(FilterActivity.this).getString("parental_age"));
            }

        }
        // "1" marks the all-magazines radio. Any other value, including an empty one, marks the
        // second radio and sets showMode to 1.
        if (AppPreferences.getInstance(FilterActivity.this).getString("filteredMagazines").equalsIgnoreCase("1")) {
            imageAll.setBackgroundResource(R.drawable.radio_active);
        } else {
            imageEvrorexGold.setBackgroundResource(R.drawable.radio_active);
            showMode = 1;
        }


        // Matches selectedTab's initial 0, so the language panel and the language tab start in
        // step.
        layout_language.setVisibility(View.VISIBLE);

        // Closes without committing anything. finish only schedules destruction, so the preference
        // write after it still runs.
        mBtCloseFilter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                closedFromFilter = true;
                finish();
                if (userDetails == null || userDetails.getAgeBlock() == null || userDetails.getAgeBlock().isEmpty() || userDetails.getAgeBlock().equals("0"))
                    AppPreferences.getInstance(FilterActivity.this).putBoolean("selected_parental_control", false);
            }
        });

        // Shows the magazines panel, hides the other two and highlights this header. The radio
        // choice is committed only by OK.
        mFilterMagazines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedTab = 2;

                layout_store.setVisibility(View.GONE);
                layout_parentalControl.setVisibility(View.GONE);
                layout_language.setVisibility(View.GONE);
                mFilterLanguages.setBackgroundColor(Color.WHITE);
                mFilterParentalControl.setBackgroundColor(Color.WHITE);
                mBtMagazines.setVisibility(View.VISIBLE);
                mFilterMagazines.setBackgroundColor(Color.parseColor(highlightColor));

                HashMap<String, Object> firebaseEvents = new HashMap<>();
                firebaseEvents.put("OS", "Android");
                firebaseEvents.put("Type", "Magazine View Settings");
                firebaseEvents.put("Action", "Filter Page - Magazines");
                firebaseEvents.put("Page", "Filter Page");
                AppUtils.logEvent(FilterActivity.this, firebaseEvents);

                HashMap<String, Object> gaEvents = new HashMap<>();
                gaEvents.put("Page", "Magazine filter - Magazines");
                gaEvents.put("OS", "Android");
                AppUtils.logPageView(FilterActivity.this, gaEvents);
            }
        });

        // Shows the language panel. Attaching the click listener again replaces the previous one
        // with the same behaviour.
        mFilterLanguages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedTab = 0;

                mBtMagazines.setVisibility(View.GONE);
                layout_store.setVisibility(View.GONE);
                layout_parentalControl.setVisibility(View.GONE);
                mFilterMagazines.setBackgroundColor(Color.WHITE);
                mFilterParentalControl.setBackgroundColor(Color.WHITE);
                layout_language.setVisibility(View.VISIBLE);
                mFilterLanguages.setBackgroundColor(Color.parseColor(highlightColor));
                // Rebinding keeps the "All" row exclusive against the other language rows.
                setupLanguageClickListener(langList, languageAdapter);

                HashMap<String, Object> firebaseEvents = new HashMap<>();
                firebaseEvents.put("OS", "Android");
                firebaseEvents.put("Type", "Language Page");
                firebaseEvents.put("Action", "Filter Page - Language");
                firebaseEvents.put("Page", "Filter Page");
                AppUtils.logEvent(FilterActivity.this, firebaseEvents);

                HashMap<String, Object> gaEvents = new HashMap<>();
                gaEvents.put("Page", "Magazine filter - Language");
                gaEvents.put("OS", "Android");
                AppUtils.logPageView(FilterActivity.this, gaEvents);
            }
        });
        // Re-reads the password and options on every visit, because the dialogs may have changed
        // them since the last visit.
        mFilterParentalControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedTab = 1;

                mBtMagazines.setVisibility(View.GONE);
                layout_language.setVisibility(View.GONE);
                layout_store.setVisibility(View.GONE);
                mFilterMagazines.setBackgroundColor(Color.WHITE);
                mFilterLanguages.setBackgroundColor(Color.WHITE);
                layout_parentalControl.setVisibility(View.VISIBLE);
                mFilterParentalControl.setBackgroundColor(Color.parseColor(highlightColor));
                // btnSetPass and btnSave are looked up here, so setupParentalList and the set
                // dialog's text update depend on this tab having been opened.
                password = AppPreferences.getInstance(FilterActivity.this).getString("your_password");
                parentalOptions = getResources().getStringArray(R.array.parental_control);
                btnSetPass = (Button) findViewById(R.id.btnSetPass);
                btnSave = (Button) findViewById(R.id.btnSave);

                DebugLog.d("valuesCantrol", parentalOptions + "");

                try {
                    // A stored password switches the save button to the reset-password label.
                    if (password != null && !password.equals("")) {
                        btnSave.setText(getResources().getString(R.string.reset_password));
                    }
                    // If a password dialog already confirmed an age in this session, the row comes
                    // from "parental_age" (default "8"). Otherwise it comes from
                    // "temp_parental_control", which is also written to the database as
                    // age_rating.
                    if (AppPreferences.getInstance(FilterActivity.this).getBoolean("selected_parental_control")) {
                        selectedAge = Integer.parseInt(AppPreferences.getInstance(FilterActivity.this).getStringOrDefault("parental_age", "8"));
                    } else {
                        selectedAge = Integer.parseInt(AppPreferences.getInstance(FilterActivity.this).getString("temp_parental_control"));
                        DebugLog.d("parental_control", "@@@@@" + selectedAge);
                        ContentValues values = new ContentValues();
                        values.put("age_rating", selectedAge);
                        database.updateUserDetails(values);
                    }
                } catch (NumberFormatException e) {
                    // Reached when the stored value is not a number, for example an empty
                    // "temp_parental_control". The rating then falls back to "referrer_age_rating"
                    // from the "referral" preferences (default "8") and is written to
                    // "parental_age" and the database. selectedAge keeps its old value because
                    // parseInt threw before the assignment.
                    ErrorLogger.logException(e);
                    SharedPreferences preferences = getSharedPreferences("referral", Context.MODE_PRIVATE);
                    String referrerAgeRating = preferences.getString("referrer_age_rating", "8");
                    AppPreferences.getInstance(FilterActivity.this).putString("parental_age", referrerAgeRating);
                    ContentValues values = new ContentValues();
                    values.put("age_rating", referrerAgeRating);
                    database.updateUserDetails(values);
                    e.printStackTrace();
                }
                // Must run after parentalOptions, btnSetPass and btnSave are set above, since it
                // binds the adapter to the array and attaches listeners to both buttons.
                setupParentalList(parentalList, langList, languageAdapter);

                HashMap<String, Object> firebaseEvents = new HashMap<>();
                firebaseEvents.put("OS", "Android");
                firebaseEvents.put("Type", "Parental Control Page");
                firebaseEvents.put("Action", "Filter Page - Parental Control");
                firebaseEvents.put("Page", "Filter Page");
                AppUtils.logEvent(FilterActivity.this, firebaseEvents);

                HashMap<String, Object> gaEvents = new HashMap<>();
                gaEvents.put("Page", "Magazine filter - Parental Control");
                gaEvents.put("OS", "Android");
                AppUtils.logPageView(FilterActivity.this, gaEvents);
            }
        });

        // Only the working key "showMagazines" changes here. "filteredMagazines" takes its value
        // when OK runs.
        mBtnallMagazines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMode = 0;
                // "1" means all magazines and "2" the narrower mode; OK copies whichever is
                // stored.
                AppPreferences.getInstance(FilterActivity.this).putString("showMagazines", "1");
                imageAll.setBackgroundResource(R.drawable.radio_active);
                imageEvrorexGold.setBackgroundResource(R.drawable.radio);
            }
        });
        mBtnOnlyEvrorexGold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMode = 1;
                AppPreferences.getInstance(FilterActivity.this).putString("showMagazines", "2");
                imageAll.setBackgroundResource(R.drawable.radio);
                imageEvrorexGold.setBackgroundResource(R.drawable.radio_active);
            }
        });

        // Logs an event for the visible tab, then commits every working value in the background
        // task below.
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The language and parental events are logged for the visible tab even if nothing
                // on it changed.
                if (selectedTab == 0) {
                    // Language Tab
                    HashMap<String, Object> firebaseEvents = new HashMap<>();
                    firebaseEvents.put("OS", "Android");
                    firebaseEvents.put("Type", "Language Page");
                    firebaseEvents.put("Action", "Filter Page - Language Change");
                    firebaseEvents.put("Page", "Filter Page");
                    AppUtils.logEvent(FilterActivity.this, firebaseEvents);
                } else if (selectedTab == 1) {
                    // Parental Control Tab
                    HashMap<String, Object> firebaseEvents = new HashMap<>();
                    firebaseEvents.put("OS", "Android");
                    firebaseEvents.put("Type", "Parental Control Page");
                    firebaseEvents.put("Action", "Filter Page - Parental Control Change");
                    firebaseEvents.put("Page", "Filter Page");
                    AppUtils.logEvent(FilterActivity.this, firebaseEvents);
                } else if (selectedTab == 2) {
                    // Magazine Tab
                    if (showMode == 0) {
                        HashMap<String, Object> firebaseEvents = new HashMap<>();
                        firebaseEvents.put("OS", "Android");
                        firebaseEvents.put("Type", "Magazine View Settings");
                        firebaseEvents.put("Action", "Filter Page - Magazines All");
                        firebaseEvents.put("Page", "Filter Page");
                        AppUtils.logEvent(FilterActivity.this, firebaseEvents);
                    } else if (showMode == 1) {
                        HashMap<String, Object> firebaseEvents = new HashMap<>();
                        firebaseEvents.put("OS", "Android");
                        firebaseEvents.put("Type", "Magazine View Settings");
                        firebaseEvents.put("Action", "Filter Page - Magazines Only MG");
                        firebaseEvents.put("Page", "Filter Page");
                        AppUtils.logEvent(FilterActivity.this, firebaseEvents);
                    }
                }

                // Runs on the thread pool. The ListView is read from onProgressUpdate, which runs
                // on the main thread, and the result is handled in onPostExecute, also on the main
                // thread.
                new AsyncTask<Void, ListView, Void>() {
                    @Override
                    protected Void doInBackground(Void... v) {
                        // Clearing "selected_parental_control" means the next visit reads the
                        // committed "temp_parental_control" again.
                        AppPreferences.getInstance(FilterActivity.this).setFlag("myinterest_changed", true);
                        AppPreferences.getInstance(FilterActivity.this).putBoolean("selected_parental_control", false);
                        // Copies the working mode into the applied key. An empty "showMagazines"
                        // (no radio tapped yet) becomes "1".
                        if (!AppPreferences.getInstance(FilterActivity.this).getString("showMagazines").equals("")) {
                            AppPreferences.getInstance(FilterActivity.this).putString("filteredMagazines", AppPreferences.getInstance(FilterActivity.this).getString("showMagazines"));
                        } else {
                            AppPreferences.getInstance(FilterActivity.this).putString("filteredMagazines", "1");
                        }
                        if (languageReset) {
                            languageReset = false;
                            AppPreferences.getInstance(FilterActivity.this).putString("showMagazines", "1");
                            AppPreferences.getInstance(FilterActivity.this).putString("filteredMagazines", "1");

                            //Deselect All Languages Except Default
                            for (int i = 0; i < languages.size(); i++) {
                                if (i == 0) {
                                    langList.setSelected(true);
                                    langList.setSelection(i);
                                    langList.setItemChecked(i, true);
                                } else {
                                    langList.setSelected(false);
                                    langList.setSelection(i);
                                    langList.setItemChecked(i, false);
                                }
                            }
                            languageAdapter.notifyDataSetChanged();
                            AppPreferences.getInstance(FilterActivity.this).putString("store_language", "");
                            AppPreferences.getInstance(FilterActivity.this).putString("lang_selected_pos", "");
                            AppPreferences.getInstance(FilterActivity.this).putString("lang_selected_pos", "0");
                            AppPreferences.getInstance(FilterActivity.this).putString("store_language", "" + AppPreferences.getInstance(FilterActivity.this).getString("store_language_first_time"));
                        }
                        // Once an age was picked, the password dialogs have already written it to
                        // "parental_age", and it is copied to "temp_parental_control" and the
                        // database. For example, row 1 followed by the correct password stores "2"
                        // and this step writes "2" to both.
                        if (selectedAge != -1) {
                            AppPreferences.getInstance(FilterActivity.this).putString("temp_parental_control", "" + AppPreferences.getInstance(FilterActivity.this).getString("parental_age"));
                            ContentValues values = new ContentValues();
                            values.put("age_rating", AppPreferences.getInstance(FilterActivity.this).getString("temp_parental_control"));
                            database.updateUserDetails(values);
                        } else {
                            // With no pending age, an existing "parental_age" overwrites the temp
                            // value, and the temp value (default "8") is then written back, so
                            // both keys end up holding the same rating.
                            if (AppPreferences.getInstance(FilterActivity.this).getString("parental_age").equals("")) {
                            } else {
                                AppPreferences.getInstance(FilterActivity.this).putString("temp_parental_control", "" + AppPreferences.getInstance(FilterActivity.this).getString("parental_age"));
                            }
                            AppPreferences.getInstance(FilterActivity.this).putString("parental_age", "" + AppPreferences.getInstance(FilterActivity.this).getStringOrDefault("temp_parental_control", "8"));
                            ContentValues values = new ContentValues();
                            values.put("age_rating", AppPreferences.getInstance(FilterActivity.this).getString("temp_parental_control"));
                            database.updateUserDetails(values);
                        }

                        // Hands the list to onProgressUpdate so the checked rows are read and
                        // saved on the main thread.
                        publishProgress(langList);
                        // Reloaded so the analytics call and onPostExecute see the age_rating
                        // written above.
                        userDetails = database.getUserDetails();

                        // The key from DeviceUtils opens a Flurry session around the filter event,
                        // and the session is closed right after it.
                        String androidId = DeviceUtils.getFlurryApiKey();

                        try {

                            FlurryAgent.onStartSession(FilterActivity.this, androidId);
                            String filterMode = "";
                            // filterMode is "All" for "1", the second label for "2", and stays
                            // empty for any other value.
                            if (AppPreferences.getInstance(FilterActivity.this).getString("filteredMagazines").equals("1")) {
                                filterMode = "All";
                            } else if (AppPreferences.getInstance(FilterActivity.this).getString("filteredMagazines").equals("2")) {
                                filterMode = "Only Evrorex Gold";
                            }
                            // Any exception from the session or the event is logged and swallowed,
                            // so onPostExecute still runs.
                            new AnalyticsTracker2(FilterActivity.this).sendFilterEvent(AppPreferences.getInstance(FilterActivity.this).getString("androidid"), langCodeBuffer, "" + userDetails.getAgeRating(), "" + filterMode, "" + userDetails.getUserID(), "" + userDetails.getCountry_Code());
                            FlurryAgent.onEndSession(FilterActivity.this);
                        } catch (Exception e) {
                            ErrorLogger.logException(e);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        // Same icon rule as in init, except that the language default compared
                        // here is "store_language_first_time".
                        if (AppPreferences.getInstance(FilterActivity.this).getString("filteredMagazines").equals("2") || !AppPreferences.getInstance(FilterActivity.this).getStringOrDefault("store_language", "mag_lang='All'").equals("" + AppPreferences.getInstance(FilterActivity.this).getString("store_language_first_time")) || !userDetails.getAgeRating().equals("8")) {
                            filterImage.setBackgroundResource(R.drawable.ic_home_filter_grey);
                        } else {
                            filterImage.setBackgroundResource(R.drawable.filter_grey);
                        }

                        // Closes with result code 116 only when 1 to 3 entries were saved.
                        // Otherwise the toast appears and the screen stays open, although the
                        // preferences above are already written.
                        if (selectedLangCodes.size() > 0 && selectedLangCodes.size() <= 3) {
                            setResult(116, new Intent());
                            finish();
                        } else {
                            Toast.makeText(FilterActivity.this, "You Should Not Select " + "More Than" + " 3 Languages", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // v[0] is the langList passed to publishProgress.
                    @Override
                    protected void onProgressUpdate(ListView... v) {
                        super.onProgressUpdate(v);
                        // To Get Language values
                        saveSelectedLanguages(v[0]);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        });
        // Unlike the close button, this clears "selected_parental_control" whatever the age block
        // is, and it finishes without setting a result.
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closedFromFilter = true;
                // Makes an age confirmed in a password dialog but never committed by OK count for
                // nothing on the next visit.
                AppPreferences.getInstance(FilterActivity.this).putBoolean("selected_parental_control", false);
                finish();
            }
        });
        // Delegates to resetFilters, which either resets at once or first asks for the password.
        mBtnRestFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFilters(langList, languageAdapter);
            }
        });
    }

    /**
     * Binds the option rows, checks the row that matches the stored rating, and wires the row
     * clicks and the two password buttons. Rows 0 to 3 stand for ratings 1, 2, 3 and 8.
     */
    private void setupParentalList(final ListView parentalControlView, final ListView languageListView, final LanguageAdapter languageAdapter) {
        // The same parentalOptions array feeds both the adapter's count and getView's text.
        final ParentalControlAdapter parentalControlAdapter = new ParentalControlAdapter(FilterActivity.this, R.layout.settingsscreen_parentalcontrol, parentalOptions);
        parentalControlView.setAdapter(parentalControlAdapter);
        parentalControlAdapter.notifyDataSetChanged();
        String parental_control = "";
        // Uses the same source rule as the tab handler: the confirmed "parental_age" first,
        // otherwise the working "temp_parental_control", with "-1" marking a missing key.
        if (AppPreferences.getInstance(FilterActivity.this).getBoolean("selected_parental_control")) {
            parental_control = AppPreferences.getInstance(FilterActivity.this).getStringOrDefault("parental_age", "8");
        } else {
            parental_control = AppPreferences.getInstance(FilterActivity.this).getStringOrDefault("temp_parental_control", "-1");
        }
        // The database rating is used only when no working value is stored. Ratings 1–4 map to
        // rows 0–3, 8 standing for the fourth, and "0", "-1" or empty select the default row 3.
        if (parental_control == null || parental_control.equalsIgnoreCase("")) {
            if (userDetails.getAgeRating() != null && !userDetails.getAgeRating().isEmpty() && !userDetails.getAgeRating().equals("0") && !userDetails.getAgeRating().equals("-1")) {
                int ageRating = Integer.parseInt(userDetails.getAgeRating());
                if (ageRating == 8) {
                    ageRating = 4;
                }
                // For example, a stored rating "2" checks row 1, and "8" becomes 4 and checks row
                // 3.
                parentalControlView.setItemChecked(ageRating - 1, true);
            } else {
                parentalControlView.setItemChecked(3, true);
            }
        } else if (!parental_control.equalsIgnoreCase("-1")) {
            if (parental_control.equals("8")) {
                parental_control = "4";
            }
            // For example, "3" checks row 2, and "8" is rewritten to "4" and checks row 3.
            parentalControlView.setItemChecked(Integer.parseInt(parental_control) - 1, true);
        } else {
            parentalControlView.setItemChecked(3, true);
        }

        parentalControlView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemsId) {
                // An age block of "1" locks the rating. The user sees a denial dialog and the
                // check goes back to the database rating.
                if (userDetails != null && userDetails.getAgeBlock() != null && !userDetails.getAgeBlock().isEmpty() && userDetails.getAgeBlock().equals("1")) {
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            new ContextThemeWrapper(FilterActivity.this,
                                    android.R.style.Theme_DeviceDefault_Light));
                    alertDialog.setCancelable(true);
                    alertDialog.setTitle("Access Denied");
                    alertDialog.setMessage("You cannot change this setting for your account");
                    alertDialog.setPositiveButton(
                            "Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    // Showing a dialog from a finishing activity can throw, so the dialog is
                    // skipped in that case.
                    if (!isFinishing()) {
                        alertDialog.create().show();
                    }
                    // Unchecks the tapped row before checking the stored one, so only the stored
                    // rating stays checked.
                    parentalControlView.setItemChecked(position, false);
                    // ageRating - 1 assumes the stored rating is a number from 1 to 4, or 8 for
                    // the fourth option. A non-numeric value throws NumberFormatException here.
                    int ageRating = Integer.parseInt(userDetails.getAgeRating());
                    if (ageRating == 8) {
                        ageRating = 4;
                    }
                    parentalControlView.setItemChecked(ageRating - 1, true);
                } else {
                    // Rows 0 to 3 set selectedAge to 1 to 4. Without a stored password the set
                    // dialog opens; otherwise the entry dialog must verify the password before the
                    // age is applied.
                    switch (position) {
                        case 0:
                            selectedAge = 1;
                            if (selectedAge != -1) {
                                if (password.equals("")) {
                                    if (canSetPassword) {
                                        canSetPassword = false;
                                        showSetPasswordDialog();
                                    }
                                } else {
                                    if (canEnterPassword) {
                                        canEnterPassword = false;
                                        showPasswordEntryDialog(languageListView, languageAdapter);
                                    }
                                }
                            }
                            break;
                        case 1:
                            selectedAge = 2;
                            if (selectedAge != -1) {
                                if (password.equals("")) {
                                    if (canSetPassword) {
                                        canSetPassword = false;
                                        showSetPasswordDialog();
                                    }
                                } else {
                                    if (canEnterPassword) {
                                        canEnterPassword = false;
                                        showPasswordEntryDialog(languageListView, languageAdapter);
                                    }
                                }
                            }
                            break;
                        case 2:
                            selectedAge = 3;
                            if (selectedAge != -1) {
                                if (password.equals("")) {
                                    if (canSetPassword) {
                                        canSetPassword = false;
                                        showSetPasswordDialog();
                                    }
                                } else {
                                    if (canEnterPassword) {
                                        canEnterPassword = false;
                                        showPasswordEntryDialog(languageListView, languageAdapter);
                                    }
                                }
                            }
                            break;
                        case 3:
                            selectedAge = 4;
                            if (selectedAge != -1) {
                                if (password.equals("")) {
                                    if (canSetPassword) {
                                        canSetPassword = false;
                                        showSetPasswordDialog();
                                    }
                                } else {
                                    if (canEnterPassword) {
                                        canEnterPassword = false;
                                        showPasswordEntryDialog(languageListView, languageAdapter);
                                    }
                                }
                            }
                            break;
                    }
                }
            }
        });

        // Opens the change dialog for the current password; the flag stops a second copy opening
        // on repeated taps.
        btnSetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (canChangePassword) {
                    canChangePassword = false;
                    showChangePasswordDialog();
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Nothing happens until an age is pending. The button sets a password when none
                // exists and otherwise opens the change dialog.
                if (selectedAge != -1) {
                    if (password.equals("")) {
                        if (canSetPassword) {
                            canSetPassword = false;
                            showSetPasswordDialog();
                        }
                    } else {
                        if (canChangePassword) {
                            canChangePassword = false;
                            showChangePasswordDialog();
                        }
                    }
                }
            }
        });

    }

    /**
     * Renders each age option as a checkable row. The row text is parsed with Html.fromHtml, so
     * markup in the string array is displayed as formatting.
     */
    public class ParentalControlAdapter extends ArrayAdapter<String> {

        public ParentalControlAdapter(Context context, int id, String[] months) {
            super(context, id, months);
        }

        /**
         * Inflates a row only when no recycled view is given, and keeps its CheckedTextView in a
         * ViewHolder tag for reuse.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            com.evrorex.maglibrary.FilterActivity.ViewHolder holder;
            LayoutInflater inflater = getLayoutInflater();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.settingsscreen_parentalcontrol, null);
                holder = new com.evrorex.maglibrary.FilterActivity.ViewHolder();
                holder.parentalView = convertView.findViewById(R.id.checkParentalControl);
                // The font asset is loaded once per newly inflated row; recycled rows keep the
                // typeface already set.
                Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "Hind-Light.ttf");
                holder.parentalView.setTypeface(typeface);
                convertView.setTag(holder);
            } else {
                holder = (com.evrorex.maglibrary.FilterActivity.ViewHolder) convertView.getTag();
            }
            // Text comes from the outer parentalOptions field rather than the adapter's copy; both
            // are the same array passed in setupParentalList.
            holder.parentalView.setText(Html.fromHtml(parentalOptions[position]));
            return convertView;
        }
    }

    /**
     * Reads the outer languages field on every call, so when populateLanguageList or resetFilters
     * assign a new list, the rows change only after notifyDataSetChanged.
     */
    public class LanguageAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        public LanguageAdapter(Context ctx) {
            this.context = ctx;
            inflater = LayoutInflater.from(ctx);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.settingsscreen_list, null);
                holder = new ViewHolder();
                holder.nameView = convertView.findViewById(R.id.countryName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Row 0 shows "All", and later rows show the sorted database names.
            String language = languages.get(position).getLang();
            // To Set the direction of text for fixing the language character position.
            holder.nameView.setText("\u200E" + language);

            return convertView;
        }

        @Override
        public int getCount() {
            return languages.size();
        }

        @Override
        public Object getItem(int position) {
            return languages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, so ids are stable only while the list order is
            // unchanged.
            return position;
        }
    }

    /**
     * Shared by both adapters: the parental rows use parentalView and the language rows use
     * nameView.
     */
    private class ViewHolder {
        private CheckedTextView parentalView;
        private CheckedTextView nameView;
    }

    // To Populate Language List in Filters
    private void populateLanguageList(ListView langList, LanguageAdapter languageAdapter) {
        // The adapter is attached before the list is refilled; notifyDataSetChanged at the end
        // makes it draw the new rows.
        langList.setAdapter(languageAdapter);
        // Clears the old list and then replaces the reference with a fresh database list.
        languages.clear();
        languages = database.getLanguages();
        // When the database returns no languages, no "All" row is added and the list stays empty.
        if (languages.size() > 0) {
            GetLanguages getLanguages = new GetLanguages();
            getLanguages.setLang("All");
            // Sorting happens before "All" is inserted, so "All" always stays at row 0.
            Collections.sort(languages);
            languages.add(0, getLanguages);

            // "lang_selected_pos" holds comma-separated row positions written by
            // saveSelectedLanguages or the reset paths.
            String values = AppPreferences.getInstance(FilterActivity.this).getString("lang_selected_pos");

            // split drops trailing empty strings, so "" gives [""] and row 0 is checked, "3"
            // checks row 3, "2,5" checks rows 2 and 5, and "," gives an empty array and reaches
            // the branch that unchecks every row.
            String[] spValues = values.split(",");
            for (int i = 0; i < languages.size(); i++) {
                String lang = languages.get(i).getLang().trim();
                languageNames.add(lang);
                // See what is checked and mark accordingly.
                if (spValues.length == 1) {
                    if (i == 0) {
                        if (spValues[i].toString().equals("")) {
                            langList.setSelected(true);
                            langList.setSelection(i);
                            langList.setItemChecked(i, true);
                        } else {
                            langList.setSelected(true);
                            langList.setSelection(Integer.parseInt(spValues[i].toString()));
                            langList.setItemChecked(Integer.parseInt(spValues[i].toString()), true);
                        }
                    }
                } else if (spValues.length > 1) {
                    for (int j = 0; j < spValues.length; j++) {
                        String myvalue = spValues[j].toString();
                        langList.setSelected(true);
                        langList.setSelection(Integer.parseInt(myvalue));
                        langList.setItemChecked(Integer.parseInt(myvalue), true);
                    }
                } else {
                    // Reached only when the split produced no parts at all, for example a stored
                    // ",".
                    langList.setSelected(false);
                    langList.setSelection(i);
                    langList.setItemChecked(i, false);
                }
            }
            // Redraws the rows so the restored checks appear.
            languageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the main thread from onProgressUpdate. It turns the checked rows into the stored
     * positions, the language clause, the code list and langCodeBuffer.
     */
    private void saveSelectedLanguages(ListView langList) {
        // Both keys are cleared first, so they hold only this save's values.
        AppPreferences.getInstance(FilterActivity.this).putString("store_language", "");
        AppPreferences.getInstance(FilterActivity.this).putString("lang_selected_pos", "");
        int itemCount = langList.getCount();
        // get(i) returns false for positions that have no entry, so unchecked rows are skipped.
        SparseBooleanArray selectedItems = langList.getCheckedItemPositions();
        selectedLangCodes.clear();
        selectedLangNames.clear();
        StringBuffer selectedPositions = new StringBuffer();
        StringBuffer codeBuffer = new StringBuffer();
        for (int i = 0; i < itemCount; i++) {
            // Each checked row adds "i," to the position list and "code," to the analytics buffer.
            if (selectedItems.get(i)) {
                selectedPositions.append(i + ",");
                // The codes of this save are collected here and then replace langCodeBuffer, the
                // value passed to the filter analytics event.
                codeBuffer.append(languages.get(i).getLang_code() + ",");
                DebugLog.d("b", "" + selectedPositions);
                // Keeps the text before the first "(", so "French (FR)" becomes "French " with its
                // trailing space kept.
                String nameParts[] = languageNames.get(i).split("\\(");
                DebugLog.d("item", "langggg" + nameParts[0]);
                selectedLangNames.add(nameParts[0]);

                // Only non-empty codes are collected, so a checked row without a code adds a name
                // but no code.
                String langCode = languages.get(i).getLang_code();
                if (langCode != null && !langCode.equalsIgnoreCase("")) {
                    selectedLangCodes.add(langCode);
                }
            }
        }
        // langCodeBuffer now refers to this save's buffer, and the next save replaces it again.
        langCodeBuffer = codeBuffer;
        // When no codes were collected, row 0 is checked again and its display name is added in
        // place of a code, so selectedLangCodes always ends with at least one entry.
        if (selectedLangCodes.size() <= 0) {
            // Select the first entry as at least one language should be selected.
            langList.setSelected(true);
            langList.setSelection(0);
            langList.setItemChecked(0, true);
            selectedPositions.append(0 + ",");
            String lang = languageNames.get(0);
            selectedLangCodes.add(lang);
        }
        // selectedPositions always holds at least one "i," entry here, because the fallback above
        // appends "0," when no language code was collected, so cutting the last character only
        // drops the trailing comma. For example, checked rows 2 and 5 give "2,5," and are stored
        // as "2,5". This comma-separated list of row positions is what populateLanguageList reads
        // back on the next visit.
        String selected_pos = selectedPositions.substring(0, selectedPositions.length() - 1);
        DebugLog.d("pref", selected_pos + "");
        AppPreferences.getInstance(FilterActivity.this).putString("lang_selected_pos", selected_pos + "");
        DebugLog.d("languageSaveArrayList", selectedLangCodes + "");

        // Builds an OR clause from the checked names, cutting the final " OR " (four characters).
        // For example, "English " and "Hindi" give "mag_lang='English ' OR mag_lang='Hindi'".
        StringBuffer clauseBuffer = new StringBuffer(200);
        for (String name : selectedLangNames) {
            clauseBuffer.append("mag_lang=");
            // A single quote inside a name is replaced by a backslash and a double quote before
            // the name is wrapped in single quotes.
            clauseBuffer.append("'" + name.replace("'", "\\\"") + "'");
            clauseBuffer.append(" OR ");
        }

        // With no checked names, for example when only the fallback ran, the clause stays
        // "mag_lang='All'".
        String languageClause = "mag_lang='All'";
        if (clauseBuffer.length() > 0)
            languageClause = clauseBuffer.substring(0, clauseBuffer.length() - 4);

        // To Store magazines relevant to selected language.
        if (languageClause.equals("mag_lang='All'")) {
            // Checking only the "All" row also yields "mag_lang='All'", so both cases store
            // "store_language_first_time" as the favourite languages.
            AppPreferences.getInstance(FilterActivity.this).putString("fav_language", "" + AppPreferences.getInstance(FilterActivity.this).getString("store_language_first_time"));
        } else {
            AppPreferences.getInstance(FilterActivity.this).putString("fav_language", "" + languageClause);
        }


        // To Store selected language codes.
        StringBuffer finalLangCodeBuffer = new StringBuffer();
        // Joins the codes with commas. deleteCharAt drops the trailing comma, so ["en", "hi"] is
        // stored as "en,hi".
        if (selectedLangCodes != null && selectedLangCodes.size() > 0) {
            for (final String langCode : selectedLangCodes) {
                finalLangCodeBuffer.append(langCode + ",");
            }
            String finalLangCode = finalLangCodeBuffer.deleteCharAt(finalLangCodeBuffer.length() - 1).toString();

            AppPreferences.getInstance(FilterActivity.this).putString("store_language", "" + finalLangCode);
        }

    }

    /**
     * Puts the filters back to their defaults. If the age is blocked or already "8", it resets at
     * once and closes with result 116; otherwise it sets ageChanged and asks for the password, and
     * the password dialog then performs the reset.
     */
    private void resetFilters(final ListView langList, final LanguageAdapter languageAdapter) {

        // ageChanged tells the set and entry dialogs to restore defaults instead of applying
        // selectedAge.
        ageChanged = true;
        AppPreferences.getInstance(FilterActivity.this).setFlag("myinterest_changed", true);
        if (userDetails == null || userDetails.getAgeBlock() == null || userDetails.getAgeBlock().isEmpty() || userDetails.getAgeBlock().equals("0"))
            AppPreferences.getInstance(FilterActivity.this).putBoolean("selected_parental_control", false);

        // Reloads and re-sorts the languages with the "All" row first, matching
        // populateLanguageList, so the check positions below line up with the rows.
        languages.clear();
        languages = database.getLanguages();
        if (languages.size() > 0) {
            GetLanguages getLanguages = new GetLanguages();
            getLanguages.setLang("All");
            languages = database.getLanguages();
            Collections.sort(languages);
            languages.add(0, getLanguages);
        }

        // An age block, or a working rating that is already "8" (also the default when the key is
        // missing), allows the reset without a password.
        if ((userDetails.getAgeBlock() != null && !userDetails.getAgeBlock().isEmpty() && !userDetails.getAgeBlock().equals("0")) || (AppPreferences.getInstance(FilterActivity.this).getStringOrDefault("temp_parental_control", "8").equals("8"))) {

            // To Deselect All Languages Except Default
            for (int i = 0; i < languages.size(); i++) {
                if (i == 0) {
                    langList.setSelected(true);
                    langList.setSelection(i);
                    langList.setItemChecked(i, true);
                } else {
                    langList.setSelected(false);
                    langList.setSelection(i);
                    langList.setItemChecked(i, false);
                }
            }
            languageAdapter.notifyDataSetChanged();
            AppPreferences.getInstance(FilterActivity.this).putString("store_language", "");
            AppPreferences.getInstance(FilterActivity.this).putString("lang_selected_pos", "");
            AppPreferences.getInstance(FilterActivity.this).putString("lang_selected_pos", "0");
            AppPreferences.getInstance(FilterActivity.this).putString("store_language", "" + AppPreferences.getInstance(FilterActivity.this).getString("store_language_first_time"));
            AppPreferences.getInstance(FilterActivity.this).putString("showMagazines", "1");
            AppPreferences.getInstance(FilterActivity.this).putString("filteredMagazines", "1");
            // The defaults were just written, so the mode and language tests are false, and the
            // icon depends only on the stored age rating.
            if (AppPreferences.getInstance(FilterActivity.this).getString("filteredMagazines").equals("2") || !AppPreferences.getInstance(FilterActivity.this).getStringOrDefault("store_language", "mag_lang='All'").equals("" + AppPreferences.getInstance(FilterActivity.this).getString("store_language_first_time")) || !userDetails.getAgeRating().equals("8")) {
                filterImage.setBackgroundResource(R.drawable.ic_home_filter_grey);
            } else {
                filterImage.setBackgroundResource(R.drawable.filter_grey);
            }
            // Result code 116 is the same one OK uses after a successful save.
            setResult(116, new Intent());
            finish();
        } else {
            // For example, a working rating "3" gives selectedAge 3, which is not -1, so a
            // password dialog opens.
            selectedAge = Integer.parseInt(AppPreferences.getInstance(FilterActivity.this).getStringOrDefault("temp_parental_control", "8"));
            password = AppPreferences.getInstance(FilterActivity.this).getString("your_password");
            // Without a stored password the user must create one first; with one, the entry dialog
            // verifies it before the reset runs.
            if (selectedAge != -1) {
                if (password.equals("")) {
                    if (canSetPassword) {
                        canSetPassword = false;
                        showSetPasswordDialog();
                    }
                } else {
                    if (canEnterPassword) {
                        canEnterPassword = false;
                        showPasswordEntryDialog(langList, languageAdapter);
                    }
                }
            }
        }
    }

    //Snackbar appears at the Bottom of the Activities
    private void showSnackbar(String text) {
        // Does nothing once the activity is finishing or when the layout has no coordinateLayout.
        if (!isFinishing()) {
            if (coordinateLayout != null) {
                // The OK action has an empty listener; tapping an action dismisses a Snackbar by
                // itself.
                Snackbar snackbar = Snackbar.make(coordinateLayout, "" + text, Snackbar.LENGTH_LONG).setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                snackbar.setActionTextColor(Color.WHITE);
                View snackbarView = snackbar.getView();
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                // Yellow text on the default background, with FILL gravity inside the bar.
                textView.setGravity(Gravity.FILL);
                textView.setTextColor(Color.YELLOW);
                snackbar.show();
            }
        }
    }

    /**
     * Keeps "All" exclusive. Tapping any language unchecks row 0, and tapping row 0 unchecks every
     * other row.
     */
    private void setupLanguageClickListener(final ListView languageList, final LanguageAdapter languageAdapter) {
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long listItemId) {
                // The list toggles the tapped row before calling this listener. For example, with
                // rows 0 and 2 checked, tapping 4 leaves 2 and 4 checked.
                if (position != 0) {
                    languageList.setItemChecked(0, false);
                } else {
                    // If tapping row 0 turned it off, every row ends up unchecked;
                    // saveSelectedLanguages then checks row 0 again as its fallback.
                    for (int i = 1; i < languages.size(); i++) {
                        languageList.setItemChecked(i, false);
                    }
                }
            }
        });
    }

    /**
     * Verifies the stored password. On a match it either restores every default (during a reset
     * with a rating other than 4) or confirms selectedAge as "parental_age", and OK later commits
     * that value to the database.
     */
    private void showPasswordEntryDialog(final ListView languageListView, final LanguageAdapter languageAdapter) {

        final Dialog dialog = new Dialog(FilterActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.settingsscreen_parantel_save);
        // Keeps the keyboard hidden when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Touches outside the dialog do not close it, so only the close button, a correct password
        // or the back key dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        LinearLayout closeBtn = (LinearLayout) dialog.findViewById(R.id.closebtn);
        final EditText passwordEdt = (EditText) dialog.findViewById(R.id.password);
        Button btnOk = (Button) dialog.findViewById(R.id.save);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                canEnterPassword = true;
            }
        });

        // Runs on every dismissal, so canEnterPassword is re-armed and an abandoned reset does not
        // leave ageChanged set.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                canEnterPassword = true;
                ageChanged = false;
            }
        });
        dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry shows the fill-all-fields snackbar and leaves the dialog open.
                final String saveString = passwordEdt.getText().toString();
                if (!saveString.equals("")) {
                    // A wrong password shows the do-not-match snackbar and keeps the dialog open.
                    if (saveString.contentEquals(password)) {
                        // Only a reset (ageChanged true) with a rating other than 4 takes this
                        // branch; an ordinary row tap always goes to the else branch.
                        if (!(String.valueOf(selectedAge).equals("4")) && ageChanged) {
                            ageChanged = false;
                            //Deselect All Languages Except Default
                            for (int i = 0; i < languages.size(); i++) {
                                if (i == 0) {
                                    languageListView.setSelected(true);
                                    languageListView.setSelection(i);
                                    languageListView.setItemChecked(i, true);
                                } else {
                                    languageListView.setSelected(false);
                                    languageListView.setSelection(i);
                                    languageListView.setItemChecked(i, false);
                                }
                            }
                            languageAdapter.notifyDataSetChanged();
                            AppPreferences.getInstance(FilterActivity.this).putString("store_language", "");
                            AppPreferences.getInstance(FilterActivity.this).putString("lang_selected_pos", "");
                            AppPreferences.getInstance(FilterActivity.this).putString("lang_selected_pos", "0");
                            AppPreferences.getInstance(FilterActivity.this).putString("store_language", "" + AppPreferences.getInstance(FilterActivity.this).getString("store_language_first_time"));
                            AppPreferences.getInstance(FilterActivity.this).putString("showMagazines", "1");
                            AppPreferences.getInstance(FilterActivity.this).putString("filteredMagazines", "1");
                            selectedAge = 8;
                            AppPreferences.getInstance(FilterActivity.this).putString("parental_age", "8");
                            AppPreferences.getInstance(FilterActivity.this).putString("temp_parental_control", "8");
                            ContentValues values = new ContentValues();
                            values.put("age_rating", "" + AppPreferences.getInstance(FilterActivity.this).getString("temp_parental_control"));
                            database.updateUserDetails(values);

                            // The defaults are already stored, so the screen closes at once with
                            // the same result code OK uses.
                            setResult(116, new Intent());
                            finish();
                        } else {
                            // Row 3's value 4 is stored as 8, matching the mapping in
                            // setupParentalList.
                            if (selectedAge == 4) {
                                selectedAge = 8;
                            }
                            ageChanged = false;
                            // This flag makes the parental tab read "parental_age" while the
                            // screen stays open; cancel, close, onDestroy or OK clear it again.
                            AppPreferences.getInstance(FilterActivity.this).putBoolean("selected_parental_control", true);
                            AppPreferences.getInstance(FilterActivity.this).putString("parental_age", "" + selectedAge);
                        }
                        // Dismissing here also fires the dismiss listener, which clears ageChanged
                        // and re-arms canEnterPassword.
                        dialog.dismiss();

                    } else {
                        showSnackbar(getResources().getString(R.string.do_not_match));
                    }
                } else {
                    showSnackbar(getResources().getString(R.string.please_fill_all_the_feilds));
                }
            }
        });
    }

    // Set Password for Parental Control
    public void showSetPasswordDialog() {
        // Creates the first password. Both fields must be filled and equal; the password is then
        // stored and the pending age is either applied or, during a reset, replaced by the
        // defaults.
        final Dialog dialog = new Dialog(FilterActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.settingsscreen_addparental);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Touches outside do not close the dialog; the close button, the back key or a successful
        // save dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        LinearLayout closeBtn = dialog.findViewById(R.id.closebtn);
        final EditText passwordEnt = dialog.findViewById(R.id.new_password);
        final EditText passwordRetype = dialog.findViewById(R.id.reType_password);
        Button btnSave = dialog.findViewById(R.id.save_password);
        RelativeLayout relative_settPass = dialog.findViewById(R.id.relative_SetPAssword);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                canSetPassword = true;
                dialog.dismiss();
            }
        });

        // Runs on every dismissal, re-arming canSetPassword and clearing an unfinished reset.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                canSetPassword = true;
                ageChanged = false;
            }
        });
        dialog.show();

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String newPassword = passwordEnt.getText().toString();
                String renewPassword = passwordRetype.getText().toString();

                // Password and Confirm password should not be blank.
                if (newPassword.equals("") || renewPassword.equals("")) {
                    showSnackbar(getResources().getString(R.string.please_fill_all_the_feilds));
                } else if (newPassword.equals(renewPassword)) {
                    // Store Password in Preference Store
                    AppPreferences.getInstance(FilterActivity.this).putString("your_password", newPassword);

                    // This is the parental tab's button, not the dialog's local btnSave; it stays
                    // null if the tab was never opened, for example when reset leads here.
                    if (FilterActivity.this.btnSave != null)
                        FilterActivity.this.btnSave.setText(getResources().getString(
                                R.string.reset_password));

                    // During a reset with a rating other than "8", the mode goes back to "1" and
                    // the age to 8 in both the preferences and the database. The language
                    // selection and the screen stay as they are.
                    if (!(AppPreferences.getInstance(FilterActivity.this).getString("parental_age").equals("8")) && ageChanged) {
                        ageChanged = false;
                        AppPreferences.getInstance(FilterActivity.this).putString("showMagazines", "1");
                        AppPreferences.getInstance(FilterActivity.this).putString("filteredMagazines", "1");
                        selectedAge = 8;
                        AppPreferences.getInstance(FilterActivity.this).putString("parental_age", "8");
                        ContentValues values = new ContentValues();
                        values.put("age_rating", "" + AppPreferences.getInstance(FilterActivity.this).getStringOrDefault("parental_age", "8"));
                        database.updateUserDetails(values);
                    } else {
                        // Otherwise the pending age is confirmed in "parental_age" with the
                        // session flag, just as in the entry dialog.
                        ageChanged = false;
                        AppPreferences.getInstance(FilterActivity.this).putBoolean("selected_parental_control", true);
                        AppPreferences.getInstance(FilterActivity.this).putString("parental_age", "" + selectedAge);
                    }
                    // Refreshes the cached password, so later row taps open the entry dialog
                    // instead of this one.
                    password = AppPreferences.getInstance(FilterActivity.this).getStringOrDefault("your_password", "0");

                    dialog.dismiss();

                } else { // If new password and re-entered password does not
                    // match
                    showSnackbar(getResources().getString(R.string.missmatch));
                }
            }
        });

    }// End of Method showSetPasswordDialog

    // Change Password for Parental Control
    public void showChangePasswordDialog() {
        // Changes the stored password only; it does not touch any age setting.
        final AppCompatDialog dialog = new AppCompatDialog(FilterActivity.this);
        dialog.setContentView(R.layout.settingsscreen_setpswd);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Unlike the other two dialogs, a touch outside cancels this one, and the dismiss listener
        // re-arms the flag.
        dialog.setCanceledOnTouchOutside(true);
        TextView closeBtn = dialog.findViewById(R.id.closebtn);
        final EditText oldPassEt = dialog.findViewById(R.id.current_password);

        //NEW PIN
        final EditText newPassEt = dialog.findViewById(R.id.newSet_password);
        final EditText reEnterPassEt = dialog.findViewById(R.id.reEnter_password);

        Button btnSave = dialog.findViewById(R.id.save_password);

        // Each field turns its text black when it gains focus; nothing here changes the colour
        // back.
        oldPassEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    oldPassEt.setTextColor(Color.BLACK);
                }

            }
        });
        newPassEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    newPassEt.setTextColor(Color.BLACK);
                }

            }
        });
        reEnterPassEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    reEnterPassEt.setTextColor(Color.BLACK);
                }

            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                canChangePassword = true;
                dialog.dismiss();
            }
        });

        // Covers every way of closing, including outside touches and the back key, so
        // canChangePassword is always re-armed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                canChangePassword = true;
            }
        });
        dialog.show();

        btnSave.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {

                // All three fields must be non-empty before any comparison is made.
                String oldPassword = oldPassEt.getText().toString();
                String newPassword = newPassEt.getText().toString();
                String reEnterPassword = reEnterPassEt.getText().toString();

                // Password and Confirm password should not be blank.
                if (oldPassword.isEmpty() || newPassword.isEmpty() || reEnterPassword.isEmpty()) {
                    showSnackbar(getResources().getString(R.string.please_fill_all_the_feilds));
                } else {
                    // The current password must match the cached value, and the two new entries
                    // must match each other, before anything is saved.
                    if (oldPassword.contentEquals(password)) {
                        if (newPassword.contentEquals(reEnterPassword)) {
                            AppPreferences.getInstance(FilterActivity.this).putString(
                                    "your_password", newPassword);
                            // The cache is refreshed from the just-written key, so the "0" default
                            // does not apply here.
                            password = AppPreferences.getInstance(FilterActivity.this)
                                    .getStringOrDefault("your_password", "0");
                            dialog.dismiss();
                            showSnackbar(getResources().getString(R.string.password_changed_successfully));
                        } else {
                            // If new password and re-entered password does not
                            // match
                            showSnackbar(getResources().getString(R.string.missmatch));
                        }
                    } else {
                        showSnackbar(getResources().getString(R.string.do_not_match_old_pass));
                    }
                }

            }
        });

    }
}
