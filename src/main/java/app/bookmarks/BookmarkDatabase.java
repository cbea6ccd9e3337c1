package app.bookmarks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import free.xnxx.hot.video.downloader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bookmark database: one table per folder, rows (type, icon, title, link) whose row id is their
 * position from 1. The root table is named by acc12_bookmarks_root_folder; the contents of the
 * folder at row i of table T live in table T_i. Folders come before links in each table.
 */
public final class BookmarkDatabase extends SQLiteOpenHelper {

    /** Told when a row of the table holding the listener's item gets a new id (0: deleted). */
    public interface Listener {
        void onRowIdChanged(int oldId, int newId);
    }

    /**
     * Holds a moved folder's contents while its row is taken out and put back. It is dropped
     * before each use, so a leftover table cannot clash with the rename.
     */
    private static final String PARKED = "parked";
    /**
     * The row id is SQLite's implicit rowid, also called oid, so it is not declared among the
     * columns.
     */
    private static final String COLUMNS = " (type TEXT, icon BLOB, title TEXT, link TEXT)";
    private final List<Listener> listeners = new ArrayList<>();
    private String currentFolder;

    public BookmarkDatabase(Context context) {
        // onCreate makes no tables. Every folder table is made on demand by setCurrentFolder.
        super(context, "bookmarks.db", null, 1);
        setCurrentFolder(context.getString(R.string.acc12_bookmarks_root_folder));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDatabase() {
        return getWritableDatabase();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public String getCurrentFolder() {
        return currentFolder;
    }

    public String getTableName() {
        return currentFolder;
    }

    public void setCurrentFolder(String folder) {
        currentFolder = folder;
        // Opening a folder creates its table if missing, so a folder never opened reads as zero
        // rows instead of failing.
        getDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + folder + COLUMNS);
    }

    /** Every row of the current folder, by position. */
    public Cursor getItems() {
        return getDatabase().query(currentFolder, null, null, null, null, null, "oid");
    }

    /** The folders of the current folder, by position. */
    public Cursor queryAll() {
        return getDatabase().query(currentFolder, null, "type = ?", new String[]{"folder"}, null, null, "oid");
    }

    public Cursor getFolders() {
        return queryAll();
    }

    public void saveBookmark(byte[] icon, String title, String link) {
        // Appends at the row count plus one: with 3 rows the link goes to position 4. This holds
        // only while positions run 1..n with no gaps.
        insertBookmark((int) DatabaseUtils.queryNumEntries(getDatabase(), currentFolder) + 1,
                "link", icon == null ? new byte[0] : icon, title, link);
    }

    public void createFolder(String title) {
        Cursor folders = queryAll();
        // Folders come first, so a new folder goes right after the last folder: with 2 folders it
        // lands at 3, and the links from there on move down one.
        insertBookmark(folders.getCount() + 1, "folder", new byte[0], title, null);
        folders.close();
    }

    /** Puts a row at position i of the current folder; the rows from i on move down one. */
    public void insertBookmark(int i, String type, byte[] icon, String title, String link) {
        // The rows from i on move out of the way first. Otherwise oid i would still be taken and
        // insertOrThrow would throw.
        shift(currentFolder, i, 1);
        ContentValues values = new ContentValues();
        values.put("oid", i);
        values.put("type", type);
        values.put("icon", icon);
        values.put("title", title);
        values.put("link", link);
        getDatabase().insertOrThrow(currentFolder, null, values);
    }

    /** Deletes row i of the current folder (a folder with all its contents); later rows move up. */
    public void deleteItem(int i) {
        // The folder's tables go before its row. removeRow then renames the later folders' tables
        // down into the freed names, which must no longer exist.
        dropTables(currentFolder + "_" + i);
        removeRow(currentFolder, i);
    }

    /** Moves row `from` of `table` to position `to` of the current folder, with its contents. */
    public void updateItem(String table, int from, int to) {
        Cursor c = getDatabase().query(table, null, "oid = ?", new String[]{String.valueOf(from)}, null, null, null);
        if (!c.moveToNext()) {
            c.close();
            return;
        }
        String type = c.getString(c.getColumnIndex("type"));
        byte[] icon = c.getBlob(c.getColumnIndex("icon"));
        String title = c.getString(c.getColumnIndex("title"));
        String link = c.getString(c.getColumnIndex("link"));
        c.close();
        // Parks the moved folder's tables so that sibling folders renamed by the removal and
        // insert cannot collide with them. A link has no such table, and the rename renames
        // nothing.
        dropTables(PARKED);
        renameTable(table + "_" + from, PARKED);
        removeRow(table, from);
        // In the same table, removing `from` moves later rows up one, so a later target drops by
        // one: moving row 2 to 5 inserts at 4.
        if (table.equals(currentFolder) && to > from) {
            to--;
        }
        insertBookmark(to, type, icon, title, link);
        // The parked tables take their final name last, after all shifting, so no sibling rename
        // lands on them.
        renameTable(PARKED, currentFolder + "_" + to);
    }

    /** Renames table `from` and the tables of its subfolders; the current folder and a held item follow. */
    public void renameTable(String from, String to) {
        for (String name : tablesOf(from)) {
            // Keeps the sub-path: renaming T_3 to U turns T_3_1 into U_1.
            getDatabase().execSQL("ALTER TABLE " + name + " RENAME TO " + to + name.substring(from.length()));
        }
        // currentFolder follows when it or an ancestor is renamed, so it still names the same
        // folder.
        if (currentFolder.equals(from) || currentFolder.startsWith(from + "_")) {
            currentFolder = to + currentFolder.substring(from.length());
        }
        for (Listener listener : listeners) {
            // A BookmarkStore's held item follows the rename too, so its table name stays valid.
            BookmarkStore.Bookmark held = listener instanceof BookmarkStore ? ((BookmarkStore) listener).current : null;
            if (held != null && held.table != null && (held.table.equals(from) || held.table.startsWith(from + "_"))) {
                held.table = to + held.table.substring(from.length());
            }
        }
    }

    /** Copies table `from` and the tables of its subfolders to `to`; the originals stay. */
    public void copyTable(String from, String to) {
        for (String name : tablesOf(from)) {
            String copy = to + name.substring(from.length());
            // There is no IF NOT EXISTS, so this throws if a table of that name already exists.
            getDatabase().execSQL("CREATE TABLE " + copy + COLUMNS);
            // oid is copied explicitly so positions, and with them the subfolder table names,
            // match the originals.
            getDatabase().execSQL("INSERT INTO " + copy + " (oid, type, icon, title, link)"
                    + " SELECT oid, type, icon, title, link FROM " + name);
        }
    }

    private void dropTables(String table) {
        for (String name : tablesOf(table)) {
            getDatabase().execSQL("DROP TABLE " + name);
        }
    }

    private List<String> tablesOf(String table) {
        List<String> names = new ArrayList<>();
        // Uses substr rather than LIKE, where '_' would match any character. With T_1, the table
        // T_1_2 matches but T_10 does not, because the prefix includes the trailing '_'.
        Cursor c = getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND (name = ? OR substr(name, 1, ?) = ?)",
                new String[]{table, String.valueOf(table.length() + 1), table + "_"});
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        return names;
    }

