/*
 * Exercises DatabaseHelper's library download records together with LibraryCleanupTask. Two
 * downloads are recorded, one six days old and one current, and an issue folder with a PDF is made
 * on disk for the older one. The cleanup runs on the thread pool. Afterwards the older download's
 * folder and row are gone, while the newer one stays as the only library download.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.AsyncTask;

import com.evrorex.maglibrary.utils.EvrorexApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.magazine.tasks.LibraryCleanupTask;
import testsupport.Async;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /** Library downloads stored in evrorex.db are read back; the cleanup deletes those older than five days, files and row. */
    @Test
    public void libraryDownloadIsStoredReadBackAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseHelper db = new DatabaseHelper(app);
        // 86,400,000 ms is one day, so this timestamp is six days before now, past the five days
        // the cleanup keeps.
        String sixDaysAgo = String.valueOf(System.currentTimeMillis() - 6 * 86_400_000L);
        String now = String.valueOf(System.currentTimeMillis());
        // As IssueActivityNew records a download and PDFActivity the reading of it in a library.
        db.recordPurchase("103", "10301", "1", "01-Nov-2026", "November 2026", "Wander Far", "1", sixDaysAgo, "", "0", "");
        // The timestamp given to both calls decides which download the cleanup treats as old.
        db.updateReadingHistory("103", "10301", "1", "01-Nov-2026", "November 2026", "Wander Far", "1", sixDaysAgo, "1", "2074", "");
        db.recordPurchase("102", "10201", "1", "01-Dec-2026", "December 2026", "Star Gazer", "1", now, "", "0", "");
        db.updateReadingHistory("102", "10201", "1", "01-Dec-2026", "December 2026", "Star Gazer", "1", now, "1", "2074", "");
        // The folder for magazine 103 and edition 10301 under basePath/Library; the cleanup must
        // delete it.
        File oldIssue = new File(EvrorexApp.basePath + "/Library/103/103/10301");
        assertTrue(oldIssue.mkdirs() && new File(oldIssue, "1.pdf").createNewFile());

        // A second DatabaseHelper on the same app sees both rows, so they are stored in the
        // database and not held by one helper object.
        assertEquals(2, new DatabaseHelper(app).getLibraryDownloads().size());
        assertTrue(db.isEditionDownloaded("10301"));

        LibraryCleanupTask cleanup = new LibraryCleanupTask();
        cleanup.setDatabase(db);
        cleanup.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // FINISHED is set only after the task has completed, so the asserts below see its
        // deletions.
        Async.await(() -> cleanup.getStatus() == AsyncTask.Status.FINISHED);

        assertFalse(oldIssue.exists());
        assertFalse(db.isEditionDownloaded("10301"));
        assertTrue(db.isEditionDownloaded("10201"));
        // The one row left is the current download, edition 10201.
        assertEquals("10201", db.getLibraryDownloads().get(0).getEditionId());
        assertEquals(1, db.getLibraryDownloads().size());
    }
}
