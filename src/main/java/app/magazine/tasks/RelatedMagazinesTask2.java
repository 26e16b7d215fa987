/*
 * Loads magazines related to one magazine through createMaglistsCachedFallbackApi and passes at
 * most five of them to a RelatedListener. Each constructor stores the listener and magazine id,
 * then calls executeOnExecutor with uuid, uID, aid and lang. The magazine id is not sent; it is
 * only returned with the result so the listener can tell which magazine the result belongs to.
 */
package app.magazine.tasks;

import android.content.Context;

import com.evrorex.maglibrary.models.MagData;
import com.evrorex.maglibrary.models.MagDataResponse;
import com.evrorex.maglibrary.utils.BackgroundTask;

import app.library.HomeFragment;
import app.network.ApiServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class RelatedMagazinesTask2 extends BackgroundTask<String, Void, MagDataResponse> {
    private RelatedListener listener;
    private String magId = "";

    public RelatedMagazinesTask2(Context context, String uuid, String uID, String aid, String lang, String mid) {
        // The context must implement RelatedListener, or this cast throws ClassCastException.
        listener = (RelatedListener) context;
        magId = mid;
        executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new String[]{uuid, uID, aid, lang});
    }

    @Override
    protected MagDataResponse doInBackground(String... params) {

        Call<MagDataResponse> call = ApiServiceFactory.createMaglistsCachedFallbackApi().getMagazineRelated(params[0], params[1], params[2], params[3]);
        try {
            Response<MagDataResponse> response = call.execute();
            return response.body();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(MagDataResponse magDataResponse) {
        super.onPostExecute(magDataResponse);
        // A null response, from an IOException or an unsuccessful reply, means the listener is not
        // called at all.
        if (listener != null && magDataResponse != null) {

            // Keep only the first five related magazines
            List<MagData> magData = magDataResponse.getHits();
            List<MagData> magDatas = new ArrayList<>();
            int i = 0;
            for (MagData magData1 : magData) {
                magDatas.add(magData1);
                i++;
                if (i == 5) {
                    break;
                }
            }

            // The response object is changed in place, so eight hits reach the listener cut to
            // five, while three hits stay three.
            magDataResponse.setHits(magDatas);
            listener.onRelatedMagazines(magDataResponse, magId);
        }
    }

    public RelatedMagazinesTask2(HomeFragment context, String uuid, String uID, String aid, String lang, String mid) {
        // HomeFragment is assigned without a cast, so it must implement RelatedListener for this
        // to compile.
        listener = context;
        magId = mid;
        executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR, new String[]{uuid, uID, aid, lang});
    }

    public interface RelatedListener {
        void onRelatedMagazines(MagDataResponse magDataResponse, String mid);
    }
}
