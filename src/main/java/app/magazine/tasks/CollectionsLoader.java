/*
 * Fetches the collections of one type from the cached maglists API on a background thread and
 * passes the resulting list to a listener, which is the HomeFragment given to the constructor.
 * Nothing is reported when the request fails or returns no collections.
 */
package app.magazine.tasks;

import com.evrorex.maglibrary.api.ApiServices;
import com.evrorex.maglibrary.models.CollectionsModel;
import com.evrorex.maglibrary.utils.BackgroundTask;

import app.library.HomeFragment;
import app.network.ApiServiceFactory;

import java.util.ArrayList;

import retrofit2.Call;

public class CollectionsLoader extends BackgroundTask<Void, Void, CollectionsModel> {
    String collectionType;
    CollectionsListener listener;

    public CollectionsLoader(HomeFragment fragment, String collectionType) {
        this.collectionType = collectionType;
        // The fragment is stored as the listener, so HomeFragment must implement
        // CollectionsListener for this assignment to compile.
        this.listener = fragment;
    }

    @Override
    protected CollectionsModel doInBackground(Void... voids) {
        ApiServices magLibServiceApi = ApiServiceFactory.createMaglistsCachedApi();
        Call<CollectionsModel> call = magLibServiceApi.getCollections(collectionType);
        try {
            // execute() blocks until the response arrives; any exception, from the network or from
            // parsing, ends in the null return below.
            CollectionsModel collectionsModel = call.execute().body();
            return collectionsModel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(CollectionsModel collectionsModel) {
        super.onPostExecute(collectionsModel);
        if (collectionsModel != null && collectionsModel.getCollections() != null) {
            if (listener != null) {
                listener.onCollectionsLoaded(collectionsModel.getCollections());
            }
        }
    }

    public interface CollectionsListener {
        void onCollectionsLoaded(ArrayList<CollectionsModel> collections);
    }
}