    private void removeRow(String table, int i) {
        getDatabase().delete(table, "oid = ?", new String[]{String.valueOf(i)});
        // Listeners hear of the deletion (new id 0) before the later rows move up.
        notifyListeners(table, i, 0);
        shift(table, i + 1, -1);
    }

    /** Moves the rows of `table` from position `from` on by `delta`, renaming folder tables. */
    private void shift(String table, int from, int delta) {
        Cursor c = getDatabase().query(table, new String[]{"oid", "type"}, "oid >= ?",
                new String[]{String.valueOf(from)}, null, null, delta > 0 ? "oid DESC" : "oid");
        while (c.moveToNext()) {
            int oid = c.getInt(0);
            getDatabase().execSQL("UPDATE " + table + " SET oid = ? WHERE oid = ?", new Object[]{oid + delta, oid});
            if ("folder".equals(c.getString(1))) {
                // The folder's contents follow its row: T_4 becomes T_5.
                renameTable(table + "_" + oid, table + "_" + (oid + delta));
            }
            notifyListeners(table, oid, oid + delta);
        }
        c.close();
    }

    private void notifyListeners(String table, int oldId, int newId) {
        for (Listener listener : listeners) {
            BookmarkStore.Bookmark held = listener instanceof BookmarkStore ? ((BookmarkStore) listener).current : null;
            // A row id means something only within its table. Only listeners holding an item of
            // this table, or nothing, are told.
            if (held == null || table.equals(held.table)) {
                listener.onRowIdChanged(oldId, newId);
            }
        }
    }
}
