/*
 * Robolectric tests that take a user through the library screens the way a user would: the card
 * screen signs the user in and links a library card, and the home activity then shows either a
 * numbered list of libraries or, after a guest adds one card, that library's detail screen. setUp
 * starts the test backend and fixes ANDROID_ID before each test. Each test moves between screens
 * by taking the intent the previous activity started and building the next activity from it.
 * Screens load asynchronously, so every step waits with Async.await on a visible condition before
 * it asserts.
 */
package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.magazine.tasks.GuestLoginTask;

import com.evrorex.maglibrary.HomeActivity;
import com.evrorex.maglibrary.LibraryMagazineActivity;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.loginauth.LoginAuthActivity;
import com.evrorex.maglibrary.models.UserDetails;
import com.evrorex.maglibrary.pdf.WebPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Async;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class LibraryListFragmentTest {

    private Application app;
    /**
     * Set by openHome and read by the tests to pick up intents the home screen starts; each
     * openHome call replaces it with a freshly built activity.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // Gives the settings provider a fixed ANDROID_ID before any screen is built, so every run
        // presents the same device value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07be815");
    }

    /** Adds a library card on the library-card screen (signs in first when nobody is); returns the screen it opens. */
    private Intent addCard(Intent cardScreen, String libraryId, String card) throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // verifyEmailOtp is called directly with the library id and card number.
        LoginAuthActivity login = Robolectric.buildActivity(LoginAuthActivity.class, cardScreen).setup().get();
        login.verifyEmailOtp(libraryId, card);
        // One-slot array because the lambda can only capture effectively final locals; the wait
        // condition both fetches and keeps the started intent, which getNextStartedActivity
        // removes from the shadow's queue.
        Intent[] next = new Intent[1];
        Async.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }

    private Fragment openHome(Intent intent) throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // The main fragment is added after setup returns, so the lookup is repeated until the
        // container holds one.
        Async.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.activity_main_new_layout) != null);
        return home.getSupportFragmentManager().findFragmentById(R.id.activity_main_new_layout);
    }

    /** Jobs 4.1, 4.2: a user of two libraries sees them numbered; a row opens that library's magazines. */
    @Test
    public void twoLibrariesAreListedAndOpen() throws Exception {
        // First card: its returned intent is dropped, and only the second call's intent, with both
        // libraries linked, opens home.
        addCard(LoginAuthActivity.libraryCardIntent(app), "4120", "777");
        Intent homeIntent = addCard(LoginAuthActivity.libraryCardIntent(app), "3055", "55556666");
        Fragment list = openHome(homeIntent);
        assertTrue(list instanceof LibraryListFragment);

        RecyclerView rows = list.getView().findViewById(R.id.library_list_recycle);
        // Rows are bound after the list loads; waiting for two children makes sure both getChildAt
        // calls below find a row.
        Async.await(() -> rows.getChildCount() == 2);
        TextView second = rows.getChildAt(1).findViewById(R.id.library_list_view_item_name);
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.library_list_view_item_name)).getText().toString().startsWith("1. "));
        assertTrue(second.getText().toString().startsWith("2. "));
        second.performClick();

        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(LibraryMagazineActivity.class.getName(), open.getComponent().getClassName());
        // Drops the three-character number prefix, so "2. Name" becomes "Name", which must equal
        // the libraryName extra.
        String name = second.getText().toString().substring(3);
        assertEquals(name, open.getStringExtra("libraryName"));
        LibraryMagazineActivity magazines = Robolectric.buildActivity(LibraryMagazineActivity.class, open).setup().get();
        // Passes once the magazine screen has attached a fragment whose view exists.
        Async.await(() -> magazines.getSupportFragmentManager().getFragments().size() > 0
                && magazines.getSupportFragmentManager().getFragments().get(0).getView() != null);
    }

    /** Job 4.3: a user without a library is told so; "add library" leads to the card screen, and the card brings the library home. */
    @Test
    public void userWithoutLibraryAddsOne() throws Exception {
        GuestHost guest = new GuestHost();
        // Constructing the task is the only call made to start the guest sign-in; GuestHost sets
        // signedIn when it succeeds.
        new GuestLoginTask(guest, new Bundle());
        Async.await(() -> guest.signedIn);
        // A plain home intent with no card extras, so the guest's state without a library is what
        // loads.
        Fragment list = openHome(new Intent(app, HomeActivity.class));
        assertTrue(list instanceof LibraryListFragment);
        // The failure layout is what a user without a library sees here.
        assertTrue(list.getView().findViewById(R.id.library_list_failure_layout).isShown());

        list.getView().findViewById(R.id.library_list_failure_button).performClick();
        // The join action opens WebPageActivity with a url extra for the join page that carries
        // uid in its query.
        Intent join = shadowOf(home).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), join.getComponent().getClassName());
        assertTrue(join.getStringExtra("url").startsWith("https://library.bookhub.example/join?uid="));

        list.getView().findViewById(R.id.btn_add_library).performClick();
        // The add-library dialog is shown as a child fragment of the list, so the wait is on the
        // child fragment manager.
        Async.await(() -> list.getChildFragmentManager().getFragments().size() > 0);
        AddLibraryDialog dialog = (AddLibraryDialog) list.getChildFragmentManager().getFragments().get(0);
        dialog.getView().findViewById(R.id.layout_library_card_login).performClick();
        // Picking the library-card option starts the card screen; its intent is handed to addCard
        // in place of libraryCardIntent.
        Intent cardScreen = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginAuthActivity.class.getName(), cardScreen.getComponent().getClassName());

        Fragment library = openHome(addCard(cardScreen, "2074", "1000200030004000"));
        // With the single library this card brings, home shows the detail fragment rather than the
        // list.
        assertTrue(library instanceof LibraryDetailFragment2);
    }

    /**
     * Wraps the application so one object serves as both the Context and the listener the task
     * needs. Only success is recorded, so a failed sign-in leaves signedIn false and the test's
     * wait never sees success.
     */
    static class GuestHost extends ContextWrapper implements GuestLoginTask.LoginListener {
        boolean signedIn;

        GuestHost() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onLoginSuccess(UserDetails user, Bundle b) {
            signedIn = true;
        }

        @Override
        public void onLoginFailed() {
        }
    }
}
