package app.magazine.tasks;

import com.evrorex.maglibrary.models.AppConfigModel;
import com.google.gson.Gson;

/**
 * Reads the getAppConfigAndroid answer, one JSON object, into an AppConfigModel. A body that is
 * not such an object gives null.
 */
public class AppConfigParser {

    public AppConfigModel parse(String json) {
        try {
            return new Gson().fromJson(json, AppConfigModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
