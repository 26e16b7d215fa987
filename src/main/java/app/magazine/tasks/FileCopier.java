/*
 * Moves a file or directory tree to a new place in the background. The constructor opens the
 * database, takes the Context as the CopyCallback and starts the task at once. The worker sums the
 * source size and checks free space in the destination's parent folder. It then copies recursively
 * while publishing running byte totals, and deletes the source only if no file failed. Each
 * progress update becomes a percentage of totalSize, labelled with a magazine name looked up from
 * the path. The result path, or an empty string, selects onCopyComplete or onNoSpace.
 */
package app.magazine.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.StatFs;

import database.DatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class FileCopier {
    private CopyCallback callback;
    private DatabaseHelper database;
    /**
     * Both count bytes from zero for the single task each instance starts; they are written on the
     * worker thread and totalSize is read again in onProgressUpdate.
     */
    private long totalSize = 0, copiedSize = 0;

    public interface CopyCallback {
        void onCopyComplete(String path);
        void onCopyProgress(String message, int percentage);
        void onNoSpace();
    }

    /**
     * The Context must implement CopyCallback or the cast throws ClassCastException; construction
     * alone starts the copy, so no further call is needed.
     */
    public FileCopier(Context context, String from, String to) {
        database = new DatabaseHelper(context);
        database.openDatabase();
        callback = (CopyCallback) context;
        copyFiles(from, to);
    }

    private void copyFiles(String from, String to) {
        new AsyncTask<String, String, String>() {
            private boolean failed = false;

            // Directories are recreated with mkdir, which needs their parent to exist, and walked
            // child by child; a file is copied in one channel transfer. Any exception sets failed
            // instead of stopping the walk.
            private void copyRecursive(File sourceFile, File destinationFile) {
                try {
                    if (sourceFile.isDirectory()) {
                        if (!destinationFile.exists()) {
                            destinationFile.mkdir();
                        }

                        String[] files = sourceFile.list();
                        for (String file : files) {
                            File src1 = new File(sourceFile, file);
                            File dest1 = new File(destinationFile, file);
                            copyRecursive(src1, dest1);
                        }
                    } else {
                        // A failing file is logged and the walk goes on, but the source is then
                        // kept.
                        FileChannel src = new FileInputStream(sourceFile).getChannel();
                        try {
                            FileChannel dst = new FileOutputStream(destinationFile).getChannel();
                            try {
                                // Copies src.size() bytes into the new file from position 0;
                                // FileOutputStream has already truncated it.
                                dst.transferFrom(src, 0, src.size());
                            } finally {
                                dst.close();
                            }
                        } finally {
                            src.close();
                        }
                        // Progress adds source lengths, so after files of 300 and 200 bytes
                        // copiedSize is 500 and is sent as the text "500".
                        copiedSize += sourceFile.length();
                        publishProgress(sourceFile.getAbsolutePath(), "" + copiedSize);
                    }
                } catch (Exception e) {
                    failed = true;
                    e.printStackTrace();
                }
            }

            // Renaming to the same path with the current millisecond count appended frees the
            // original path at once; the renamed tree is what gets deleted.
            private void removeSource(File from) {
                File toBeDeleted = new File(from.getAbsolutePath() + System.currentTimeMillis());
                from.renameTo(toBeDeleted);
                deleteRecursive(toBeDeleted);
            }

            // Children are deleted depth-first before the folder itself; a plain file gives null
            // from listFiles and is deleted directly.
            private void deleteRecursive(File file) {
                if (file.exists()) {
                    File[] fileList = file.listFiles();
                    if (fileList == null) {
                        file.delete();
                        return;
                    }

                    for (int i = 0; i < fileList.length; i++) {
                        if (fileList[i].isDirectory()) {
                            deleteRecursive(fileList[i]);
                        } else {
                            fileList[i].delete();
                        }
                    }
                }
                file.delete();
            }

            // Free bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes
            // give 4,096,000.
            private long getAvailableSpace(File dirPath) {
                StatFs stat = new StatFs(dirPath.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks;

                availableBlocks = stat.getAvailableBlocks();

                return availableBlocks * blockSize;
            }

            // Sums file lengths below a directory; a missing path gives 0, and so does a plain
            // file passed in directly, since listFiles returns null for it, which leaves the
            // progress percentage at 0.
            private long getTotalSize(File dirPath) {
                long size = 0;
                if (dirPath.exists()) {
                    File[] files = dirPath.listFiles();
                    if (files != null && files.length > 0) {
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].isDirectory()) {
                                size += getTotalSize(files[i]);
                            } else {
                                size += files[i].length();
                            }
                        }
                    }
                }
                return size;
            }

            @Override
            protected String doInBackground(String... params) {
                String fr = params[0];
                String destPath = params[1];

                File src = new File(fr);
                File dest = new File(destPath);

                totalSize = getTotalSize(src);

                // The space check uses the folder part of destPath: "/sdcard/new/mag" gives
                // "/sdcard/new". destPath must contain a slash, or lastIndexOf returns -1 and
                // substring throws.
                String destFolder = destPath.substring(0, destPath.lastIndexOf("/"));
                // Free space must be strictly greater than the source size; otherwise the empty
                // result leads to onNoSpace.
                if (getAvailableSpace(new File(destFolder)) > totalSize) {
                    // A missing source (nothing downloaded yet) has nothing to copy; only a failed
                    // copy of an existing file keeps the source and reports failure.
                    if (src.exists()) {
                        copyRecursive(src, dest);
                    }
                    if (failed) {
                        return "";
                    }
                    // Also reached when src does not exist; removeSource then has nothing to
                    // delete and destPath is still reported.
                    removeSource(src);
                    return destPath;
                } else {
                    return "";
                }
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (callback != null) {
                    // A failed copy and a lack of space both return "", so either one ends in
                    // onNoSpace.
                    if (!s.isEmpty()) {
                        callback.onCopyComplete(s);
                    } else {
                        callback.onNoSpace();
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
                String path = values[0];
                int percentage = 0;
                if (totalSize != 0) {
                    // The percentage is copied*100/total in long arithmetic, e.g. 250 of 1000
                    // bytes gives 25.
                    percentage = (int) ((Long.parseLong(values[1]) * 100) / totalSize);
                }

                // When the path contains the fixed folder segment compared below, the segment
                // after it is looked up as a magazine folder and its name becomes the label; that
                // segment must not be the last one, or temp[i + 1] throws.
                String[] temp = values[0].split("/");
                for (int i = 0; i < temp.length; i++) {
                    if (temp[i].equalsIgnoreCase("Evrorex")) {
                        String folder = temp[(i + 1)];
                        path = database.getMagazineNameByFolder(folder);
                        break;
                    }
                }

                // A missing name, including the text "null", falls back to the full file path.
                if (path == null || path.equals("null") || path.isEmpty()) {
                    path = values[0];
                }

                if (callback != null) {
                    callback.onCopyProgress(path, percentage);
                }

                super.onProgressUpdate(values);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, from, to);
    }
}
