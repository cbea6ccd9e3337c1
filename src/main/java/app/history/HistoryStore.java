/*
 * Keeps a log of visited pages in one SQLite table, where the implicit row id of each insert
 * stands for its age. Every public method opens the database through the helper, runs one
 * statement or query, and closes the helper before returning, so no connection stays open between
 * calls.
 */
package app.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Visited pages (title, url) in SQLite, newest first. Each call opens the database and closes it again.
 */
public final class HistoryStore extends SQLiteOpenHelper {

    public HistoryStore(Context context) {
        super(context, "history.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; at version 1 with an empty onUpgrade
        // the schema never changes.
        db.execSQL("CREATE TABLE history (title TEXT, url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void add(PageItem page) {
        ContentValues values = new ContentValues();
        values.put("title", page.title);
        values.put("url", page.url);
        getWritableDatabase().insert("history", null, values);
        close();
    }

    public List<PageItem> getAllPages() {
        return query(null, null);
    }

    /** Pages whose title or url holds the text. */
    public List<PageItem> findPages(String text) {
        // The text is wrapped in the pattern and passed as a bound argument, so it can match
        // anywhere in the title or the url.
        String like = "%" + text + "%";
        return query("title LIKE ? OR url LIKE ?", new String[]{like, like});
    }

    /** Deletes one entry of the url, the newest, as the list shows one row per entry. */
    public void deletePage(String url) {
        getWritableDatabase().delete("history",
                "oid = (SELECT MAX(oid) FROM history WHERE url = ?)", new String[]{url});
        close();
    }

    public void clearHistory() {
        getWritableDatabase().delete("history", null, null);
        close();
    }

    private List<PageItem> query(String selection, String[] args) {
        List<PageItem> pages = new ArrayList<>();
        Cursor c = getReadableDatabase().query("history", new String[]{"title", "url"}, selection, args,
                null, null, "oid DESC");
        while (c.moveToNext()) {
            PageItem page = new PageItem();
            page.title = c.getString(0);
            page.url = c.getString(1);
            pages.add(page);
        }
        c.close();
        close();
        return pages;
    }
}
