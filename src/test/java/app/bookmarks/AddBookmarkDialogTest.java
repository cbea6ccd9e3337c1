/*
 * Exercises AddBookmarkDialog by seeding one root folder, opening the dialog for a preview page
 * and then driving its folder list: entering folders, creating subfolders through text prompts,
 * climbing back with "...", renaming the page and saving it. tapFolder lays out the RecyclerView
 * before clicking a row, and answer fills in and confirms whichever prompt is showing. The
 * asserted table names show each child folder table as its parent's name plus "_n", with "..." at
 * row 0 everywhere except the root. The saved row is read back through a fresh BookmarkDatabase
 * with raw SQL.
 */
package app.bookmarks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import free.xnxx.hot.video.downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddBookmarkDialogTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private AddBookmarkDialog dialog;

    /**
     * The list is measured and laid out at 500x800 by hand so that view holders exist for the rows
     * asked for. Without this, findViewHolderForAdapterPosition can return null, and the click
     * would throw.
     */
    private void tapFolder(int position) {
        RecyclerView list = dialog.foldersList;
        list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 500, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    // types text into the latest AlertDialog's edit box and presses OK
    private static void answer(String text) {
        // This relies on the name prompt being the most recent dialog shown. The idle afterwards
        // lets work posted by the OK click run before the test asserts.
        Dialog latest = ShadowDialog.getLatestDialog();
        editText(latest.getWindow().getDecorView()).setText(text);
        ((AlertDialog) latest).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth-first in child order and returns the first EditText it meets, or null when
     * the tree has none; answer would then fail on setText.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void foldersAreEnteredCreatedLeftAndSavedInto() {
        // "Music" is created before the dialog opens, so it is the root's first folder and its
        // table is Bookmarks_1.
        new BookmarkDatabase(activity).createFolder("Music");
        BookmarkPreview page = new BookmarkPreview();
        page.name = "Page";
        page.url = "http://page";
        dialog = new AddBookmarkDialog(activity, page);
        dialog.show();
        assertEquals("Bookmarks", dialog.destFolderView.getText().toString());
        assertEquals("[Music]", dialog.folderNames.toString());

        // Entering the empty Music folder leaves only the "..." row, so a new folder created here
        // lands at position 1.
        tapFolder(0);
        assertEquals("Music", dialog.destFolderView.getText().toString());
        assertEquals("Bookmarks_1", dialog.bookmarkStore.getCurrentFolder());
        assertEquals("[...]", dialog.folderNames.toString());

        dialog.newFolderButton.performClick();
        answer("Jazz");
        assertEquals("[..., Jazz]", dialog.folderNames.toString());
        tapFolder(1);
        assertEquals("Bookmarks_1_1", dialog.bookmarkStore.getCurrentFolder());
        dialog.newFolderButton.performClick();
        answer("Live");
        tapFolder(1);
        assertEquals("Bookmarks_1_1_1", dialog.bookmarkStore.getCurrentFolder());

        // "..." goes up one level at a time, each with its folder's name
        tapFolder(0);
        assertEquals("Jazz", dialog.destFolderView.getText().toString());
        assertEquals("Bookmarks_1_1", dialog.bookmarkStore.getCurrentFolder());
        tapFolder(0);
        assertEquals("Music", dialog.destFolderView.getText().toString());
        assertEquals("[..., Jazz]", dialog.folderNames.toString());
        tapFolder(0);
        assertEquals("Bookmarks", dialog.destFolderView.getText().toString());
        assertEquals("[Music]", dialog.folderNames.toString());

        // At the root, row 0 is Music again, so the page is saved into Bookmarks_1.
        tapFolder(0);
        dialog.renameButton.performClick();
        answer("Renamed");
        assertEquals("Renamed", dialog.titleView.getText().toString());
        dialog.saveButton.performClick();
        BookmarkDatabase store = new BookmarkDatabase(activity);
        // The check goes through a new database object and raw SQL to confirm the renamed title
        // and the URL reached the table as a row of type 'link'.
        store.setCurrentFolder("Bookmarks_1");
        android.database.Cursor links = store.getDatabase().rawQuery(
                "SELECT title, link FROM Bookmarks_1 WHERE type = 'link'", null);
        links.moveToNext();
        assertEquals("Renamed http://page", links.getString(0) + " " + links.getString(1));
        links.close();
    }
}
