/*
 * Removes downloaded editions whose saved time is older than the limit. For each one it deletes
 * the edition's folder and marks the edition not downloaded and deleted in the database.
 * setDatabase must be called before the task runs.
 */
package app.magazine.tasks;

import android.os.AsyncTask;

import com.evrorex.maglibrary.models.LibraryDownload;
import com.evrorex.maglibrary.utils.EvrorexApp;

import java.io.File;
import java.util.ArrayList;

import database.DatabaseHelper;

public class LibraryCleanupTask extends AsyncTask<Void, Void, Void> {
    private DatabaseHelper database;

    private void renameAndDelete(File target) {
        // The folder is renamed to its own path plus the current millis, and the renamed copy is
        // then deleted.
        File temp = new File(target.getAbsolutePath() + System.currentTimeMillis());
        target.renameTo(temp);
        deleteRecursively(temp);
    }

    private void deleteRecursively(File path) {
        if (path.exists()) {
            // listFiles returns null for a plain file or an unreadable folder, and in that case
            // the path itself is not deleted.
            File[] children = path.listFiles();
            if (children == null)
                return;
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory())
                    deleteRecursively(children[i]);
                else
                    children[i].delete();
            }
        }
        // Runs after the children are gone, since a folder must be empty to be deleted; a path
        // that does not exist reaches here and nothing happens.
        path.delete();
    }

    @Override
    protected Void doInBackground(Void... params) {
        ArrayList<LibraryDownload> data = database.getLibraryDownloads();
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                // getCurrentMilliTime must be a numeric milliseconds string, or parseLong throws
                // out of doInBackground.
                long savedMillis = Long.parseLong(data.get(i).getCurrentMilliTime());
                long now = System.currentTimeMillis();
                // downloads older than five days are removed
                if (now - savedMillis > 432000000L) {
                    String dirPath = EvrorexApp.basePath + "/Library/"
                            + data.get(i).getMagazineId() + "/"
                            + data.get(i).getMagazineId() + "/"
                            + data.get(i).getEditionId();
                    renameAndDelete(new File(dirPath));
                    // Download status "0" and deleted status "1" are set for the same magazine and
                    // edition ids used to build the folder path.
                    database.updateDownloadStatus(data.get(i).getMagazineId(),
                            data.get(i).getEditionId(), "0");
                    database.updateDeletedStatus(data.get(i).getMagazineId(),
                            data.get(i).getEditionId(), "1");
                }
            }
        }
        return null;
    }

    public void setDatabase(DatabaseHelper db) {
        this.database = db;
    }
}
