/*
 * Checks guest sign-in through GuestLoginTask. With the test backend running, the returned user id
 * is stored in both the preferences and the database; with the backend address pointed at an
 * unreachable port, the task reports failure and nothing is stored. Host is the Context and
 * listener handed to the task, and it records which callback fired.
 */
package app.magazine.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ContextWrapper;
import android.os.Bundle;

import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import database.DatabaseHelper;
import testsupport.Async;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginTaskTest {

    /**
     * Two fields, so a test can wait for either outcome and then tell which one happened.
     */
    static class Host extends ContextWrapper implements GuestLoginTask.LoginListener {
        UserDetails user;
        boolean failed;

        Host() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onLoginSuccess(UserDetails user, Bundle b) {
            this.user = user;
        }

        @Override
        public void onLoginFailed() {
            failed = true;
        }
    }

    /** A guest gets a user id from the backend, stored in the database and the preferences. */
    @Test
    public void guestIsSignedInAndStored() throws Exception {
        TestBackend.start();
        Host host = new Host();
        // Constructing the task starts the sign-in; no other call is made.
        new GuestLoginTask(host, new Bundle());
        Async.await(() -> host.user != null || host.failed);

        assertFalse(host.failed);
        String uid = host.user.getUserID();
        // Rejects an empty id and "0", so an actual id came back.
        assertFalse(uid.isEmpty() || uid.equals("0"));
        assertEquals(uid, AppPreferences.getInstance(host).getString("uid", ""));
        assertEquals(uid, new DatabaseHelper(host).getUserDetails().getUserID());
    }

    /** Without an answer from the backend the sign-in fails and no user is stored. */
    @Test
    public void noBackendMeansNoSignIn() throws Exception {
        // Sets the backend system property to port 1 on the loopback address, where the request
        // gets no answer; TestBackend is not started in this test.
        System.setProperty("maglibrary.backend", "http://127.0.0.1:1");
        Host host = new Host();
        new GuestLoginTask(host, new Bundle());
        Async.await(() -> host.user != null || host.failed);

        assertNull(host.user);
        // An empty user id in the database shows that nothing was saved on failure.
        assertEquals("", new DatabaseHelper(host).getUserDetails().getUserID());
    }
}
