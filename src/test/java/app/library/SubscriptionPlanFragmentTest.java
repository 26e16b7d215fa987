/*
 * Robolectric test that follows a signed-in reader from a magazine's issue page into the PDF
 * reader. It presses Subscribe on the layout shown at the end of the preview, then checks the plan
 * list fragment and the payment intent that one of its plans starts. Each step builds the next
 * activity from the intent the previous one started and waits on a visible condition, because the
 * screens load their data asynchronously.
 */
package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.IssueActivityNew;
import com.evrorex.maglibrary.IssueActivityNewTest;
import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.WebViewActivity;
import com.evrorex.maglibrary.pdf.PDFActivity;
import com.evrorex.maglibrary.pdf.SubscribeViewLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Async;
import testsupport.TestBackend;
import testsupport.Views;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionPlanFragmentTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "2c7d4e19b06a85f3");
    }

    /**
     * Searches a view tree for the end-of-preview subscribe layout; the wait below treats a null
     * result as not yet attached.
     */
    private static SubscribeViewLayout find(View view) {
        return Views.find(view, SubscribeViewLayout.class);
    }

    /** 11.4: at the end of the preview the reader's Subscribe lists the magazine's plans with their prices; a plan goes to the payment page. */
    @Test
    public void plansOfferedFromTheReader() throws Exception {
        // Signs in with a library card and opens magazine "101" through IssueActivityNewTest's
        // helpers, so the issue page starts from the same state as those tests.
        IssueActivityNewTest.signInWithCard();
        IssueActivityNew issuePage = IssueActivityNewTest.openLibraryTile("101", "");
        issuePage.findViewById(R.id.top_issue_read_Layout_read).performClick();
        // The Read click only queues an intent; the reader is built from it by hand, as Android
        // would launch it.
        PDFActivity reader = Robolectric.buildActivity(PDFActivity.class, shadowOf(issuePage).getNextStartedActivity()).setup().get();
        Async.await(() -> find(reader.getWindow().getDecorView()) != null);
        SubscribeViewLayout end = find(reader.getWindow().getDecorView());
        // Only direct children of the layout are checked, and every Button labelled exactly
        // "Subscribe" is clicked.
        for (int i = 0; i < end.getChildCount(); i++) {
            if (end.getChildAt(i) instanceof Button && ((Button) end.getChildAt(i)).getText().toString().equals("Subscribe")) {
                end.getChildAt(i).performClick();
            }
        }

        // One-slot holder so the lambda can both look up the fragment and keep it.
        SubscriptionPlanFragment[] plans = new SubscriptionPlanFragment[1];
        // Ready means the fragment tagged "subscription_prices" exists, has a view, and its
        // progress bar is GONE, that is, loading has ended.
        Async.await(() -> (plans[0] = (SubscriptionPlanFragment) reader.getSupportFragmentManager().findFragmentByTag("subscription_prices")) != null
                && plans[0].getView() != null
                && plans[0].getView().findViewById(R.id.subscribe_price_list_progress).getVisibility() == View.GONE);
        RecyclerView list = plans[0].getView().findViewById(R.id.subscribe_price_list);
        // Four plans come back for this magazine, and the failure layout stays hidden.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.GONE, plans[0].getView().findViewById(R.id.subscribe_failure_layout).getVisibility());
        View year = list.getChildAt(0);
        // The first row shows "$ 19.99"; the same amount reaches the payment intent as "USD
        // 19.99", so the shown format and the passed format differ.
        assertEquals("$ 19.99", ((TextView) year.findViewById(R.id.subscribe_item_price_button)).getText().toString());

        year.findViewById(R.id.subscribe_item_price_button).performClick();
        // After a plan is chosen, no plan dialog is left showing, whether or not one was shown.
        assertFalse(plans[0].getDialog() != null && plans[0].getDialog().isShowing());
        // peek leaves the intent queued, so getNextStartedActivity can take it on the next line.
        Async.await(() -> shadowOf(reader).peekNextStartedActivity() != null);
        Intent payment = shadowOf(reader).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("101", payment.getStringExtra("magId"));
        assertEquals("USD 19.99", payment.getStringExtra("editionPrice"));
    }
}
