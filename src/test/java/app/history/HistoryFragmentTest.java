/*
 * Seeds four history visits, opens the history screen and checks that the search box filters the
 * list and that a row's delete button removes one entry from both the adapter and HistoryStore.
 * The search runs when the search icon is clicked, and the test gives focus to the text field by
 * hand first. Clearing the text and searching again brings back the remaining entries.
 */
package app.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.ads.AdManager;

import com.MainActivity;

import core.AppContext;

import free.xnxx.hot.video.downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    @Test
    public void searchFiltersAndDeleteRemovesFromListAndStore() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HistoryStore store = new HistoryStore(activity);
        HistoryStoreTest.add(store, "One", "http://one.test/");
        HistoryStoreTest.add(store, "Two", "http://two.test/");
        HistoryStoreTest.add(store, "Three", "http://three.test/");
        // A second visit to the same page is its own entry, so the unfiltered list has four rows.
        HistoryStoreTest.add(store, "Two", "http://two.test/");
        AppContext.getInstance().setAdManager(new AdManager());
        activity.setupHome();
        activity.showHistory();
        shadowOf(Looper.getMainLooper()).idle();
        HistoryFragment screen = (HistoryFragment) activity.getSupportFragmentManager().findFragmentByTag("History");
        assertEquals(4, screen.recyclerView.getAdapter().getItemCount());

        screen.searchText.setText("two");
        shadowOf(activity).setCurrentFocus(screen.searchText);
        screen.rootView.findViewById(R.id.acc12_historySearchIcon).performClick();
        // The lower-case query matches both "Two" entries.
        assertEquals("Two", screen.pages.get(0).title);
        assertEquals(2, screen.recyclerView.getAdapter().getItemCount());

        screen.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.recyclerView.layout(0, 0, 500, 800);
        View delete = screen.recyclerView.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.acc12_visitedPageDelete);
        delete.performClick();
        delete.performClick(); // again while the row animates out
        // Even with the repeated click, only one row leaves the adapter. A new HistoryStore
        // reading from storage shows one of the four entries deleted.
        assertEquals(1, screen.recyclerView.getAdapter().getItemCount());
        assertEquals(3, new HistoryStore(activity).getAllPages().size());

        screen.searchText.setText("");
        screen.rootView.findViewById(R.id.acc12_historySearchIcon).performClick();
        assertEquals(3, screen.recyclerView.getAdapter().getItemCount());
    }
}
