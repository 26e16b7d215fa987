/*
 * Tests ResourceListTask against the test backend. The listener's lists collect every success body
 * and every error message, so each test waits until one list is non-empty and then checks the
 * other. A good request returns a JSON body whose resources belong to the requested library; an
 * unreachable server yields the "Request failed" error.
 */
package app.magazine.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testsupport.Async;
import testsupport.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ResourceListTaskTest {

    private final List<String> results = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    /**
     * Appends rather than overwrites, so a second callback would show up as an extra entry.
     */
    private final ResourceListTask.ResourceListener listener = new ResourceListTask.ResourceListener() {
        @Override
        public void onSuccess(String url) {
            results.add(url);
        }

        @Override
        public void onError2(String e) {
            errors.add(e);
        }
    };

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    /** My contents: the library's own resources come back from the backend. */
    @Test
    public void listsTheLibrarysResources() throws Exception {
        // The library id "2074" is the only argument passed to execute.
        new ResourceListTask(listener).execute("2074");
        Async.await(() -> !results.isEmpty() || !errors.isEmpty());

        assertTrue(errors.isEmpty());
        JsonObject body = JsonParser.parseString(results.get(0)).getAsJsonObject();
        assertTrue(body.getAsJsonArray("resources").size() > 0);
        // The first resource's libraryid must match the requested id.
        assertEquals("2074", body.getAsJsonArray("resources").get(0).getAsJsonObject()
                .get("libraryid").getAsString());
    }

    /** A server that cannot be reached ends in the error callback, not in a result. */
    @Test
    public void unreachableServerReportsAnError() throws Exception {
        System.setProperty("maglibrary.backend", "http://127.0.0.1:1");
        new ResourceListTask(listener).execute("2074");
        // Waits for that exact message, not just any error.
        Async.await(() -> errors.contains("Request failed"));

        assertTrue(results.isEmpty());
    }
}
