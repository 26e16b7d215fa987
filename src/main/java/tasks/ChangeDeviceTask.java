package tasks;

import android.os.AsyncTask;

import app.network.ApiServiceFactory;
import com.evrorex.maglibrary.models.ChangeDevice;

/**
 * Moves the user's account to this device: sends the push registration id, the device id and the
 * user's uuid. Starts itself; the answer, or null on failure, goes to onChangeDevice.
 */
public abstract class ChangeDeviceTask extends AsyncTask<String, Void, ChangeDevice> {

    public ChangeDeviceTask(String regId, String udid, String uuid) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, regId, udid, uuid);
    }

    public abstract void onChangeDevice(ChangeDevice changeDevice);

    @Override
    protected ChangeDevice doInBackground(String... params) {
        try {
            return ApiServiceFactory.createDevMobileClApi().changeDevice(params[0], params[1], params[2]).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ChangeDevice changeDevice) {
        super.onPostExecute(changeDevice);
        onChangeDevice(changeDevice);
    }
}
