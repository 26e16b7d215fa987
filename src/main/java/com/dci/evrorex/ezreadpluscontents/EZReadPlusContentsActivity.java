/*
 * Builds the intent that opens an issue's easy-read contents, and shows the passed articles as a
 * tappable list of titles with page numbers. createIntent packs the articles, title, issue name
 * and page items into extras. onCreate reads them back, fills the header and binds the list
 * through an inline adapter. A tap on a row hands that article back and finishes, so the caller
 * must start this screen for a result to receive it.
 */
package com.dci.evrorex.ezreadpluscontents;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.models.Articles;

import java.util.ArrayList;
import java.util.List;

import app.binding.EzreadPlusContentsBinding;
import pdf.pages.PageItem;

/**
 * The contents of an issue in easy-read mode: its articles with their page numbers. The article
 * the user taps goes back to the reader as "EZREAD_SELECTED_ARTICLE" with RESULT_OK.
 */
public class EZReadPlusContentsActivity extends AppCompatActivity {

    private static final String EXTRA_ARTICLES = "articles";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_ISSUE_NAME = "issueName";
    private static final String EXTRA_PAGES = "pagemodel";

    /**
     * Null pages leave that extra out. Any other list is copied into an ArrayList, so every List
     * implementation goes in as the serializable ArrayList that putExtra accepts.
     */
    public static Intent createIntent(Activity activity, ArrayList<Articles> articles, String title, String issueName,
                                      List<PageItem> pages) {
        Intent intent = new Intent(activity, EZReadPlusContentsActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_ARTICLES, articles);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_ISSUE_NAME, issueName);
        if (pages != null) {
            intent.putExtra(EXTRA_PAGES, new ArrayList<>(pages));
        }
        return intent;
    }

    /**
     * Gives the same intent as createIntent, but takes an ArrayList of pages directly.
     */
    public static Intent newIntent(Activity activity, ArrayList<Articles> articles, String title, String issueName,
                                   ArrayList<PageItem> pages) {
        return createIntent(activity, articles, title, issueName, pages);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EzreadPlusContentsBinding binding = EzreadPlusContentsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ArrayList<Articles> articles = getIntent().getParcelableArrayListExtra(EXTRA_ARTICLES);
        // A missing articles extra shows an empty list instead of leaving getItemCount with a null
        // list.
        final List<Articles> items = articles == null ? new ArrayList<Articles>() : articles;
        binding.textTitle.setText(getIntent().getStringExtra(EXTRA_TITLE));
        binding.textDate.setText(getIntent().getStringExtra(EXTRA_ISSUE_NAME));
        binding.imgClose.setOnClickListener(v -> finish());
        binding.recyclerArticles.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerArticles.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Rows are plain TextViews built in code, with no layout resource.
                TextView row = new TextView(parent.getContext());
                // Converts 16dp of padding to pixels: at a density of 2.0 this is 32 px on each
                // side.
                int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
                row.setPadding(padding, padding, padding, padding);
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // ViewHolder is abstract, so an empty anonymous subclass wraps the row.
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                final Articles article = items.get(position);
                // The page is appended only when pgno is non-empty. Title "Editorial" with pgno
                // "12" shows "Editorial  (p. 12)", while a null or "" pgno shows just "Editorial".
                String page = article.getPgno() == null || article.getPgno().isEmpty() ? "" : "  (p. " + article.getPgno() + ")";
                ((TextView) holder.itemView).setText(article.getTitle() + page);
                // The listener is set again on every bind, because a recycled row would otherwise
                // keep the listener of the article it showed before.
                holder.itemView.setOnClickListener(v -> {
                    Intent result = new Intent();
                    // RESULT_OK marks a choice. Closing through the close icon or back leaves the
                    // activity's default result, RESULT_CANCELED, with no article.
                    result.putExtra("EZREAD_SELECTED_ARTICLE", (Parcelable) article);
                    setResult(RESULT_OK, result);
                    finish();
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
    }
}
