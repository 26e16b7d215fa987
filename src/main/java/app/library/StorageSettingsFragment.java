/*
 * Shows how full the internal data partition and a removable card are, and lets the user move the
 * downloaded magazines between them or delete them. Sizes come from StatFs and are turned into
 * "value unit" strings by formatSize; calculateUsagePercent then parses those strings back to fill
 * the progress bars. The "user_storage" preference holds the current magazine folder, and it
 * decides which checkbox layout is shown and which way the move button points. The fragment does
 * not move files itself: it hands the move to the host activity through MoveListener. The host
 * must implement MoveListener, and onCreate must run before onCreateView, because onCreateView
 * reads preferences.
 */
package app.library;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.utils.AppPreferences;
import com.evrorex.maglibrary.utils.AppUtils;
import com.evrorex.maglibrary.utils.BackgroundTask;
import com.evrorex.maglibrary.views.CircleCheckBox;
import com.evrorex.maglibrary.views.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * onClick acts only on the delete icon and the move button. Clicks on the checkboxes and storage
 * layouts are registered but fall through with no effect.
 */
public class StorageSettingsFragment extends Fragment implements View.OnClickListener {
    private LinearLayout internalLayout;
    private LinearLayout externalLayout;
    private LinearLayout internalCheckboxLayout;
    private LinearLayout externalCheckboxLayout;
    private LinearLayout changeStorageLayout;
    private ProgressBar internalProgress;
    private ProgressBar externalProgress;
    private CircleCheckBox internalCheckBox;
    private CircleCheckBox externalCheckBox;
    private AppCompatTextView internalFreeText;
    private AppCompatTextView usageText;
    private AppCompatTextView externalFreeText;
    private AppCompatButton moveButton;
    /**
     * Set in onCreate. Its "user_storage" key holds the absolute path of the folder that currently
     * holds the magazines.
     */
    private AppPreferences preferences;

    /**
     * The host activity must implement this, because onCreateView casts getActivity() to it. A
     * host that does not implement it causes a ClassCastException when the view is created. The
     * source is the stored "user_storage" path, and the destination always ends in "/.Evrorex".
     */
    public interface MoveListener {
        void moveMagazines(String source, String destination);
    }

    private MoveListener listener;
    private ImageView deleteButton;
    /**
     * Created in onCreateView and used only by DeleteMagazinesTask, as a non-cancelable wait
     * indicator.
     */
    private LoadingDialog progressDialog;

