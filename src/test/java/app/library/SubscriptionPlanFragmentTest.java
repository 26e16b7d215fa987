package app.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.maglibrary.R;
import com.evrorex.maglibrary.models.ForexPrice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import app.magazine.tasks.MoreIssuesTask;
import testsupport.Async;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionPlanFragmentTest {

    /** Stands for the reader screen that offers the plans: it keeps the magazine's issues and takes the chosen plan. */
    public static class Reader extends AppCompatActivity implements SubscriptionPlanFragment.SubscriptionPlanListener,
            MoreIssuesTask.MoreIssuesListener {
        boolean issuesLoaded;
        String chosenSku;

        @Override
        public void onLoadingFinished() {
            issuesLoaded = true;
        }

        @Override
        public void onPlanSelected(String dollarPrice, String localPrice, String duration, String sku, boolean containsBenefits, int currencyId) {
            chosenSku = sku;
        }
    }

    private Reader reader;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        reader = Robolectric.buildActivity(Reader.class).setup().get();
    }

    private SubscriptionPlanFragment showPlans(String magId) throws Exception {
        // The magazine's issues are stored the way its page stores them on opening.
        MoreIssuesTask issues = new MoreIssuesTask();
        issues.setup(reader, true);
        issues.execute(magId);
        Async.await(() -> reader.issuesLoaded);

        ForexPrice dollars = new ForexPrice();
        dollars.setCurrencySymbol("$");
        dollars.setForexPrice("1");
        SubscriptionPlanFragment plans = SubscriptionPlanFragment.newInstance("The Daily Ledger", magId, "1", dollars);
        plans.show(reader.getSupportFragmentManager(), "subscription_prices");
        Async.await(() -> plans.getView() != null
                && plans.getView().findViewById(R.id.subscribe_price_list_progress).getVisibility() == View.GONE);
        return plans;
    }

    /** 11.4: the magazine's four plans are listed with their prices; the chosen plan goes to the reader. */
    @Test
    public void plansAreListedAndTheChosenOneGoesToTheReader() throws Exception {
        SubscriptionPlanFragment plans = showPlans("101");
        RecyclerView list = plans.getView().findViewById(R.id.subscribe_price_list);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.GONE, plans.getView().findViewById(R.id.subscribe_failure_layout).getVisibility());
        View year = list.getChildAt(0);
        assertEquals("$ 19.99", ((TextView) year.findViewById(R.id.subscribe_item_price_button)).getText().toString());
        assertEquals("$ 11.99", ((TextView) list.getChildAt(1).findViewById(R.id.subscribe_item_price_button)).getText().toString());

        year.findViewById(R.id.subscribe_item_price_button).performClick();
        assertEquals("sub_101_oneyear", reader.chosenSku);
        assertFalse(plans.getDialog() != null && plans.getDialog().isShowing());
    }

    /** 11.4: a magazine the store has no plans for shows the failure view instead of a list. */
    @Test
    public void unknownMagazineHasNoPlans() throws Exception {
        SubscriptionPlanFragment plans = showPlans("999");
        assertEquals(View.VISIBLE, plans.getView().findViewById(R.id.subscribe_failure_layout).getVisibility());
        assertTrue(reader.chosenSku == null);
    }
}
