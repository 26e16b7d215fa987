/*
 * Inflates each XML file found in the module's layout folder through one themed inflater. It
 * records the innermost cause of every failure, so a single run reports all broken layouts
 * together instead of stopping at the first.
 */
package com.evrorex.maglibrary;

import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    /** Every layout of the app inflates under the app's theme, in an activity that can hold the fragments some declare. */
    @Test
    public void everyLayoutInflates() throws Exception {
        // The FragmentActivity is built and created by Robolectric, and the theme wrapper over it
        // lets the layouts resolve the app theme's attributes during inflation.
        ContextThemeWrapper context = new ContextThemeWrapper(Robolectric.buildActivity(FragmentActivity.class).create().get(),
                R.style.AppTheme_NoActionBar);
        LayoutInflater inflater = LayoutInflater.from(context);
        FrameLayout parent = new FrameLayout(context);
        List<String> failed = new ArrayList<>();
        int inflated = 0;
        // The path is relative to the test's working directory. File.listFiles returns null when
        // that folder is missing, so the loop would then throw before any layout is tried.
        for (File file : new File("src/main/res/layout").listFiles()) {
            // For example, "issue_row.xml" becomes "issue_row", which is the R.layout field read
            // by reflection below. A file with no matching field throws the checked
            // NoSuchFieldException, which the catch does not take, so the test stops there.
            String name = file.getName().replace(".xml", "");
            try {
                // With attachToRoot false, the parent only supplies layout params, so nothing
                // piles up in it across iterations.
                inflater.inflate(R.layout.class.getField(name).getInt(null), parent, false);
                inflated++;
            } catch (RuntimeException e) {
                Throwable cause = e;
                // Unwraps nested causes so the report shows the innermost error rather than the
                // outer inflation wrapper.
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failed.add(name + ": " + cause);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
        // An empty or wrong folder would leave the failure list empty, so the count check keeps
        // that case from passing.
        assertTrue(inflated > 180);
    }
}
