/*
 * Works out a gold status code from "0" to "4" for one magazine id and user uuid, using only
 * stored database data.
 */
package app.magazine.tasks;

import com.evrorex.maglibrary.models.GetMagGold;
import com.evrorex.maglibrary.models.GetMagazineData;

import database.DatabaseHelper;

import java.util.ArrayList;

public class GoldStatusResolver {
    /**
     * With no uuid only the subscription check runs, giving "4" or "0". With a uuid, the rest
     * applies only when the magazine's first data row has mag_gold "1". Then access level "1"
     * wins, then level "2" is checked against its id list, then subscription.
     */
    public String getGoldStatus(DatabaseHelper database, String mid, String uuId) {
        String mag_gold_staus = "0";
        if (uuId == null || uuId.isEmpty()) {
            if (database.isSubscribedMagazine(mid)) {
                return "4";
            }
        } else {
            boolean ismatfound = false;
            ArrayList<GetMagazineData> magazineDataList = database.getMagazineData(mid);
            if (magazineDataList != null && magazineDataList.size() > 0) {
                String mag_gold = magazineDataList.get(0).getMag_gold();
                if (mag_gold.equalsIgnoreCase("1")) {
                    if (database.hasGoldAccess(uuId, "1")) {
                        return "1";
                    } else if (database.hasGoldAccess(uuId, "2")) {
                        ArrayList<GetMagGold> list = database.getMagGoldData(uuId, "2");
                        if (list.size() > 0) {
                            String mid_list = list.get(0).getMids();
                            // Level "2" holds a comma list of magazine ids. With "12,34", mid "34"
                            // gives "2", and mid "56" gives "3" because fewer than five ids are
                            // listed. With five ids and no match the result stays "0"; with more
                            // than five the list is not searched and the result is "0".
                            String mids[] = mid_list.split(",");
                            if (mids.length <= 5) {
                                for (int i = 0; i < mids.length; i++) {
                                    if (mids[i].equals("" + mid)) {
                                        ismatfound = true;
                                        mag_gold_staus = "2";
                                        break;
                                    }
                                }
                            }
                            if (!ismatfound) {
                                if (mids.length < 5) {
                                    return "3";
                                }
                            }
                        }
                    } else if (database.isSubscribedMagazine(mid)) {
                        return "4";
                    }
                }
            }
        }
        return mag_gold_staus;
    }
}
