/*
 * Reads the query, issue id and country from the intent, asks the search service for discover
 * pages and shows, in a single list, the pages of the first hit whose issue id matches. The
 * magazine name from that hit is kept in a field and sent with the issue id and page number when a
 * page is tapped. A response with no matching hit and a failed request both end in the same short
 * message.
 */
package com.evrorex.maglibrary.search;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.IssueActivityNew;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.search.model.discoverpages.DiscoverResponse;
import com.evrorex.maglibrary.search.model.discoverpages.Hit;

import java.util.HashMap;

import app.network.ApiServiceFactory;
import app.search.adapter.DiscoverMoreAdapter;
import database.DatabaseHelper;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every page of one issue that matches a discover search ("q", "issueid", "country"). A tapped
 * page opens the issue at that page.
 */
public class DiscoverMoreActivity extends AppCompatActivity implements DiscoverMoreAdapter.OnPageClickListener {

    private RecyclerView recyclerView;
    /**
     * Stays empty until a matching hit that carries magazine details arrives.
     */
    private String magazineName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setContentView(recyclerView);

        final String query = getIntent().getStringExtra("q");
        // Defaults to 0 when the extra is absent.
        final int issueId = getIntent().getIntExtra("issueid", 0);
        final String country = getIntent().getStringExtra("country");

        DatabaseHelper database = new DatabaseHelper(this);
        // Opens the database only if it is not open already, before the user details are read.
        if (!database.getDatabase().isOpen()) {
            database.open();
        }
        UserDetails userDetails = database.getUserDetails();

        HashMap<String, String> params = new HashMap<>();
        params.put("q", query);
        params.put("p", "0");
        params.put("l", "50");
        // An empty age rating is sent when no user is stored.
        params.put("age_rating", userDetails == null ? "" : userDetails.getAgeRating());
        params.put("country", country);
        ApiServiceFactory.createMagSearchApi().getDiscoverPages(params).enqueue(new Callback<DiscoverResponse>() {
            @Override
            public void onResponse(Call<DiscoverResponse> call, Response<DiscoverResponse> response) {
                // Does nothing once the activity is finishing, or when the body or its hit list is
                // null; no message is shown in that case.
                if (isFinishing() || response.body() == null || response.body().getHits() == null) {
                    return;
                }
                for (Hit hit : response.body().getHits()) {
                    // Only the first hit for this issue fills the list; later hits are not looked
                    // at.
                    if (hit.getIssue() != null && hit.getIssue().getIssId() == issueId) {
                        if (hit.getMagDetails() != null) {
                            magazineName = hit.getMagDetails().getMagName();
                        }
                        recyclerView.setAdapter(new DiscoverMoreAdapter(hit.getPages(), hit.getIssue().getMagId(),
                                issueId, country, DiscoverMoreActivity.this));
                        return;
                    }
                }
                Toast.makeText(DiscoverMoreActivity.this, "No pages found", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<DiscoverResponse> call, Throwable t) {
                if (!isFinishing()) {
                    Toast.makeText(DiscoverMoreActivity.this, "No pages found", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onPageClick(String magId, String magName, String issueId, String page) {
        Intent intent = new Intent(this, IssueActivityNew.class);
        intent.putExtra("magazine_id", magId);
        // The magazine name taken from the response is sent, not the one the adapter passes in,
        // and it is empty if the matching hit had no magazine details.
        intent.putExtra("magazine_name", magazineName);
        intent.putExtra("issueId", issueId);
        intent.putExtra("pNo", page);
        startActivity(intent);
    }
}
