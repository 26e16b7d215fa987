/*
 * Shows the stored push notifications as a list and routes each tapped item to the screen its type
 * names. onCreate builds the views, opens the database helper and starts an AsyncTask that drops
 * expired rows, sorts the rest newest first and hands them to NotificationAdapter. The adapter
 * calls back into onItemRead and onItemAction, which update the database before the adapter row,
 * so the list and the stored rows stay aligned. A delete mode, toggled by the toolbar icon, back
 * press or cancel, decides whether the adapter shows selection controls. While the activity is
 * resumed, a receiver reloads the list whenever a push broadcast arrives.
 */
package com.evrorex.maglibrary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.models.NewsLiveModel;
import com.evrorex.maglibrary.models.PushNotificationModel;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.pdf.WebPageActivity;
import com.evrorex.maglibrary.search.SearchNewActivity;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.views.LoadingDialog;

import app.adapters.NotificationAdapter;
import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Acts as its own click listener for the toolbar delete icon and as the adapter's action listener,
 * so row taps and row deletes land in the methods below.
 */
public class NotificationCenterActivity extends AppCompatActivity implements View.OnClickListener, NotificationAdapter.OnNotificationActionListener {
    /**
     * Created lazily in init and reused by the background load, the row callbacks and
     * onActivityResult.
     */
    private DatabaseHelper databaseHelper;
    private UserDetails userDetails;
    private ImageView deleteButton;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout contentLayout;
    private RelativeLayout failureLayout;
    private LoadingDialog loadingDialog;
    private TextView clearAllText, cancelText;
    private RelativeLayout deleteLayout;
    private Paint p = new Paint();
    private NotificationAdapter adapter;
    /**
     * Registered only between onResume and onPause; both it and intentFilter are built in init,
     * before the first onResume.
     */
    private NotificationReceiver receiver;
    private IntentFilter intentFilter;