    /**
     * Returns "" when there is no usable card or the fragment is detached, and callers test
     * isEmpty() on the result. The path is looked up again on every call, so one refresh may query
     * storage several times.
     */
    private String getSecondaryStoragePath() {
        String secondaryStorage = "";

        if (!isAdded() || getActivity() == null)
            return secondaryStorage;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File[] dirs = getActivity().getExternalFilesDirs(null);
            // Index 0 of getExternalFilesDirs is the primary shared storage, so a second non-null
            // entry means a removable volume is mounted. An entry can be null while its volume is
            // unavailable.
            if (dirs != null && dirs.length > 1 && dirs[1] != null) {
                return dirs[1].getAbsolutePath();
            }
            return secondaryStorage;
        } else {
            try {
                // If the variable is unset, new File(null) throws a NullPointerException, which
                // the catch below absorbs, leaving "". A path is accepted only if it is writable.
                String rawSecondaryStorage = System.getenv("SECONDARY_STORAGE");
                File dir = new File(rawSecondaryStorage);

                if (dir.canWrite()) {
                    secondaryStorage = dir.getAbsolutePath();
                    return secondaryStorage;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return secondaryStorage;
        }
    }


    /**
     * Takes formatSize strings such as "14.5 GB" and splits each into number and unit. When the
     * units differ, the available value is scaled down to the total's unit. The code assumes free
     * space is never in a larger unit than total. For "14.5 GB" and "512.0 MB": 512/1024 = 0.5,
     * then (14.0*100)/14.5 = 96.55, which truncates to 96. Both strings need a space, or indexing
     * [1] throws.
     */
    private int calculateUsagePercent(String totalSpace, String availableSpace) {
        String[] total = totalSpace.split("\\s");
        String[] available = availableSpace.split("\\s");
        double mAvailable;

        if (total[1].equalsIgnoreCase(available[1]))
            return percentUsed(Double.valueOf(total[0]), Double.valueOf(available[0]));
        else {
            if (total[1].equalsIgnoreCase("GB")) {
                if (available[1].equalsIgnoreCase("MB")) {
                    mAvailable = (Double.parseDouble(available[0]) / 1024);
                    return percentUsed(Double.valueOf(total[0]), mAvailable);
                } else {
                    // A GB total with a unit other than MB is treated as KB, so it is divided by
                    // 1024 twice.
                    mAvailable = ((Double.parseDouble(available[0]) / 1024) / 1024);
                    return percentUsed(Double.valueOf(total[0]), mAvailable);
                }
            } else if (total[1].equalsIgnoreCase("MB")) {
                // With an MB total, the smaller unit is taken to be KB.
                mAvailable = (Double.parseDouble(available[0]) / 1024);
                return percentUsed(Double.valueOf(total[0]), mAvailable);
            } else {
                return percentUsed(Double.valueOf(total[0]), Double.valueOf(available[0]));
            }
        }
    }

    /**
     * Total capacity is the block count times the block size, as a formatted string, or "" when no
     * card is found.
     */
    private String getSecondaryStorageSize() {
        String size = "";

        if (getSecondaryStoragePath().isEmpty())
            return size;

        File file = new File(getSecondaryStoragePath());
        StatFs stats = new StatFs(file.getPath());
        long blockSize = stats.getBlockSize();
        long totalBlocks = stats.getBlockCount();

        return formatSize(totalBlocks * blockSize);
    }

    /**
     * Internal figures are always refreshed. The external row and the move controls are made
     * visible only when a card path exists; this method never hides them again.
     */
    private void updateStorageViews() {
        String mTotalStorageSize = getInternalStorageSize();
        String mAvailableStorageSize = getInternalFreeSpace();
        internalFreeText.setText(mAvailableStorageSize + " free of " + mTotalStorageSize);
        internalProgress.setProgress(calculateUsagePercent(mTotalStorageSize, mAvailableStorageSize));

        if (!getSecondaryStoragePath().isEmpty()) {
            externalLayout.setVisibility(View.VISIBLE);
            changeStorageLayout.setVisibility(View.VISIBLE);
            String mTotalExternalSize = getSecondaryStorageSize();
            String mAvailableExternalSize = getSecondaryFreeSpace();

            // Guards calculateUsagePercent, which cannot parse an empty string.
            if (!mTotalExternalSize.isEmpty() && !mAvailableExternalSize.isEmpty()) {
                externalFreeText.setText(mAvailableExternalSize + " free of " + mTotalExternalSize);
                externalProgress.setProgress(calculateUsagePercent(mTotalExternalSize, mAvailableExternalSize));
            }
        }

        if (!getSecondaryStoragePath().isEmpty()) {
            // The stored storage path is compared case-insensitively with the card's ".Evrorex"
            // folder. Only one checkbox layout is shown, the one marking the current location.
            if (preferences.getString("user_storage").equalsIgnoreCase(getSecondaryStoragePath() + "/.Evrorex")) {
                externalCheckboxLayout.setVisibility(View.VISIBLE);
                internalCheckboxLayout.setVisibility(View.INVISIBLE);
                // This exact text doubles as the move direction in onClick, so changing one
                // wording means changing the comparison there too.
                moveButton.setText("Move to Internal Storage");
            } else {
                internalCheckboxLayout.setVisibility(View.VISIBLE);
                externalCheckboxLayout.setVisibility(View.INVISIBLE);
                moveButton.setText("Move to External Storage");
            }
        } else {
            internalCheckboxLayout.setVisibility(View.VISIBLE);
            externalCheckboxLayout.setVisibility(View.INVISIBLE);
        }

        // After one second both checkboxes are set, but only the one inside the visible checkbox
        // layout is seen. The Handler is bound to the looper of the thread that calls this method,
        // which is the UI thread here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                externalCheckBox.setChecked(true);
                internalCheckBox.setChecked(true);
            }
        }, 1000);
    }

    /**
     * "Yes" only passes the paths to the listener. The preference and the views are not updated
     * here, so the host is expected to call refresh() once its move is done. "Skip" just closes
     * the dialog.
     */
    private void showMoveConfirmation(String message, final boolean isMovingExternal) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String sourcePath = preferences.getString("user_storage");
                if (isMovingExternal) {
                    String destinationPath = getSecondaryStoragePath() + "/.Evrorex";
                    listener.moveMagazines(sourcePath, destinationPath);
                } else {
                    // The internal target is the ".Evrorex" folder at the root of primary shared
                    // storage. This is the same default path used when no preference is saved.
                    String destinationPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Evrorex";
                    listener.moveMagazines(sourcePath, destinationPath);
                }
            }
        });
        builder.setNegativeButton("Skip", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Skips the dialog when the current path already equals the target, compared
     * case-insensitively, so a repeated tap does nothing.
     */
    private void requestMove(boolean isMovingExternal) {
        String currentPath = preferences.getString("user_storage");

        if (isMovingExternal) {
            if (currentPath.equalsIgnoreCase(getSecondaryStoragePath() + "/.Evrorex"))
                return;

            String msg = "You are about to move all the downloaded magazines from Internal Storage to External SD Card. Do you want to proceed?";
            showMoveConfirmation(msg, isMovingExternal);

        } else {
            if (currentPath.equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Evrorex"))
                return;

            String msg = "You are about to move all the downloaded magazines from External SD Card to Internal Storage. Do you want to proceed?";
            showMoveConfirmation(msg, isMovingExternal);
        }
    }

    public static StorageSettingsFragment newInstance() {
        StorageSettingsFragment sdf = new StorageSettingsFragment();
        return sdf;
    }


    /**
     * Deletes children before their parent, because File.delete removes only empty directories.
     * The boolean results of delete are ignored. If listFiles returns null, the loop throws a
     * NullPointerException, which doInBackground's catch absorbs.
     */
    private void deleteRecursively(File path) throws IOException {
        if (path.isDirectory()) {
            for (File child : path.listFiles())
                deleteRecursively(child);
        }
        path.delete();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = AppPreferences.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_storage, container, false);

        // The cast ties the fragment to the host activity. It is done each time the view is
        // created.
        listener = (MoveListener) getActivity();

        progressDialog = new LoadingDialog(getContext());

        internalLayout = (LinearLayout) view.findViewById(R.id.storage_layout_internal);
        externalLayout = (LinearLayout) view.findViewById(R.id.storage_layout_external);
        internalCheckboxLayout = (LinearLayout) view.findViewById(R.id.layout_checkbox_internal);
        externalCheckboxLayout = (LinearLayout) view.findViewById(R.id.layout_checkbox_external);
        changeStorageLayout = (LinearLayout) view.findViewById(R.id.change_storage_layout);
        externalProgress = (ProgressBar) view.findViewById(R.id.external_seekbar);
        internalProgress = (ProgressBar) view.findViewById(R.id.internal_seekbar);
        internalCheckBox = (CircleCheckBox) view.findViewById(R.id.checkbox_internal);
        externalCheckBox = (CircleCheckBox) view.findViewById(R.id.checkbox_external);
        internalFreeText = (AppCompatTextView) view.findViewById(R.id.internal_free_text);
        externalFreeText = (AppCompatTextView) view.findViewById(R.id.external_free_text);
        moveButton = (AppCompatButton) view.findViewById(R.id.storage_move_file_button);
        usageText = (AppCompatTextView) view.findViewById(R.id.evrorex_usage);
        deleteButton = (ImageView) view.findViewById(R.id.deletemagzter);

        internalCheckBox.setOnClickListener(this);
        externalCheckBox.setOnClickListener(this);
        internalLayout.setOnClickListener(this);
        externalLayout.setOnClickListener(this);
        moveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // The StatFs queries and the folder-size walk below run on the UI thread while the view is
        // being built.
        updateStorageViews();
        long usage = getEvrorexFolderSize();
        String s = formatSize(usage);

        if (s != null && !s.isEmpty())
            usageText.setText("Memory used by Evrorex : " + s);

        return view;
    }

    /**
     * Does nothing once detached, because updateStorageViews needs the activity to find the card
     * path.
     */
    public void refresh() {
        if (isAdded())
            updateStorageViews();
    }

    /**
     * Each step up divides by 1024: 5,368,709,120 bytes becomes 5.0 and then " GB", giving "5.0
     * GB". Values below 1024 stay in bytes and take " B".
     */
    private String formatSize(long size) {
        double value = size;
        String suffix = null;

        if (value >= 1024) {
            suffix = " KB";
            value /= 1024;
            if (value >= 1024) {
                suffix = " MB";
                value /= 1024;

                if (value >= 1024) {
                    suffix = " GB";
                    value /= 1024;
                }
            }
        }

        // truncate to two decimal places
        double rounded = ((int) (value * 100)) / 100.0;

        // For 1,300,000 bytes: 1,300,000 / 1024 = 1269.53 KB, which is still at least 1024, so it
        // is divided again to 1.2398 MB. Then 123.98 becomes (int) 123, giving "1.23 MB". GB is
        // the largest unit, so 2 TB prints as "2048.0 GB".
        if (suffix != null)
            return rounded + suffix;
        return rounded + " B";
    }

    /**
     * The result is truncated to an int: a total of 64 with 16 free gives (48*100)/64 = 75.
     */
    private int percentUsed(double total, double free) {
        return (int) (((total - free) * 100) / total);
    }

    /**
     * Uses getAvailableBlocks, the blocks usable by apps, so this can be lower than raw free
     * space.
     */
    private String getSecondaryFreeSpace() {
        String freeSpace = "";

        if (getSecondaryStoragePath().isEmpty())
            return freeSpace;

        File file = new File(getSecondaryStoragePath());
        StatFs stats = new StatFs(file.getPath());
        long blockSize = stats.getBlockSize();
        long availableBlocks = stats.getAvailableBlocks();

        return formatSize(availableBlocks * blockSize);
    }

    /**
     * Both internal readings query the data partition from Environment.getDataDirectory(), not the
     * shared storage that holds the magazines.
     */
    private String getInternalFreeSpace() {
        File file = Environment.getDataDirectory();
        StatFs stats = new StatFs(file.getPath());
        long blockSize = stats.getBlockSize();
        long availableBlocks = stats.getAvailableBlocks();
        return formatSize(availableBlocks * blockSize);
    }

    private String getInternalStorageSize() {
        File file = Environment.getDataDirectory();
        StatFs stats = new StatFs(file.getPath());
        long blockSize = stats.getBlockSize();
        long totalBlocks = stats.getBlockCount();
        return formatSize(totalBlocks * blockSize);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.deletemagzter) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("OS", "Android");
            map.put("Type", "Memory Page");
            map.put("Action", "SP - Memory - Delete");
            map.put("Page", "Settings Page");
            AppUtils.trackEvent(getActivity(), map);
            // The deletion runs on BackgroundTask's pool executor, so the task can run alongside
            // other background tasks.
            new DeleteMagazinesTask().executeOnExecutor(BackgroundTask.THREAD_POOL_EXECUTOR);
        } else if (id == R.id.storage_move_file_button) {
            // The button label set in updateStorageViews is the only record of the direction:
            // "Internal" moves inward, and any other label moves to the card.
            if (moveButton.getText().equals("Move to Internal Storage")) {
                requestMove(false);
            } else {
                requestMove(true);
            }
        }
    }

    /**
     * Walks the tree breadth-first with a queue and sums File.length() of every entry, directory
     * entries included. It uses the default shared-storage path when no preference is saved. A
     * missing path gives 0, and a plain file gives its own length.
     */
    private long getEvrorexFolderSize() {
        long size = 0;
        String path = preferences.getStringOrDefault("user_storage", Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Evrorex");
        File dir = new File(path);

        if (!dir.exists())
            return size;

        if (!dir.isDirectory())
            return dir.length();

        List<File> dirs = new LinkedList<File>();
        dirs.add(dir);

        while (!dirs.isEmpty()) {
            // Taking from the head while appending subdirectories at the tail keeps the walk level
            // by level without recursion.
            File dirCurrent = dirs.remove(0);
            if (!dirCurrent.exists())
                continue;

            File[] listFiles = dirCurrent.listFiles();
            // Unreadable or empty directories yield null or an empty array and are skipped.
            if (listFiles == null || listFiles.length == 0)
                continue;

            for (File file : listFiles) {
                size += file.length();
                if (file.isDirectory())
                    dirs.add(file);
            }
        }
        return size;
    }


    /**
     * An inner class, so it can reach the fragment's preferences, dialog and usage label. It
     * removes the whole folder named by "user_storage", including the folder itself, not just its
     * contents.
     */
    public class DeleteMagazinesTask extends BackgroundTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the dialog only if it is not already up. It cannot be dismissed by back or
            // outside taps while files are removed.
            if (!progressDialog.isShowing()) {
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String mPath = preferences.getStringOrDefault("user_storage", Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Evrorex");
                File file = new File(mPath);
                deleteRecursively(file);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The label is reset only when the dialog is still showing; if the dialog has already
            // been dismissed, the old usage text stays.
            if (progressDialog.isShowing()) {
                usageText.setText("Memory used by Evrorex : " + "0.0 KB");
                progressDialog.dismiss();
            }
        }
    }

}
