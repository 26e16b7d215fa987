/*
 * The base doInBackground and onPostExecute just forward to their 2 variants, which default to a
 * null result and no action, so a subclass that overrides the original methods skips the variants.
 */
package com.evrorex.maglibrary.utils;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

// An AsyncTask whose work and result may be given either as doInBackground/onPostExecute or as
// doInBackground2/onPostExecute2.
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @Override
    protected Result doInBackground(Params... params) {
        return doInBackground2(params);
    }

    protected Result doInBackground2(Params... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Result result) {
        onPostExecute2(result);
    }

    protected void onPostExecute2(Result result) {
    }

    /**
     * Like any AsyncTask, an instance runs once; a second call throws.
     */
    public final void runOnExecutor(Executor executor, Params... params) {
        executeOnExecutor(executor, params);
    }
}
