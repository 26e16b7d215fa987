/*
 * Robolectric tests of the library page that Home shows after a card sign-in. setUp goes through
 * the login screen, starts Home from the intent the login sends, and waits for a
 * LibraryDetailFragment2 with a view. The tests read the page by walking its view tree for shown
 * views with a given id. They tap cards and icons, then pick out the screens Home starts and check
 * their extras. The filter test also drives the filter screen and hands its result back to Home by
 * hand.
 */
package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.evrorex.maglibrary.HomeActivity;
import com.evrorex.maglibrary.IssueActivityNew;
import com.evrorex.maglibrary.MagazineListFilterActivity;
import com.evrorex.maglibrary.NotificationCenterActivity;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.download.PDFContentDownloadService;
import com.evrorex.maglibrary.loginauth.LoginAuthActivity;
import com.evrorex.maglibrary.pdf.PDFActivity;
import com.evrorex.maglibrary.pdf.WebPageActivity;
import com.evrorex.maglibrary.utils.EvrorexApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Async;
import testsupport.TestBackend;

/** The home tab of a user whose only library is Riverside (card 1000200030004000); a tall screen lays out the whole page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class LibraryDetailFragment2Test {

    private Application app;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07be815");
        LoginAuthActivity login = Robolectric.buildActivity(LoginAuthActivity.class,
                LoginAuthActivity.libraryCardIntent(app)).setup().get();
        // Verifies with library 2074 and the card number, which makes the login start the next
        // screen.
        login.verifyEmailOtp("2074", "1000200030004000");
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda store the intent it found. The first started
        // activity is taken as Home and built from it.
        Async.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
        // Waiting for a view, not just the fragment, makes texts and collect usable as soon as a
        // test starts.
        Async.await(() -> library() instanceof LibraryDetailFragment2 && library().getView() != null);
    }

    /** The library page that home shows now. */
    private Fragment library() {
        return home.getSupportFragmentManager().findFragmentById(R.id.activity_main_new_layout);
    }

    /** The texts of the shown views with this id, in screen order. */
    private List<String> texts(int id) {
        List<View> views = new ArrayList<>();
        // Before the view exists the result is an empty list, which keeps the polling comparisons
        // in the tests false rather than throwing.
        if (library().getView() != null) {
            collect(library().getView(), id, views);
        }
        List<String> out = new ArrayList<>();
        for (View v : views) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    private static void collect(View view, int id, List<View> out) {
        // isShown needs the view and each ancestor to be visible and attached, so hidden rows are
        // left out. The recursion is depth-first in child order, and that order is the order the
        // lists report.
        if (view.getId() == id && view.isShown()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    /** The next screen of this type that home started (the contents' link page may open at any time). */
    private Intent nextStarted(Class<?> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        Async.await(() -> {
            // Each poll drains the queue of started activities and drops those of other types,
            // such as the link page, which may start at any time. A matching intent started later
            // is still caught on a later poll, but dropped intents are lost to later calls.
            for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /**
     * Expected names in the order the page shows them; the tests compare with equals, so order
     * matters.
     */
    private static final List<String> RIVERSIDE = Arrays.asList("The Daily Ledger", "Star Gazer", "Wander Far", "Table & Spoon");

    /** Jobs 4.1, 4.4: after start-up the user's one library shows its magazines; a cover opens that magazine. */
    @Test
    public void libraryShowsItsMagazines() throws Exception {
        // Equality checks the names, their order and that no other magazine is shown.
        Async.await(() -> texts(R.id.magazineName).equals(RIVERSIDE));

        List<View> cards = new ArrayList<>();
        collect(library().getView(), R.id.cv, cards);
        // The second card is Star Gazer, so the page it opens must carry magazine 102 and the
        // library it came from.
        cards.get(1).performClick();
        Intent issue = nextStarted(IssueActivityNew.class);
        assertEquals("102", issue.getStringExtra("magazine_id"));
        assertEquals("2074", issue.getStringExtra("libraryId"));
    }

    /** Job 4.5: choosing a category on the filter screen reloads the list with that category only. */
    @Test
    public void categoryFilterNarrowsTheList() throws Exception {
        Async.await(() -> texts(R.id.magazineName).equals(RIVERSIDE));
        library().getView().findViewById(R.id.imgFilter).performClick();
        Intent filterIntent = nextStarted(MagazineListFilterActivity.class);

        MagazineListFilterActivity filter = Robolectric.buildActivity(MagazineListFilterActivity.class, filterIntent).setup().get();
        filter.findViewById(R.id.layout_country).performClick();
        List<View> rows = new ArrayList<>();
        // Rows load asynchronously, so each poll clears the list and collects again until a
        // Science label appears.
        Async.await(() -> {
            rows.clear();
            collect(filter.findViewById(R.id.content_layout), R.id.txtLang, rows);
            return rows.stream().anyMatch(v -> ((TextView) v).getText().toString().equals("Science"));
        });
        View science = rows.stream().filter(v -> ((TextView) v).getText().toString().equals("Science")).findFirst().get();
        ((View) science.getParent()).performClick();
        assertTrue(filter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());

        // The filter's result is handed to Home by hand, because Robolectric does not deliver it.
        shadowOf(home).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        Async.await(() -> texts(R.id.magazineName).equals(Arrays.asList("Star Gazer")));
        ImageView icon = library().getView().findViewById(R.id.imgFilter);
        // After filtering, the icon is set from the filter_new drawable, read back through its
        // resource id.
        assertEquals(R.drawable.filter_new, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** Job 4.6: the library's own contents are listed with their categories; its PDF is sent for download and its link page opens. */
    @Test
    public void myContentsAreListedAndFetched() throws Exception {
        Async.await(() -> texts(R.id.txtTitle).contains("Library Guide"));
        assertTrue(texts(R.id.title).contains("Riverside Public Library"));
        // The category is found at the same index as the title, which relies on titles and
        // categories being collected in the same row order.
        assertEquals("Guides", texts(R.id.txtCategory).get(texts(R.id.txtTitle).indexOf("Library Guide")));

        // The link page starts without any tap, so it is picked out from the started activities
        // rather than triggered.
        Intent link = nextStarted(WebPageActivity.class);
        assertTrue(link.getStringExtra("url").endsWith("/library/2074/hours.html"));
        // The PDF download goes to the application as a started service, which is read from the
        // app's queue, not Home's.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(PDFContentDownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("1", download.getStringExtra("resource_id"));
        assertTrue(download.getStringExtra("url").endsWith("/files/res/1.pdf"));
    }

    /** Job 4.7: once its download has run, a tap on the content opens it in the reader. */
    @Test
    public void downloadedContentOpensInReader() throws Exception {
        // peek leaves the service intent queued, so the next line can still take it and run the
        // service.
        Async.await(() -> shadowOf(app).peekNextStartedService() != null);
        // Robolectric only records started services, so the service is created and sent one start
        // command by hand.
        Robolectric.buildService(PDFContentDownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The downloaded file of resource 1 is stored as 0.pdf under UserContent.
        File pdf = new File(EvrorexApp.basePath + "/UserContent/1/0.pdf");
        Async.await(() -> pdf.length() > 0);

        List<View> titles = new ArrayList<>();
        collect(library().getView(), R.id.txtTitle, titles);
        View card = titles.get(0);
        // The click listener sits on the enclosing card, so the loop climbs from the first title
        // to the nearest CardView.
        while (!(card instanceof CardView)) {
            card = (View) card.getParent();
        }
        card.performClick();
        Intent reader = nextStarted(PDFActivity.class);
        assertTrue(reader.getBooleanExtra("isOnePDF", false));
        assertEquals("1", reader.getStringExtra("resourceId"));
    }

    /** Job 4.8: the bell opens the notification centre. */
    @Test
    public void bellOpensNotificationCentre() throws Exception {
        library().getView().findViewById(R.id.imgNotification).performClick();
        Intent centre = nextStarted(NotificationCenterActivity.class);
        // Building the centre from the intent checks only that it sets up without an exception.
        Robolectric.buildActivity(NotificationCenterActivity.class, centre).setup();
    }
}
