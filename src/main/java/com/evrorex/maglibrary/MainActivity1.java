/*
 * Shows a pager of full articles handed over as a serialized list, starting at the requested one.
 * It sends the pages' sign-in and Gold requests on to those screens. The adapter receives the
 * articles, the stored user and the start position before it is attached. When a sign-in or
 * purchase reports back, the user is re-read from the database and all pages are rebuilt.
 */
package com.evrorex.maglibrary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.maglibrary.fragment.ArticleWebPageFragment;
import com.evrorex.maglibrary.goldpayment.GoldPaymentActivity;
import com.evrorex.maglibrary.loginnew.LoginNewActivity;
import com.evrorex.maglibrary.models.Articles;
import com.evrorex.maglibrary.views.ArticleParentViewPager;

import java.util.ArrayList;

import database.DatabaseHelper;

/**
 * The article reader: pages through the articles passed in "articlemodel", starting at
 * "position". A shared article that comes only as magazine, issue and article ids (push,
 * notification centre) is opened by ArticleActivity, which loads it by those ids.
 */
public class MainActivity1 extends AppCompatActivity implements ArticleWebPageFragment.ArticleAccessCallback {

    private ArticleParentViewPager viewPager;
    private ArticlePagerAdapter adapter;
    private DatabaseHelper database;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<Articles> articles = (ArrayList<Articles>) getIntent().getSerializableExtra("articlemodel");
        if (articles == null || articles.isEmpty()) {
            Intent sharedArticle = new Intent(this, ArticleActivity.class);
            // All extras, including the ids, are forwarded unchanged.
            if (getIntent().getExtras() != null) {
                sharedArticle.putExtras(getIntent().getExtras());
            }
            startActivity(sharedArticle);
            finish();
            return;
        }
        // Clamps the position into the list: with 5 articles, 9 becomes 4 and -2 becomes 0.
        int position = Math.max(0, Math.min(getIntent().getIntExtra("position", 0), articles.size() - 1));

        database = new DatabaseHelper(this);
        if (!database.getDatabase().isOpen()) {
            database.open();
        }

        viewPager = new ArticleParentViewPager(this);
        viewPager.setId(View.generateViewId());
        setContentView(viewPager);

        // The adapter gets the magazine id of the starting article. A non-numeric id is logged and
        // 0 is used instead.
        int magazineId = 0;
        try {
            magazineId = Integer.parseInt(articles.get(position).getMagid());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        adapter = new ArticlePagerAdapter(this, getSupportFragmentManager(), viewPager, magazineId, "", false);
        adapter.setArticles(articles);
        adapter.setUserDetails(database.getUserDetails());
        // The position is given to the adapter before setAdapter, so the first pages are built
        // around the start position.
        adapter.setCurrentItem(position);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
    }

    public void openMagazines() {
        Intent home = new Intent(this, HomeActivity.class);
        home.putExtra("fragment", "magazines");
        // Brings an existing HomeActivity to the front with the "magazines" extra instead of
        // stacking a new one, then closes the reader.
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(home);
        finish();
    }

    @Override
    public void onLoginRequired() {
        startActivityForResult(new Intent(this, LoginNewActivity.class), 111);
    }

    @Override
    public void onGoldRequired() {
        Intent gold = new Intent(this, GoldPaymentActivity.class);
        gold.putExtra("isFromIssueActivity", "no");
        gold.putExtra("magazineId", "");
        gold.putExtra("magazineName", "");
        // Gold purchase is started with request code 55.
        startActivityForResult(gold, 55);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a sign-in (111) or a Gold purchase (65) the pages are built again for the new user.
        if ((resultCode == 111 || resultCode == 65) && adapter != null) {
            adapter.setUserDetails(database.getUserDetails());
            adapter.notifyDataSetChanged();
        }
    }
}
