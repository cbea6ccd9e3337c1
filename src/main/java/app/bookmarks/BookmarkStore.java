/*
 * Keeps one bookmark row as the current item and writes it back at a chosen position. loadItem
 * reads a row from the database's active table into a new Bookmark. loadSynced and loadUnsynced
 * then decide whether a later save moves that row or inserts a copy. saveItem and appendItem write
 * the current item. The store listens to the database for row-id changes, so the current item
 * keeps pointing at its row or is dropped once that row's id becomes non-positive.
 */
package app.bookmarks;

import kotlin.jvm.internal.Intrinsics;

import android.database.Cursor;
import android.database.DatabaseUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BookmarkStore implements BookmarkDatabase.Listener {
    @NotNull
    public final BookmarkDatabase database;
    @Nullable
    public Bookmark current;

    public BookmarkStore(@NotNull BookmarkDatabase database) {
        Intrinsics.checkNotNullParameter(database, "database");
        this.database = database;
        // Registering here means the store receives onRowIdChanged from the moment it is
        // constructed.
        database.addListener(this);
    }

    public final boolean isEmpty() {
        return this.current == null;
    }

    /**
     * Non-static inner class, so each Bookmark belongs to a store; table and rowId record where
     * the row was read from, so a synced save can update it in place.
     */
    public final class Bookmark {
        public int rowId;
        @Nullable
        public String type;
        @NotNull
        public byte[] icon;
        @Nullable
        public String title;
        @Nullable
        public String link;
        public boolean synced;
        @Nullable
        public String table;

        public Bookmark() {
            // Starts as an empty array so the icon is never null before setIcon runs.
            this.icon = new byte[0];
        }

        public final int getRowId() {
            return this.rowId;
        }

        public final boolean isSynced() {
            return this.synced;
        }

        public final void setSynced(boolean synced) {
            this.synced = synced;
        }

        @Nullable
        public final String getTable() {
            return this.table;
        }

        public final void setTable(@Nullable String table) {
            this.table = table;
        }

        @NotNull
        public final byte[] getIcon() {
            return this.icon;
        }

        public final void setIcon(@NotNull byte[] icon) {
            Intrinsics.checkNotNullParameter(icon, "icon");
            this.icon = icon;
        }

        public final void setRowId(int rowId) {
            this.rowId = rowId;
        }

        @Nullable
        public final String getTitle() {
            return this.title;
        }

        public final void setTitle(@Nullable String title) {
            this.title = title;
        }

        @Nullable
        public final String getLink() {
            return this.link;
        }

        public final void setLink(@Nullable String link) {
            this.link = link;
        }
    }

    @Nullable
    public final Bookmark getCurrent() {
        return this.current;
    }

    /**
     * Marked unsynced, the next saveItem inserts a new row built from this item instead of moving
     * the original.
     */
    public final void loadUnsynced(int i) {
        loadItem(i);
        this.current.setSynced(false);
    }

    /**
     * Marked synced, the next saveItem moves the original row to the new position and then
     * releases the item.
     */
    public final void loadSynced(int i) {
        loadItem(i);
        this.current.setSynced(true);
    }

    /**
     * Saves at one past the current row count, so an active table holding 4 rows gives position 5.
     */
    public final boolean appendItem() {
        Bookmark bookmark = this.current;
        // Throws if nothing has been loaded, unlike saveItem, which returns false in that case.
        Intrinsics.checkNotNull(bookmark);
        // Links count rows in the active table with queryNumEntries; every other type counts the
        // rows returned by queryAll.
        if (Intrinsics.areEqual(bookmark.type, "link")) {
            return saveItem((int) DatabaseUtils.queryNumEntries(this.database.getDatabase(),
                    this.database.getTableName()) + 1);
        }
        Cursor cursor = this.database.queryAll();
        boolean saveItem = saveItem(cursor.getCount() + 1);
        cursor.close();
        return saveItem;
    }

    // Inserts the current item at position i; a synced item is moved there instead and then released.
    public final boolean saveItem(int i) {
        Bookmark bookmark = this.current;
        if (bookmark == null) {
            return false;
        }
        // The unsynced branch leaves current set, so the same item can be inserted again at
        // another position.
        if (!bookmark.isSynced()) {
            String type = bookmark.type;
            Intrinsics.checkNotNull(type);
            String title = bookmark.getTitle();
            Intrinsics.checkNotNull(title);
            this.database.insertBookmark(i, type, bookmark.getIcon(), title,
                    bookmark.getLink());
            if (Intrinsics.areEqual(bookmark.type, "folder")) {
                // String.valueOf turns a null table into "null", so the copy source name always
                // has a prefix.
                String tablePrefix = String.valueOf(bookmark.getTable());
                // A folder's contents table is named "<table>_<rowId>"; copy it to the new position
                this.database.copyTable(tablePrefix + "_" + bookmark.getRowId(),
                        this.database.getTableName() + "_" + i);
            }
            return true;
        }
        String table = bookmark.getTable();
        Intrinsics.checkNotNull(table);
        // Moves the row within the table it was loaded from and clears current, so a repeated
        // saveItem returns false.
        this.database.updateItem(table, bookmark.getRowId(), i);
        this.current = null;
        return true;
    }

    public final void loadItem(int i) {
        // Selects the row whose oid equals i in the active table; for example, i = 3 gives the
        // selection "oid = 3".
        Cursor cursor = this.database.getDatabase()
                .query(this.database.getTableName(), null,
                Intrinsics.stringPlus("oid = ", Integer.valueOf(i)), null, null, null, null);
        cursor.moveToNext();
        Bookmark bookmark = new Bookmark();
        this.current = bookmark;
        // Table and row id are stored so that a synced save and onRowIdChanged can find this row
        // later.
        bookmark.setTable(this.database.getTableName());
        bookmark.setRowId(i);
        bookmark.type = cursor.getString(cursor.getColumnIndex("type"));
        byte[] blob = cursor.getBlob(cursor.getColumnIndex("icon"));
        // Throws if the icon column holds null, so every loaded bookmark carries a non-null icon.
        Intrinsics.checkNotNullExpressionValue(blob, "c.getBlob(c.getColumnIndex(\"icon\"))");
        bookmark.setIcon(blob);
        bookmark.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        bookmark.setLink(cursor.getString(cursor.getColumnIndex("link")));
        cursor.close();
    }

    @Override
    public void onRowIdChanged(int oldId, int newId) {
        Bookmark bookmark = this.current;
        if (bookmark != null) {
            if (bookmark.getRowId() == oldId) {
                if (newId > 0) {
                    bookmark.setRowId(newId);
                    return;
                }
                this.current = null;
            }
        }
    }
}
