package app.magazine.tasks;

import com.evrorex.maglibrary.models.HomeSection;
import com.evrorex.maglibrary.models.MagDataResponse;
import com.evrorex.maglibrary.utils.BackgroundTask;

import app.library.HomeFragment;
import app.network.ApiServiceFactory;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;

/**
 * Fetches the magazines related to one the user has read, for the home screen's "because you
 * read" row. The results go to the fragment together with the read magazine's name.
 */
public class BecauseYouReadTask extends BackgroundTask<String, Void, MagDataResponse> {
    private RelatedListener listener;
    private String magName;

    public BecauseYouReadTask(HomeFragment fragment, String mid, String type, String storeId, String ageRating, String magName) {
        listener = fragment;
        this.magName = magName;
        executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new String[]{mid, type, storeId, ageRating});
    }

    @Override
    protected MagDataResponse doInBackground(String... params) {
        Call<MagDataResponse> call = ApiServiceFactory.createMaglistsCachedFallbackApi().getMagazineRelated(params[0], params[1], params[2], params[3]);
        try {
            return call.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(MagDataResponse magDataResponse) {
        super.onPostExecute(magDataResponse);
        if (listener != null) {
            listener.onRelatedMagazines(magDataResponse, magName);
        }
    }

    /**
     * The home screen's listener for these rows; its onRelatedMagazines is the one
     * RelatedMagazinesTask2 calls too.
     */
    public interface RelatedListener extends RelatedMagazinesTask2.RelatedListener {
        void onSectionsReady(ArrayList<HomeSection> sections);
    }
}
