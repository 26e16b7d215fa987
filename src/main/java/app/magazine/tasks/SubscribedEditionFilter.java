/*
 * Returns the ids of editions whose publish time falls strictly inside any of a magazine's stored
 * subscription periods, checking every subscription against every issue.
 */
package app.magazine.tasks;

import com.evrorex.maglibrary.models.GetSubscribedIssues;
import com.evrorex.maglibrary.models.Issues;

import java.util.ArrayList;

import database.DatabaseHelper;

public class SubscribedEditionFilter {
    public ArrayList<String> filterSubscribedEditionIds(DatabaseHelper db,
                                                         ArrayList<Issues> issues,
                                                         String magazineId) {
        ArrayList<String> result = new ArrayList<>();
        ArrayList<GetSubscribedIssues> subscriptions = db.getSubscribedIssues(magazineId);
        if (subscriptions != null && subscriptions.size() > 0 && issues != null && issues.size() > 0) {
            for (int s = 0; s < subscriptions.size(); s++) {
                for (int i = 0; i < issues.size(); i++) {
                    try {
                        Long published = Long.valueOf(issues.get(i).getEditionPublished());
                        int fromStart = published.compareTo(subscriptions.get(s).getStartDate());
                        int toEnd = published.compareTo(subscriptions.get(s).getEndDate());
                        // Example: a period from 100 to 200 includes an edition published at 150
                        // but not one at 100 or 200. An edition inside two periods is added twice.
                        if (fromStart == 1 && toEnd == -1) {
                            result.add(issues.get(i).getEditionId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }
}
