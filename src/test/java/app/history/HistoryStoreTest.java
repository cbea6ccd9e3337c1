/*
 * Checks HistoryStore against the application context: listing newest first, search, deleting by
 * URL and clearing. The static add helper is shared with HistoryFragmentTest.
 */
package app.history;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryStoreTest {
    private final HistoryStore store = new HistoryStore(RuntimeEnvironment.getApplication());

    static void add(HistoryStore store, String title, String url) {
        PageItem page = new PageItem();
        page.title = title;
        page.url = url;
        store.add(page);
    }

    private static String titles(List<PageItem> pages) {
        List<String> titles = new ArrayList<>();
        for (PageItem page : pages) {
            titles.add(page.title);
        }
        return titles.toString();
    }

    @Test
    public void pagesAreFoundByTitleOrUrlDeletedOneEntryAtATimeAndCleared() {
        add(store, "One", "http://a.test/");
        add(store, "Two", "http://b.test/");
        add(store, "Three", "http://b.test/more");
        add(store, "Two again", "http://b.test/");
        // Pages come back newest first.
        assertEquals("[Two again, Three, Two, One]", titles(store.getAllPages()));
        // Search matches a substring of the title or the URL: "ne" matches only "One", "b.test"
        // matches the three b.test URLs, and an empty query matches all.
        assertEquals("[One]", titles(store.findPages("ne")));
        assertEquals("[Two again, Three, Two]", titles(store.findPages("b.test")));
        assertEquals("[Two again, Three, Two, One]", titles(store.findPages("")));

        // Two entries share this URL, yet only the newest ("Two again") goes. A fresh store
        // confirms the removal was persisted.
        store.deletePage("http://b.test/");
        assertEquals("[Three, Two, One]", titles(new HistoryStore(RuntimeEnvironment.getApplication()).getAllPages()));
        store.clearHistory();
        assertEquals("[]", titles(store.getAllPages()));
    }
}
