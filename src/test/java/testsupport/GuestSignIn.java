package testsupport;

import android.content.ContextWrapper;
import android.os.Bundle;

import app.magazine.tasks.GuestLoginTask;
import com.evrorex.maglibrary.models.UserDetails;

import org.robolectric.RuntimeEnvironment;

/** Signs in as a guest through the app's own GuestLoginTask and waits until it has answered. */
public final class GuestSignIn extends ContextWrapper implements GuestLoginTask.LoginListener {

    private boolean done;

    private GuestSignIn() {
        super(RuntimeEnvironment.getApplication());
    }

    public static void run() throws InterruptedException {
        GuestSignIn host = new GuestSignIn();
        new GuestLoginTask(host, new Bundle());
        Async.await(() -> host.done);
    }

    @Override
    public void onLoginSuccess(UserDetails user, Bundle b) {
        done = true;
    }

    @Override
    public void onLoginFailed() {
        done = true;
    }
}
