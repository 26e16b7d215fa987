package com.evrorex.maglibrary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes a shared or pushed link to its screen and closes: an article link (magazine, issue and
 * article id) to the article reader, a magazine link to the magazine page, anything else (and the
 * download notification's "to" = "home") to the home screen.
 */
public class SharingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        String magazineId = data == null ? null : firstValue(data, "mag_id", "magazine_id", "mid");
        String issueId = data == null ? null : firstValue(data, "issue_id", "issueId", "eid");
        String articleId = data == null ? null : firstValue(data, "art_id", "artid");
        // Stored push links name the magazine in the path, as /<any>/mag/<id>.
        List<String> path = data == null ? new ArrayList<String>() : data.getPathSegments();
        for (int i = 0; magazineId == null && i + 1 < path.size(); i++) {
            if (path.get(i).equalsIgnoreCase("mag")) {
                magazineId = path.get(i + 1);
            }
        }

        Intent next;
        if (magazineId != null && issueId != null && articleId != null) {
            next = new Intent(this, ArticleActivity.class);
            next.putExtra("from", "shared_articles");
            next.putExtra("mag_id", magazineId);
            next.putExtra("issue_id", issueId);
            next.putExtra("art_id", articleId);
            next.putExtra("isFromNotification", 1);
        } else if (magazineId != null) {
            next = new Intent(this, IssueActivityNew.class);
            next.putExtra("magazine_id", magazineId);
            next.putExtra("magazine_name", firstValue(data, "magazine_name", "mn"));
            if (issueId != null) {
                next.putExtra("issueId", issueId);
            }
            next.putExtra("isPush", "1");
        } else {
            next = new Intent(this, HomeActivity.class);
            next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        startActivity(next);
        finish();
    }

    private static String firstValue(Uri uri, String... names) {
        for (String name : names) {
            String value = uri.getQueryParameter(name);
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return null;
    }
}
