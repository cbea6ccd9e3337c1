/*
 * Checks the ordering of BookmarkDatabase rows and what happens to rows and folder tables on move,
 * copy and delete, and how a BookmarkStore sharing that database keeps track of the row it holds.
 * In these tests loadSynced holds a row that appendItem then moves, removing the source, while
 * loadUnsynced holds one that is copied and left in place. Row ids are 1-based positions in a
 * folder's table, and a folder's contents live in the table named after its position. titles
 * changes the current folder, so tests set it again before further writes.
 */
package app.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarkDatabaseTest {
    private final BookmarkDatabase db = new BookmarkDatabase(RuntimeEnvironment.getApplication());
    private final BookmarkStore store = new BookmarkStore(db);

    /**
     * This switches the database's current folder as a side effect, and callers that keep writing
     * reset it afterwards.
     */
    private List<String> titles(String folder) {
        db.setCurrentFolder(folder);
        List<String> titles = new ArrayList<>();
        Cursor c = db.getItems();
        while (c.moveToNext()) {
            titles.add(c.getString(c.getColumnIndex("title")));
        }
        c.close();
        return titles;
    }

    @Test
    public void foldersGoBeforeLinksAndLinksAppend() {
        db.saveBookmark(null, "a", "http://a");
        db.createFolder("F");
        db.saveBookmark(null, "b", "http://b");
        db.createFolder("G");
        // Items were added in the order a, F, b, G, so the result shows folders first in creation
        // order, then links in save order.
        assertEquals("[F, G, a, b]", titles("Bookmarks").toString());
    }

    @Test
    public void moveTakesRowAndFolderContentsIntoAnotherFolder() {
        db.createFolder("F");
        db.createFolder("G");
        db.setCurrentFolder("Bookmarks_2");
        db.saveBookmark(null, "inG", "http://g");
        db.setCurrentFolder("Bookmarks");
        db.saveBookmark(null, "a", "http://a");

        // Row 2 is G. Moving it into F (Bookmarks_1) carries G's table along, so "inG" shows up in
        // Bookmarks_1_1 and the store is left empty.
        store.loadSynced(2);
        db.setCurrentFolder("Bookmarks_1");
        store.appendItem();
        assertTrue(store.isEmpty());
        assertEquals("[inG]", titles("Bookmarks_1_1").toString());
        assertEquals("[F, a]", titles("Bookmarks").toString());

        // With G gone, row 2 of the root is now "a". Moving it puts it after G inside F and leaves
        // only F at the root.
        store.loadSynced(2);
        db.setCurrentFolder("Bookmarks_1");
        store.appendItem();
        assertEquals("[G, a]", titles("Bookmarks_1").toString());
        assertEquals("[F]", titles("Bookmarks").toString());
    }

    @Test
    public void copyLeavesTheSourceAndCanBeSavedAgain() {
        db.saveBookmark(null, "a", "http://a");
        // The copy appended at the root and the one saved by saveItem give three "a" rows, with
        // the held row reported as row 2.
        store.loadUnsynced(1);
        store.appendItem();
        store.saveItem(1);
        assertEquals("[a, a, a]", titles("Bookmarks").toString());
        assertEquals(2, store.getCurrent().getRowId());

        // a folder's copy gets copies of its contents and subfolders; deleting it leaves the original's
        db.createFolder("F");
        db.createFolder("G");
        db.setCurrentFolder("Bookmarks_1");
        db.createFolder("S");
        db.saveBookmark(null, "x", "http://x");
        db.saveBookmark(null, "y", "http://y");
        db.setCurrentFolder("Bookmarks_1_1");
        db.saveBookmark(null, "z", "http://z");
        db.setCurrentFolder("Bookmarks");
        // By now the root reads [F, G, a, a, a], so row 1 is F, holding subfolder S (with z) and
        // links x and y. Copying it into G creates an independent subtree under Bookmarks_2_1.
        store.loadUnsynced(1);
        db.setCurrentFolder("Bookmarks_2");
        store.appendItem();
        assertEquals("[S, x, y]", titles("Bookmarks_2_1").toString());
        assertEquals("[z]", titles("Bookmarks_2_1_1").toString());
        db.setCurrentFolder("Bookmarks_2");
        // Deleting the copy drops only its own tables; F's Bookmarks_1 tree keeps its rows.
        db.deleteItem(1);
        assertEquals("[S, x, y]", titles("Bookmarks_1").toString());
        assertEquals("[z]", titles("Bookmarks_1_1").toString());
    }

    @Test
    public void deleteShiftsRowsFolderTablesAndHeldRow() {
        db.createFolder("F");
        db.createFolder("G");
        db.saveBookmark(null, "a", "http://a");
        db.setCurrentFolder("Bookmarks_2");
        db.saveBookmark(null, "inG", "http://g");
        db.setCurrentFolder("Bookmarks");
        List<String> changes = new ArrayList<>();
        // The listener gets (oldId, newId) per changed row. Deleting row 1 of [F, G, a] reports
        // 1>0 for the removed row and 2>1, 3>2 for those after it, so G's table moves from
        // Bookmarks_2 to Bookmarks_1 and the held row 3 becomes 2.
        db.addListener((oldId, newId) -> changes.add(oldId + ">" + newId));
        store.loadUnsynced(3);

        db.deleteItem(1);
        assertEquals("[1>0, 2>1, 3>2]", changes.toString());
        assertEquals("[G, a]", titles("Bookmarks").toString());
        assertEquals("[inG]", titles("Bookmarks_1").toString());
        assertEquals(2, store.getCurrent().getRowId());

        db.setCurrentFolder("Bookmarks");
        // Deleting the held row itself (now 2) empties the store.
        db.deleteItem(2);
        assertTrue(store.isEmpty());
    }

    @Test
    public void heldRowFollowsOnlyChangesInItsOwnTable() {
        db.createFolder("F");
        db.saveBookmark(null, "a", "http://a");
        // The store holds row 2 ("a") of the root table. The later delete happens in Bookmarks_1,
        // so the held id and table stay as they were.
        store.loadSynced(2);
        db.setCurrentFolder("Bookmarks_1");
        db.saveBookmark(null, "x", "http://x");
        db.saveBookmark(null, "y", "http://y");
        db.deleteItem(2);
        assertEquals(2, store.getCurrent().getRowId());
        assertEquals("Bookmarks", store.getCurrent().getTable());
    }
}
