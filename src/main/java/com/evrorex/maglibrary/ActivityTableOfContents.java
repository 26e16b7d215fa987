/*
 * Shows the articles of one magazine edition as a tappable list and returns the chosen page to the
 * caller. onCreate tints the status bar and starts an AsyncTask that opens its own DatabaseHelper,
 * reads the article rows for the magazineId and editionId extras, and closes it. Back on the main
 * thread the rows go to TocAdapter, and tapping one finishes with result code 220 and that row's
 * trimmed page number in the pageNo extra. The toolbar is set up only once rows arrive, so an
 * edition with no rows leaves the screen without it.
 */
package com.evrorex.maglibrary;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.models.Article_keywords;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.StatusBarTinter;

import java.util.ArrayList;

import database.DatabaseHelper;

public class ActivityTableOfContents extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_of_contents);
        applyStatusBarColor(R.color.magazineStatusColor);
        loadTableOfContents();
    }

    private void loadTableOfContents(){
        final String magazineId=getIntent().getStringExtra("magazineId");
        final String editionId=getIntent().getStringExtra("editionId");
        // The ids are passed as execute parameters, so doInBackground reads magazineId as
        // strings[0] and editionId as strings[1]; swapping them in the execute call would swap the
        // query arguments.
        new AsyncTask<String,Void,ArrayList<Article_keywords>>(){

            @Override
            protected ArrayList<Article_keywords> doInBackground(String... strings) {
                // This helper belongs to the task alone and is closed in finally, so it is
                // released even when the query throws.
                DatabaseHelper database=new DatabaseHelper(ActivityTableOfContents.this);
                database.open();
                ArrayList<Article_keywords> list;
                try {
                    list = database.getArticleKeywords(strings[0], strings[1]);
                } finally {
                    database.close();
                }

                // Null and empty results both become null, which onPostExecute treats as nothing
                // to show.
                if(list!=null && list.size()>0){
                    return list;
                }
                else{
                    return null;
                }

            }

            @Override
            protected void onPostExecute(ArrayList<Article_keywords> articles) {
                super.onPostExecute(articles);
                // Views are not touched if the activity is already finishing when the background
                // query returns.
                if (!(ActivityTableOfContents.this.isFinishing())) {

                    if(articles!=null){
                        showTableOfContents(articles);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,magazineId,editionId);
    }


    /**
     * The toolbar is set up here, after data arrives; the home arrow it shows is handled in
     * onOptionsItemSelected.
     */
    private void showTableOfContents(ArrayList<Article_keywords> list){
        Toolbar toolbar=(Toolbar)findViewById(R.id.toc_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        RecyclerView recyclerView=(RecyclerView)findViewById(R.id.toc_list);
        int padding = (int)AppUtils.dpToPx(15, this);

        // Padding goes on the left and right only; top and bottom are set to 0.
        recyclerView.setPadding(padding, 0, padding, 0);

        LinearLayoutManager manager=new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        TocAdapter adapter=new TocAdapter(list);
        recyclerView.setAdapter(adapter);
    }


    private class TocAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        ArrayList<Article_keywords> articles;


        public TocAdapter(ArrayList<Article_keywords> articles) {
            // Copies into its own list, so later changes to the caller's list do not change the
            // rows shown.
            this.articles = new ArrayList<>();
            this.articles.addAll(articles);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_toc_item,parent,false);
            return new TocViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            TocViewHolder vh=(TocViewHolder)holder;
            vh.titleView.setText(articles.get(position).getArt_title());
            vh.pageNoView.setText(articles.get(position).getPagenum());

            // Visibility is set in both branches because a recycled holder may still carry the
            // state of an earlier row.
            if(articles.get(position).getArt_description()!=null && !articles.get(position).getArt_description().isEmpty()) {
                vh.descriptionView.setVisibility(View.VISIBLE);
                vh.descriptionView.setText(articles.get(position).getArt_description());
            }
            else{
                vh.descriptionView.setVisibility(View.GONE);
            }

            vh.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent();
                    // Uses the position captured when the row was bound; the caller gets result
                    // 220 and reads pageNo, so a stored " 12 " comes back as "12".
                    intent.putExtra("pageNo",articles.get(position).getPagenum().trim());
                    setResult(220,intent);
                    finish();
                }
            });

        }

        @Override
        public int getItemCount() {
            return articles.size();
        }

        class TocViewHolder extends RecyclerView.ViewHolder{

            LinearLayout parentLayout;
            AppCompatTextView titleView, pageNoView,descriptionView;

            public TocViewHolder(View itemView) {
                super(itemView);
                parentLayout=(LinearLayout)itemView.findViewById(R.id.toc_parent_layout);

                titleView=(AppCompatTextView)itemView.findViewById(R.id.toc_title);
                pageNoView=(AppCompatTextView) itemView.findViewById(R.id.toc_page_no);
                descriptionView=(AppCompatTextView)itemView.findViewById(R.id.toc_description);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow finishes without setting a result, so the caller receives the
        // default cancelled result instead of 220.
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On API 21 and up the window colours the status bar itself; on API 19 and 20 StatusBarTinter
     * draws the tint; below 19 nothing changes.
     */
    private void applyStatusBarColor(int colorId){


        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(getResources().getColor(colorId));
        }

        else if (Build.VERSION.SDK_INT >= 19) {

            StatusBarTinter tintManager = new StatusBarTinter(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getResources().getColor(colorId));
        }
    }
}