    /**
     * Order matters: the helper must be open before user details are read, and initViews must run
     * before loadNotifications, because the task's onPreExecute and onPostExecute touch the
     * progress bar, layouts and adapter.
     */
    private void init() {
        receiver = new NotificationReceiver();
        intentFilter = new IntentFilter();
        // Only broadcasts with this action reach NotificationReceiver, which then reloads the
        // list.
        intentFilter.addAction("com.evrorex.pushreceived");
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(NotificationCenterActivity.this);
            if(! databaseHelper.getDatabase().isOpen()) {
                databaseHelper.open();
            }
        }
        userDetails = databaseHelper.getUserDetails();
        initViews();
        loadNotifications("0");
    }

    private void initViews() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.notification_activity_toolbar);
        setSupportActionBar(toolBar);
        recyclerView = (RecyclerView) findViewById(R.id.notification_activity_push_list);
        deleteButton = (ImageView) findViewById(R.id.notification_activity_msgdelete);
        deleteButton = (ImageView) findViewById(R.id.notification_activity_msgdelete);
        deleteButton.setOnClickListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter starts empty and is filled later through setItems once the background load
        // finishes.
        adapter = new NotificationAdapter(NotificationCenterActivity.this, new ArrayList<PushNotificationModel>());
        recyclerView.setAdapter(adapter);
        progressBar = (ProgressBar) findViewById(R.id.notification_activity_progress);
        contentLayout = (LinearLayout) findViewById(R.id.notification_activity_parent);
        failureLayout = (RelativeLayout) findViewById(R.id.notification_activity_failure_layout);

        clearAllText = findViewById(R.id.clear_all_txt);
        cancelText = findViewById(R.id.cancel_txt);
        deleteLayout = findViewById(R.id.delete_layout);

        // Cancel leaves delete mode: it hides the delete bar and turns off selection in the
        // adapter, the same two steps used by the toolbar icon and back press.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> event_properties = new HashMap<>();
                event_properties.put("OS", "Android");
                event_properties.put("Action", "Cancel Click");
                event_properties.put("Page", "Notification Page");
                AppUtils.trackEvent(NotificationCenterActivity.this, event_properties);

                deleteLayout.setVisibility(View.GONE);
                adapter.setSelectionMode(false);
            }
        });

        // Clear-all asks for confirmation first; only the positive button runs the clearing load,
        // and both buttons log their own analytics event before closing the dialog.
        clearAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> event_properties = new HashMap<>();
                event_properties.put("OS", "Android");
                event_properties.put("Action", "Clear All Click");
                event_properties.put("Page", "Notification Page");
                AppUtils.trackEvent(NotificationCenterActivity.this, event_properties);

                AlertDialog.Builder builder = new AlertDialog.Builder(NotificationCenterActivity.this, R.style.AlertDialogCustom);
                builder.setMessage("Are you sure you want to clear all the notifications?");
                builder.setPositiveButton(getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HashMap<String, Object> event_properties = new HashMap<>();
                                event_properties.put("OS", "Android");
                                event_properties.put("Action", "Clear All Click - Yes");
                                event_properties.put("Page", "Notification Page");
                                AppUtils.trackEvent(NotificationCenterActivity.this, event_properties);

                                // Runs the same async task with action "1", which returns an empty
                                // list, so onPostExecute switches to the failure layout.
                                loadNotifications("1");
                                dialog.cancel();
                            }
                        });
                builder.setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HashMap<String, Object> event_properties = new HashMap<>();
                                event_properties.put("OS", "Android");
                                event_properties.put("Action", "Clear All Click - Cancel");
                                event_properties.put("Page", "Notification Page");
                                AppUtils.trackEvent(NotificationCenterActivity.this, event_properties);

                                dialog.cancel();
                            }
                        });
                builder.show();
            }
        });

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Empty or cleared state: hides the list and the delete icon, so delete mode cannot be entered
     * with nothing to delete.
     */
    private void showFailure() {
        contentLayout.setVisibility(View.GONE);
        failureLayout.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
    }

    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        failureLayout.setVisibility(View.GONE);
        deleteButton.setVisibility(View.VISIBLE);
    }

    // "1" clears all stored notifications, anything else loads them
    private void loadNotifications(String action) {
        // Runs on the shared thread pool so database reads and deletes stay off the UI thread;
        // only onPreExecute and onPostExecute touch views.
        new AsyncTask<String, Void, ArrayList<PushNotificationModel>>() {
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected ArrayList<PushNotificationModel> doInBackground(String... actions) {
                if (actions[0].equals("1")) {
                    databaseHelper.deleteNotification("");
                    return new ArrayList<>();
                } else {
                    ArrayList<PushNotificationModel> arrayList = databaseHelper.getNotifications();
                    //Delete the expired notifications
                    ArrayList<String> uniqIds = new ArrayList<>();
                    // Current time in whole seconds, so getEd must hold a seconds value written as
                    // decimal digits; Long.valueOf throws NumberFormatException on anything else.
                    Long cd = System.currentTimeMillis() / 1000;
                    for (int i = 0; i < arrayList.size(); i++) {
                        PushNotificationModel notification = arrayList.get(i);
                        Long ed = Long.valueOf(notification.getEd());
                        // A row expires when its time is before now: with ed 1000 and cd 1500,
                        // compare is negative and the row's id is queued for deletion; ed equal to
                        // cd keeps the row.
                        int compare = ed.compareTo(cd);
                        if (compare < 0) {
                            uniqIds.add(notification.getUniqId());
                        }
                    }

                    // The list is fetched again only when something was deleted, so the returned
                    // list never holds rows that were just removed.
                    if (uniqIds.size() > 0) {
                        databaseHelper.deleteNotifications(uniqIds);
                        arrayList = databaseHelper.getNotifications();
                    }
                    if (arrayList != null && arrayList.size() > 0) {
                        // Newest first
                        Collections.sort(arrayList, new Comparator<PushNotificationModel>() {

                            // Compares pd values with the operands swapped for descending order:
                            // pd1 100 and pd2 200 give a positive result, putting 200 first.
                            public int compare(PushNotificationModel pd1, PushNotificationModel pd2) {
                                Long pd_1, pd_2;
                                pd_1 = Long.valueOf(pd1.getPd());
                                pd_2 = Long.valueOf(pd2.getPd());
                                return pd_2.compareTo(pd_1);
                            }
                        });
                    }
                    return arrayList;
                }
            }

            protected void onPostExecute(ArrayList<PushNotificationModel> result) {
                super.onPostExecute(result);
                // Skips all view work if the activity is finishing by the time the background work
                // returns.
                if (!isFinishing()) {
                    // A null or empty result both lead to the failure layout; otherwise the
                    // adapter gets the list and the content is shown.
                    if (result != null && result.size() > 0) {
                        adapter.setItems(result);
                        showContent();
                    } else {
                        showFailure();
                    }

                    hideProgress();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, action);
    }

    /**
     * Persists the read flag first, then asks the adapter to redraw only that row position.
     */
    private void markItemRead(int position, String uniqId) {
        databaseHelper.markNotificationRead(uniqId);
        adapter.refreshItem(position);
    }

    // Push payload fields are separated by "@@#"
    private String[] splitData(String pushData) {
        // String.split treats the separator as a regex and drops trailing empty pieces, so
        // "a@@#b@@#c" gives three fields while "a@@#b@@#" gives two; callers index fields directly
        // and need enough of them.
        return pushData.split("@@#");
    }

    /**
     * Opens a single article through the shared-articles entry of MainActivity1 with empty article
     * text and position 0, then plays the enter and exit transition.
     */
    private void openMainArticle(String magId, String issueId, String articleId) {
        Intent i = new Intent(this, MainActivity1.class);
        i.putExtra("article", "");
        i.putExtra("position", 0);
        i.putExtra("from", "shared_articles");
        i.putExtra("mag_id", magId);
        i.putExtra("issue_id", issueId);
        i.putExtra("art_id", articleId);
        startActivity(i);
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Expects at least six fields in this order: image url, added date, source name, article url,
     * source id and a value passed as the msg extra.
     */
    private void openNewsDetail(String msg[]) {
        String imgUrl = msg[0];
        String addedDate = msg[1];
        String srcName = msg[2];
        String articleUrl = msg[3];
        String srcId = msg[4];
        String cId = msg[5];

        Intent intent = new Intent(this, DetailedNewsActivity.class);

        // Wraps the one pushed article in a one-item NewsLiveModel so the detail screen can treat
        // it like a loaded list, with tappedPosition 0 pointing at it.
        NewsLiveModel newsModel = new NewsLiveModel();
        ArrayList<NewsLiveModel.Article> articles = new ArrayList<>();
        NewsLiveModel.Article article = newsModel.new Article();
        article.setThumb(imgUrl);
        article.setAddeddate(addedDate);
        article.setSrcname(srcName);
        article.setUrl(articleUrl);
        article.setSrc_id(srcId);

        articles.add(article);

        newsModel.setArticles(articles);

        intent.putExtra("newsModel", newsModel);
        intent.putExtra("tappedPosition", 0);
        intent.putExtra("categoryId", "");
        intent.putExtra("loadedCount", -1);
        intent.putExtra("fragmentPosition", 1);
        intent.putExtra("language", "en");
        intent.putExtra("msg", cId);
        startActivity(intent);
    }

    /**
     * Expects at least four fields; the fourth must parse as an int for the flag extra, or
     * Integer.parseInt throws NumberFormatException.
     */
    private void openCategoryDetail(String msg[]) {
        String categoryId = msg[0];
        String categoryName = msg[1];
        String defaultLangCode = msg[2];
        String type = msg[3];

        Intent intent = new Intent(this, MagazineCategoryDetailActivity.class);
        intent.putExtra("categoryname", categoryName);
        intent.putExtra("categoryid", categoryId);
        intent.putExtra("position", 0);
        intent.putExtra("flag", Integer.parseInt(type));
        startActivity(intent);
    }

    /**
     * Treats the payload as a URI and hands it to SharingActivity with validate set to false; any
     * exception while parsing or starting it is printed and the method returns without navigating.
     */
    private void handleNotificationData(PushNotificationModel pushNotificationModel) {
        String data = pushNotificationModel.getData();
        HashMap<String, Object> event_properties = new HashMap<>();
        event_properties.put("OS", "Android");
        event_properties.put("Action", "Notification Click");
        event_properties.put("Page", "Notification Page");

        Uri gcmNotification;

        try{
            gcmNotification = Uri.parse(data);

            if (gcmNotification != null) {
                Intent shareIntent = new Intent(this, SharingActivity.class);
                shareIntent.setData(gcmNotification);
                shareIntent.putExtra("validate", false);
                startActivity(shareIntent);
            }
        } catch(Exception ex){
            ex.printStackTrace();
            return;
        }

    }

    @Override
    public void onClick(View v) {
        // The delete icon toggles delete mode: if the bar is showing it is hidden, otherwise the
        // bar is shown, selection is enabled and only that entry is logged.
        if (v.getId() == R.id.notification_activity_msgdelete) {
            if (deleteLayout.getVisibility() == View.VISIBLE) {
                deleteLayout.setVisibility(View.GONE);
                adapter.setSelectionMode(false);
            } else {
                HashMap<String, Object> event_properties = new HashMap<>();
                event_properties.put("OS", "Android");
                event_properties.put("Action", "Delete Click");
                event_properties.put("Page", "Notification Page");
                AppUtils.trackEvent(NotificationCenterActivity.this, event_properties);

                deleteLayout.setVisibility(View.VISIBLE);
                adapter.setSelectionMode(true);
            }
        }
    }

    @Override
    public void onItemAction(PushNotificationModel pushNotificationModel, int position) {
        HashMap<String, Object> event_properties = new HashMap<>();
        event_properties.put("OS", "Android");
        event_properties.put("Action", "Delete Item Click");
        event_properties.put("Page", "Notification Page");

        AppUtils.trackEvent(NotificationCenterActivity.this, event_properties);
        databaseHelper.deleteNotification(pushNotificationModel.getUniqId());
        adapter.removeItem(position);
    }

    @Override
    public void onItemRead(int position, PushNotificationModel pushNotificationModel) {
        String uniqId = pushNotificationModel.getUniqId();
        String type = pushNotificationModel.getType();
        String data = pushNotificationModel.getData();
        // Type "-1" skips the click event here; every other type is logged before dispatch.
        if(!type.equals("-1")) {
            HashMap<String, Object> event_properties = new HashMap<>();
            event_properties.put("OS", "Android");
            event_properties.put("Action", "Notification Click");
            event_properties.put("Page", "Notification Page");
            AppUtils.trackEvent(NotificationCenterActivity.this, event_properties);
        }
        // Each case marks the row read and opens the matching screen; a type with no case does
        // nothing and the row stays unread.
        switch (type) {
            // Type 2 carries a magazine id as the whole payload and opens the issues screen.
            case "2": {
                Intent i = new Intent(this, IssueActivityNew.class);
                i.putExtra("magazine_id", data);
                startActivity(i);
                markItemRead(position, uniqId);
            }
            break;
            case "3": {
                String msg[] = splitData(data);
                markItemRead(position, uniqId);
                openNewsDetail(msg);
            }
            break;
            // Type 4 passes the split payload to openCategoryDetail, which needs at least four
            // fields.
            case "4": {
                String msg[] = splitData(data);
                markItemRead(position, uniqId);
                openCategoryDetail(msg);
            }
            break;
            // Type 5 needs at least two fields: library id, then library name.
            case "5": {
                String msg[] = splitData(data);
                markItemRead(position, uniqId);
                Intent intent = new Intent(this, LibraryMagazineActivity.class);
                intent.putExtra("libraryId", msg[0]);
                intent.putExtra("libraryName", msg[1]);
                startActivity(intent);
            }
            break;
            // Type 6 passes the whole payload as the selected search topic.
            case "6": {
                markItemRead(position, uniqId);
                Intent keyIntent = new Intent(this, SearchNewActivity.class);
                keyIntent.putExtra("selectedTopic", data);
                startActivity(keyIntent);
            }
            break;
            // Type 7 needs three fields: magazine id, issue id and article id, in that order.
            case "7": {
                String[] values = splitData(data);
                String magId = values[0];
                String issueId = values[1];
                String articleId = values[2];
                markItemRead(position, uniqId);
                openMainArticle(magId, issueId, articleId);
            }
            break;
            // Type 8 opens nothing here: it returns result code 781 to the calling activity and
            // finishes.
            case "8": {
                markItemRead(position, uniqId);
                Intent intent = new Intent();
                setResult(781, intent);
                finish();
                overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish);
            }
            break;
            // Type -1 only tries the URI route when the payload is non-empty, but marks the row
            // read either way.
            case "-1":{
                if (data != null && !data.isEmpty()) {
                    handleNotificationData(pushNotificationModel);
                }
                markItemRead(position, uniqId);
            }
            break;
            // Type 15 opens the payload as a url in the in-app web page screen; type 16 hands it
            // to whichever app handles ACTION_VIEW for that URI.
            case "15": {
                markItemRead(position, uniqId);
                Intent i = new Intent(this, WebPageActivity.class);
                i.putExtra("url", data);
                startActivity(i);
            }
            break;
            case "16": {
                markItemRead(position, uniqId);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                startActivity(browserIntent);
            }
            break;
        }
    }

    /**
     * Dims the content to half opacity when an adapter is attached, or fully otherwise, while
     * fading the progress bar in; the bar is made visible only when its fade-in animation ends.
     */
    public void showProgress() {
        float finalProgress = 0.0F;
        if(recyclerView.getAdapter() != null) {
            finalProgress = 0.5F;
        }
        contentLayout.animate().alpha(finalProgress)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(null);
        progressBar.animate().alpha(1.0F)
                .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Reverses showProgress: content back to full opacity and the bar fades out, becoming GONE
     * only at the end of the animation; nothing runs once the activity is finishing.
     */
    private void hideProgress() {
        if (!isFinishing()) {
            contentLayout.animate().alpha(1.0F)
                    .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                    .setListener(null);
            if(progressBar != null) {
                progressBar.animate().alpha(0.0F)
                        .setDuration(getResources().getInteger(android.R.integer.config_longAnimTime))
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 782 with result 111, a missing helper is created; user details are then read
        // again after every result.
        if (requestCode == 782 && resultCode == 111) {
            if (databaseHelper == null)
                databaseHelper = new DatabaseHelper(NotificationCenterActivity.this);
        }
        userDetails = databaseHelper.getUserDetails();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves delete mode if it is showing; only a second press leaves the screen
        // with the finish transition.
        if (deleteLayout.getVisibility() == View.VISIBLE) {
            deleteLayout.setVisibility(View.GONE);
            adapter.setSelectionMode(false);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.exit_finish, R.anim.enter_finish);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, since initViews looks up every view from it.
        setContentView(R.layout.gcm_push);
        if (getResources().getString(R.string.screen_type).equals("1"))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        HashMap<String, Object> event_properties = new HashMap<>();
        event_properties.put("OS", "Android");
        event_properties.put("Page", "Notification Page");

        AppUtils.trackScreenView(this, event_properties);
        // Opening this screen clears the stored flag that controls the notification dot.
        AppPreferences.getInstance(this).putBoolean("Notification_Dot_Enable", false);
        init();
        // Created after init, so it is still null during the first load started from init.
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Errors from unregistering are printed and ignored, so a receiver that was never
        // registered does not crash onPause.
        try{
            if(receiver != null){
                unregisterReceiver(receiver);
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            if(receiver != null && intentFilter != null){
                // On API 26 and above the receiver is registered with the not-exported flag;
                // earlier versions use the two-argument form.
                if (Build.VERSION.SDK_INT >= 26) {
                    registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                }else{
                    registerReceiver(receiver, intentFilter);
                }
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Lets the parent handle the broadcast first, then reloads the list from the database with
     * action "0", so expired rows are pruned again on each push.
     */
    class NotificationReceiver extends PushBroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            loadNotifications("0");
        }
    }
}
