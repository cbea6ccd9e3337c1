/*
 * Drives the bookmarks screen of MainActivity through its list. A tap on a row enters a folder or
 * opens a link, and a long press opens a list dialog whose entries are picked by index. Rows are
 * seeded through BookmarkDatabase before the screen is shown. shown lays the list out and reads
 * the titles of laid-out children, and row performs one tap or menu pick, then idles the main
 * looper so the result is applied before the next check.
 */
package app.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdManager;

import com.MainActivity;

import core.AppContext;

import free.xnxx.hot.video.downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarksFragmentTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private RecyclerView list;

    /**
     * Only laid-out children are read, so only rows that fit in the 1000-pixel height are counted;
     * the short lists here all fit.
     */
    private List<String> shown() {
        list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 500, 1000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.acc12_bookmarkTitle)).getText().toString());
        }
        return titles;
    }

    /**
     * A negative action means a plain tap. Otherwise it is the index of the entry chosen in the
     * long-press dialog, which is taken as the latest dialog shown.
     */
    private void row(int position, int action) {
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        if (action < 0) {
            item.performClick();
        } else {
            item.performLongClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, action, action);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsOpensFoldersMovesDeletesAndOpensLinks() {
        BookmarkDatabase db = new BookmarkDatabase(activity);
        db.createFolder("F");
        db.saveBookmark(null, "a", "http://a.test/");
        db.saveBookmark(null, "b", "http://b.test/");
        AppContext.getInstance().setAdManager(new AdManager());
        activity.setupHome();
        activity.showBookmarks();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getSupportFragmentManager().findFragmentByTag("Bookmarks").getView();
        list = screen.findViewById(R.id.acc12_bookmarksList);
        assertEquals("[F, a, b]", shown().toString());

        // Action 1 on "a" holds it, and after entering F the paste button moves it there, so the
        // root then shows [F, b].
        row(1, 1);
        row(0, -1);
        assertEquals("F", ((TextView) screen.findViewById(R.id.acc12_bookmarksFolder)).getText().toString());
        screen.findViewById(R.id.acc12_bookmarksPaste).performClick();
        assertEquals("[a]", shown().toString());
        screen.findViewById(R.id.acc12_bookmarksUp).performClick();
        assertEquals("[F, b]", shown().toString());

        // Action 2 removes "b" from the root list.
        row(1, 2);
        assertEquals("[F]", shown().toString());

        // This enters F and then taps its only row, the link "a". Opening a link takes the
        // Bookmarks fragment away.
        row(0, -1);
        shown();
        row(0, -1);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Bookmarks"));
    }
}
