package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evrorex.maglibrary.utils.TestEvrorexApp;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper until a background task has handed its result back, or fails after 30 s
 * or as soon as a background thread has crashed.
 */
public final class Async {

    private Async() {
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            TestEvrorexApp.checkBackgroundThreads();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        TestEvrorexApp.checkBackgroundThreads();
    }
}
