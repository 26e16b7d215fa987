/*
 * Runs a two-page onboarding pager: page 0 selects a store, and page 1 selects interests.
 * loadStores fetches and sorts the stores on a background thread. Only after that does it build
 * the adapter, which hands the list to the store fragment; on failure it shows a retry dialog. The
 * done button moves from page 0 to page 1, and on page 1 it calls submitSelection. submitSelection
 * requires at least four comma-separated ids in the stored "mag_orderid" preference, sets
 * preference flags and opens HomeActivity. Back is disabled, so the flow can only end through
 * submission.
 */
package com.evrorex.maglibrary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.library.CountrySelectionFragment;
import app.library.InterestsFragment;
import app.network.ApiServiceFactory;
import com.evrorex.maglibrary.models.Stores;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.StatusBarTinter;
import com.evrorex.maglibrary.views.CirclePageIndicator;
import com.evrorex.maglibrary.views.MProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import database.DatabaseHelper;

public class UserChoiceActivity extends AppCompatActivity
        implements View.OnClickListener, CountrySelectionFragment.StoreSelectionListener,
        InterestsFragment.InterestsCallback {

    private LinearLayout contentLayout;
    private MProgress progressView;

    private AppCompatButton doneButton;

    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private StoresPagerAdapter pagerAdapter;
    /**
     * Preference flag set to true once a valid selection is submitted.
     */
    private final String changedKey = "myinterest_changed";

    /**
     * Filled by onPostExecute and passed to CountrySelectionFragment in getItem. onStoreSelected
     * also searches it to match ids.
     */
    private ArrayList<Stores> stores = new ArrayList<>();
    /**
     * Last count reported by the interests fragment. PageChangeListener reads it to decide whether
     * the done button works on page 1.
     */
    private int selectedCount = 0;
    private AppPreferences prefs;

    private DatabaseHelper localDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_user_choices);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        bindViews();
        init();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onFragmentNameReported(String name) {
        // The interests fragment's own continue button and label are hidden because the activity's
        // done button drives progress. The lookup returns null until page 1 has been instantiated.
        if(name.equalsIgnoreCase(InterestsFragment.class.getName()) && pagerAdapter != null){
            InterestsFragment f = (InterestsFragment) pagerAdapter.getExistingFragment(1);
            if(f != null && f.getView() != null){
                ((TextView) f.getView().findViewById(R.id.continueBtn)).setVisibility(View.GONE);
                ((TextView) f.getView().findViewById(R.id.mTxtLabel)).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCategorySelectionChanged(String tag, boolean isSelected) {

    }

    @Override
    public void onSelectionCountChanged(int selection) {
        selectedCount = selection;
        // The color marks whether the threshold is met. The listener is set in both cases, which
        // restores a click listener that onPageSelected may have cleared.
        if(selection > 3){
            // four or more selected
            doneButton.setBackgroundColor(getResources().getColor(R.color.magazineColor));
            doneButton.setOnClickListener(this);
        }else{
            doneButton.setBackgroundColor(getResources().getColor(R.color.my_interest_color));
            doneButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_choice_done) {
            // Page 0 only advances to page 1, and only page 1 submits.
            if (viewPager.getCurrentItem() == 0) {
                viewPager.setCurrentItem(1);
            } else if (viewPager.getCurrentItem() == 1) {
                submitSelection();
            }
        }
    }

    private void bindViews(){
        contentLayout = (LinearLayout) findViewById(R.id.activity_user_choice_linear);
        progressView = (MProgress) findViewById(R.id.activity_user_choice_progress);

        viewPager = (ViewPager) findViewById(R.id.user_choice_pager);

        pageIndicator = (CirclePageIndicator)
                findViewById(R.id.user_choice_circular_indicator);
        pageIndicator.setmExtraSpacing(10);

        doneButton = (AppCompatButton) findViewById(R.id.user_choice_done);
        doneButton.setOnClickListener(this);

        // With two pages, a limit of 2 keeps both fragments alive, so selections on either page
        // survive swiping.
        viewPager.setOffscreenPageLimit(2);
    }

    private void init(){
        prefs = AppPreferences.getInstance(this);
        localDb = new DatabaseHelper(this);
        // The database is opened only if it is not already open, before any loading starts.
        if(!localDb.getDatabase().isOpen())
            localDb.open();
        applyStatusBarColor(R.color.magazineColor);
        loadStores();
    }

    private void loadStores(){
        new AsyncTask<Void,Void,ArrayList<Stores>>(){
            @Override
            protected ArrayList<Stores> doInBackground(Void... params) {
                try{
                    // The blocking execute() is allowed here because doInBackground runs off the
                    // main thread. Collections.sort uses the natural ordering of Stores.
                    ArrayList<Stores> stores =  (ArrayList<Stores>) ApiServiceFactory.createMagServicesDefaultApi()
                                    .getStores()
                                    .execute().body();
                    if(stores != null && stores.size() > 0){
                        Collections.sort(stores);
                        return stores;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // A null body, an empty list and an exception all return null, so onPostExecute
                // handles them as one failure case.
                return null;
            }

            @Override
            protected void onPreExecute() {
                showProgress();
            }

            @Override
            protected void onPostExecute(ArrayList<Stores> stores) {
                super.onPostExecute(stores);
                if(stores != null && stores.size() > 0){
                    UserChoiceActivity.this.stores.addAll(stores);
                    // The adapter is created only after stores are added, because getItem passes
                    // the list to CountrySelectionFragment when page 0 is built.
                    viewPager.setAdapter(pagerAdapter = new StoresPagerAdapter(getSupportFragmentManager()));
                    viewPager.addOnPageChangeListener(new PageChangeListener());
                    pageIndicator.setViewPager(viewPager, 0);
                }else if(!isFinishing()){
                    showLoadError();
                }
                // Runs on both success and failure, so the progress view always fades out. On
                // failure the dialog stays above it.
                showContent();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void submitSelection(){
        // Without a network connection the method does nothing and shows no message.
        if(AppUtils.isNetworkAvailable(this)){
            AppPreferences.getInstance(this).putBoolean("myinterest_selected",false);
            AppPreferences.getInstance(this).putBoolean("refresh_myinterest", false);
            // Copies the current order id list to "mag_temp_selected" before validating it.
            AppPreferences.getInstance(this).putString("mag_temp_selected",AppPreferences.getInstance(this).getString("mag_orderid"));
            // The count comes from the saved preference, not from selectedCount. Example:
            // "a,b,c,d" splits into 4 parts and passes, while "a,b,c" gives 3 and shows the
            // minimum-selection dialog.
            String[] previous = prefs.getString("mag_orderid").split(",");
            if(previous != null && previous.length >=4){
                prefs.putString("mag_orderid",prefs.getString("mag_orderid"));
                prefs.putBoolean(changedKey,true);
                startActivity(new Intent(this, HomeActivity.class));
                finish();
            }else{
                showMinimumSelectionError();
            }
        }
    }

    @Override
    public void onStoreSelected(String storeId) {
        if(pagerAdapter != null){
            for(Stores s : stores){
                // Moves to the interests page only when the id matches a loaded store. An unknown
                // id leaves the pager where it is.
                if(s.getStore_id().equals(storeId)){
                    viewPager.setCurrentItem(1,true);
                    break;
                }
            }
        }
    }

    private void showProgress(){
        if(contentLayout != null) {
            // If the pager already has an adapter, the content dims to half opacity and stays
            // visible under the spinner. Otherwise it fades out fully.
            if (viewPager != null && viewPager.getAdapter() != null) {
                contentLayout.animate()
                        .alpha(0.5f)
                        .setDuration(getResources().getInteger(
                                android.R.integer.config_longAnimTime))
                        .setListener(null);
            }else{
                contentLayout.animate()
                        .alpha(0f)
                        .setDuration(getResources().getInteger(
                                android.R.integer.config_longAnimTime))
                        .setListener(null);
            }
        }
        progressView.animate()
                .alpha(1f)
                .setDuration(getResources().getInteger(
                        android.R.integer.config_longAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Visibility is set to VISIBLE only when the fade-in ends, so the view
                        // must not be GONE for the alpha animation to show.
                        progressView.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void showContent(){
        // Skipped while finishing, so animations are not started on a closing activity.
        if(!isFinishing()) {
            if (contentLayout != null) {
                contentLayout.animate()
                        .alpha(1f)
                        .setDuration(getResources().getInteger(
                                android.R.integer.config_longAnimTime))
                        .setListener(null);
            }
            if (progressView != null) {
                progressView.animate()
                        .alpha(0f)
                        .setDuration(getResources().getInteger(
                                android.R.integer.config_longAnimTime))
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // GONE is applied after the fade-out, so the view no longer takes
                                // layout space or touches.
                                progressView.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }

    /**
     * FragmentPagerAdapter gives its fragments its own tags, so this adapter records each
     * position's tag in order to find that fragment later.
     */
    private class StoresPagerAdapter extends FragmentPagerAdapter{
        private FragmentManager fragmentManager;
        private Map<Integer,String> tagsByPosition;

        public StoresPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
            this.tagsByPosition = new HashMap<>();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass reuses a fragment already in the manager; getItem is called only when
            // none exists for the position.
            Object retFragment = super.instantiateItem(container, position);
            if(retFragment instanceof Fragment){
                String tag = ((Fragment) retFragment).getTag();
                tagsByPosition.put(position,tag);
            }
            return retFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 occur, because getCount is 2. Only the store fragment gets
            // the listener and the store list.
            Fragment f  = null;
            switch (position){
                case 0:
                    f = new CountrySelectionFragment();
                    ((CountrySelectionFragment) f).setListener(UserChoiceActivity.this);
                    ((CountrySelectionFragment) f).addStores(stores);
                    break;
                case 1:
                    f = new InterestsFragment();
                    break;
            }
            return f;
        }

        public Fragment getExistingFragment(int pos){
            String tag = tagsByPosition.get(pos);
            if(tag == null){
                // Returns null until instantiateItem has run for that position.
                return null;
            }
            return fragmentManager.findFragmentByTag(tag);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // On page 1 with three or fewer selections, the click listener is removed, so the
            // button does nothing until onSelectionCountChanged sets it again.
            if (position == 1) {
                if(selectedCount > 3){
                    doneButton.setBackgroundColor(getResources().getColor(R.color.magazineColor));
                    doneButton.setOnClickListener(UserChoiceActivity.this);
                }else{
                    doneButton.setBackgroundColor(getResources().getColor(R.color.my_interest_color));
                    doneButton.setOnClickListener(null);
                }
                doneButton.setText(getResources().getString(R.string.build_evrorex));
            } else {
                // Page 0 always has an active "next" button.
                doneButton.setBackgroundColor(getResources().getColor(R.color.magazineColor));
                doneButton.setOnClickListener(UserChoiceActivity.this);
                doneButton.setText(getResources().getString(R.string.next));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private void applyStatusBarColor(int color){
        // Lollipop and above colour the status bar natively, and KitKat uses StatusBarTinter.
        // Older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(color));
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            StatusBarTinter tintManager = new StatusBarTinter(this);
            // enable status bar tint
            tintManager.setTintEnabled(true);
            // set the tint color
            tintManager.setTintColor(getResources().getColor(color));
        }
    }

    private void showLoadError(){
        new androidx.appcompat.app.AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle)
                .setTitle("Oops")
                .setMessage("Unable to load stores. Please try again.")
                .setCancelable(false)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadStores();
                    }
                })
                .show();
    }

    private void showMinimumSelectionError(){
        new androidx.appcompat.app.AlertDialog.Builder(this,R.style.AppCompatAlertDialogStyle)
                .setTitle("Oops")
                .setMessage("Atleast 4 to be selected ")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }
}
