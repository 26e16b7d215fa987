/*
 * Shows the signed-in user's purchased magazines as a grid, with the header text taken from the
 * launching intent. onCreate sets the status bar colour and, when the screen_type resource is "1",
 * locks the screen to portrait. It then sets up the toolbar and calls initUserData, which opens
 * the database and loads the user details. loadMagazines turns purchase rows into Magazines items
 * for a FavoritesAdapter. The grid's column count comes from one of two integer resources, chosen
 * by the orientation at creation time.
 */
package com.evrorex.maglibrary;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.FavoritesAdapter;

import com.evrorex.maglibrary.models.Category;
import com.evrorex.maglibrary.models.Magazines;
import com.evrorex.maglibrary.models.Purchases;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.StatusBarTinter;
import com.evrorex.maglibrary.views.EvrorexTextViewMontserrat;

import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/* ---------------------------------------------------------------------
 |	                     =  Description  =
 |     Creates activity_favcategory
 |     Java code to list the purchased magazines in Grid layout
 |  ---------------------------------------------------------------------
 */

public class FavoriteCategoryActivity extends AppCompatActivity{
    /**
     * Built in onCreate with grid_count columns in portrait and grid_count_land otherwise.
     */
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private Context context;
    private EvrorexTextViewMontserrat headerText;
    private UserDetails userDetails;
    private DatabaseHelper database;
    private String categoryName;
    private Toolbar toolbar;
    private String screenType;

    private ArrayList<Category> categories = new ArrayList<>();
    /**
     * Replaced in onCreate by the list from loadMagazines, and that same list object is passed to
     * the adapter.
     */
    List<Magazines> magazines = new ArrayList<>();
    FavoritesAdapter adapter;

    /*--------------------------------------------
	 | 		Creates activity_favcategory
 	 ----------------------------------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favcategory);
        setStatusBarColor(R.color.magazineStatusColor);
        screenType=getResources().getString(R.string.screen_type);
        if (screenType.equals("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Safe to dereference here because the toolbar was installed as the action bar on the line
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        recyclerView = (RecyclerView) findViewById(R.id.mGridFavourite);
        headerText = (EvrorexTextViewMontserrat) findViewById(R.id.favText);
        initUserData();
        // Must come after initUserData, because loadMagazines reads both database and userDetails,
        // which that call sets.
        magazines = loadMagazines();
        // The caller must supply the categoryname extra; its upper-cased form becomes the header
        // text.
        String title = getIntent().getStringExtra("categoryname");
        headerText.setText(title.toUpperCase());
        adapter = new FavoritesAdapter(this, magazines, categoryName);
        if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
            layoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count));
        } else {
            layoutManager = new GridLayoutManager(context, getResources().getInteger(R.integer.grid_count_land));
        }
        // Tells RecyclerView that changes to the adapter's contents will not change the view's own
        // size, so it can skip relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Picks one of three status-bar paths by API level. On 21 and up it sets the window's own bar
     * colour, which takes effect only once FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added. On KitKat
     * (19–20) StatusBarTinter makes the bar translucent and tints it. Below 19 nothing changes.
     */
    private void setStatusBarColor(int resource){
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(resource));
        }

        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //status bar setting
            StatusBarTinter tint = new StatusBarTinter(this);
            tint.setStatusBarTranslucent(true);
            //status bar color change
            int color = getResources().getColor(resource);
            tint.setStatusBarTint(color);
        }
    }

    /**
     * Creates a new helper whenever either field is null, opens the database if it is closed, then
     * reads the single user-details record; once both fields are set, later calls do nothing.
     */
    public void initUserData() {
        if (userDetails == null || database == null) {
            database = new DatabaseHelper(this);
            if (!database.getDb().isOpen()) {
                database.openDatabase();
            }
            userDetails = database.getUserDetails();
        }
    }

    /**
     * Builds the display list from purchases filtered by the user's age rating and the stored
     * store language.
     */
    private ArrayList loadMagazines(){
        ArrayList<Magazines> mags =new ArrayList<>();
        ArrayList<Purchases> purchases;
        String language ="";
        // The stored value, and its default mag_lang='All', is passed unchanged as the language
        // argument of getPurchases.
        language = AppPreferences.getInstance(FavoriteCategoryActivity.this).getString("store_language", "mag_lang='All'");
        language=language+"";
        purchases = database.getPurchases(userDetails.getAgeRating(),language);
        for(int i=0;i<purchases.size();i++){
            Magazines magazines= new Magazines();
            magazines.setMid(purchases.get(i).getMagId());
            magazines.setAn_lmi(purchases.get(i).getImagePath());
            // A missing magazine name becomes "", so the adapter never receives a null title.
            if(purchases.get(i).getMagName()==null) {
                magazines.setMn("");
            }
            else {
                magazines.setMn(purchases.get(i).getMagName());
            }
            // Rows with an empty magazine id are dropped; for example, three purchases where one
            // has id "" yield two grid items.
            if(!magazines.getMid().isEmpty()){
                mags.add(magazines);
            }
        }
        return mags;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's back arrow arrives as android.R.id.home and is treated like the system
        // back key.
        if(id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
