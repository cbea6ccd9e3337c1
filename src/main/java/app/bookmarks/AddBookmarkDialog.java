/*
 * Shows a dialog that saves a page's name, URL and icon as a bookmark, and lets the user walk a
 * folder tree, create folders and rename the bookmark before saving. onCreate builds the views,
 * opens the BookmarkDatabase and fills folderNames through loadFolders, and FolderAdapter draws
 * that list. The chosen folder lives only in the store's current-folder string. That id is the
 * root folder's name followed by "_"-separated, 1-based folder numbers, and every row tap rewrites
 * it before reloading the list. loadFolders needs bookmarkStore, so it runs only after onCreate
 * has set it.
 */
package app.bookmarks;

import kotlin.jvm.internal.Intrinsics;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import free.xnxx.hot.video.downloader.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import common.RenameDialog;
import common.InputUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AddBookmarkDialog extends Dialog implements View.OnClickListener {
    @NotNull
    public final FragmentActivity activity;
    /**
     * Its name is replaced by the rename dialog, so a later save writes the new name.
     */
    @NotNull
    public final BookmarkPreview bookmark;

    @Nullable
    public BookmarkDatabase bookmarkStore;
    /**
     * Closed at the end of each loadFolders, so it is only readable inside that method.
     */
    @Nullable
    public Cursor folderCursor;
    /**
     * Row labels for FolderAdapter, replaced by a new list on each load. Outside the root, index 0
     * is "..." and folder n sits at index n. At the root, folder n sits at index n - 1.
     */
    @Nullable
    public List<String> folderNames;
    @Nullable
    public TextView titleView;
    /**
     * Shows the title of the folder the user last moved into, starting at the root folder's name.
     */
    @Nullable
    public TextView destFolderView;
    @Nullable
    public RecyclerView foldersList;
    @Nullable
    public TextView saveButton;
    @Nullable
    public TextView newFolderButton;

    @Nullable
    public ImageView renameButton;

    public AddBookmarkDialog(@NotNull FragmentActivity activity, @NotNull BookmarkPreview bookmark) {
        super(activity);
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(bookmark, "bookmark");
        this.activity = activity;
        this.bookmark = bookmark;
    }

    /**
     * Rebuilds folderNames from the store's folders for the current folder. Callers must then
     * notify the adapter, which reads this list by position.
     */
    public final void loadFolders() {
        this.folderCursor = this.bookmarkStore.getFolders();
        this.folderNames = new ArrayList<>();
        // Outside the root folder the first entry leads back to the parent folder
        if (!Intrinsics.areEqual(this.bookmarkStore.getCurrentFolder(), this.activity.getResources().getString(R.string.acc12_bookmarks_root_folder))) {
            this.folderNames.add("...");
        }
        // Folders are appended in cursor order, and that order is what gives each folder its
        // number in the id built on a tap.
        while (this.folderCursor.moveToNext()) {
            String title = this.folderCursor.getString(this.folderCursor.getColumnIndex("title"));
            Intrinsics.checkNotNullExpressionValue(title, "cursor!!.getString(curso….getColumnIndex(\"title\"))");
            this.folderNames.add(title);
        }
        this.folderCursor.close();
    }

    @Override
    public void onClick(@NotNull View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        // The bookmark goes to the store with no folder argument. The destination is whatever
        // current folder the row taps left in bookmarkStore.
        if (v == this.saveButton) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Bitmap bitmap = this.bookmark.icon;
            // A missing icon, or a compress call that returns false, gives null bytes. Otherwise
            // the PNG bytes of the icon are saved.
            byte[] imageByteArray = bitmap != null ? bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream) ? stream.toByteArray() : null : null;
            this.bookmarkStore.saveBookmark(imageByteArray, this.bookmark.name, this.bookmark.url);
            dismiss();
            Toast.makeText(this.activity, R.string.acc12_bookmarks_toast_saved, Toast.LENGTH_SHORT).show();
        } else if (v == this.newFolderButton) {
            // The input field is built in code and becomes the whole body of the confirm dialog.
            EditText text = new EditText(this.activity);
            text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            new AlertDialog.Builder(this.activity).setMessage(R.string.acc12_bookmarks_folder_new).setPositiveButton(R.string.ok, (dialog, which) -> {
                bookmarkStore.createFolder(text.getText().toString());
                // Reload before notifying, so the adapter counts and binds the list that holds the
                // new folder.
                loadFolders();
                foldersList.getAdapter().notifyDataSetChanged();
                Toast.makeText(activity, R.string.acc12_bookmarks_folder_saved, Toast.LENGTH_SHORT).show();
                // The keyboard is hidden on both OK and Cancel, using the field's window token.
                InputUtils.hideKeyboard(activity, text.getWindowToken());
            }).setNegativeButton(R.string.cancel, (dialog, which) -> {
                InputUtils.hideKeyboard(activity, text.getWindowToken());
            }).setView(text).create().show();
        } else if (v == this.renameButton) {
            new RenameDialog(this.activity, this.bookmark.name) {
                @Override
                public void onRenamed(@Nullable String newTitle) {
                    // Updating both the model and the label keeps what is shown and what is saved
                    // the same.
                    AddBookmarkDialog.this.bookmark.name = newTitle;
                    AddBookmarkDialog.this.titleView.setText(newTitle);
                }

                @Override
                public void onDismiss(@NotNull DialogInterface dialog) {
                    Intrinsics.checkNotNullParameter(dialog, "dialog");
                }
            };
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // setContentView must come before the findViewById calls, and the store must exist before
        // loadFolders runs.
        View root = View.inflate(activity, R.layout.acc12_add_bookmark_dialog, null);
        setTitle(R.string.acc12_bookmarks_dialog_title);
        setContentView(root);
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        bookmarkStore = new BookmarkDatabase(activity);
        titleView = root.findViewById(R.id.acc12_addBookmarkTitle);
        TextView urlView = root.findViewById(R.id.acc12_addBookmarkURL);
        destFolderView = root.findViewById(R.id.acc12_addBookmarkDestFolder);
        foldersList = root.findViewById(R.id.acc12_addBookmarkFoldersList);
        saveButton = root.findViewById(R.id.acc12_addBookmarkSave);
        newFolderButton = root.findViewById(R.id.acc12_addBookmarkNewFolder);
        renameButton = root.findViewById(R.id.acc12_addBookmarkRenameTitle);
        if (titleView != null) {
            titleView.setText(bookmark.name);
        }
        urlView.setText(bookmark.url);
        if (destFolderView != null) {
            destFolderView.setText(activity.getResources().getString(R.string.acc12_bookmarks_root_folder));
        }
        // Filled before the adapter is attached, because getItemCount fails on a null list.
        loadFolders();
        if (foldersList != null) {
            foldersList.setAdapter(new FolderAdapter());
            foldersList.setLayoutManager(new LinearLayoutManager(activity));
        }
        if (saveButton != null) {
            saveButton.setOnClickListener(this);
        }
        if (newFolderButton != null) {
            newFolderButton.setOnClickListener(this);
        }
        if (renameButton != null) {
            renameButton.setOnClickListener(this);
        }
    }

    public final class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

        /**
         * The whole row is clickable. A tap moves into a folder, or up a level for the "..." row,
         * and then reloads the list in place.
         */
        public final class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            @NotNull
            public TextView nameView;

            public FolderViewHolder(@NotNull View itemView) {
                super(itemView);
                Intrinsics.checkNotNullParameter(itemView, "itemView");
                View findViewById = itemView.findViewById(R.id.acc12_addBookmarkFolderName);
                Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.\u202612_addBookmarkFolderName)");
                this.nameView = (TextView) findViewById;
                itemView.setOnClickListener(this);
            }

            public final void bind(@Nullable String title) {
                this.nameView.setText(title);
            }

            @Override
            public void onClick(@NotNull View v) {
                Intrinsics.checkNotNullParameter(v, "v");
                BookmarkDatabase bookmarkStore = AddBookmarkDialog.this.bookmarkStore;
                // Throws if the dialog's store has not been created yet.
                Intrinsics.checkNotNull(bookmarkStore);
                // The root folder list has no "..." entry, so its positions are shifted by one
                if (Intrinsics.areEqual(bookmarkStore.getCurrentFolder(), AddBookmarkDialog.this.activity.getResources().getString(R.string.acc12_bookmarks_root_folder))) {
                    // At the root, row 0 is the first folder, so for a root id R a tap on row 0
                    // gives "R_1" and row 2 gives "R_3".
                    bookmarkStore.setCurrentFolder(bookmarkStore.getCurrentFolder() + "_" + (getAdapterPosition() + 1));
                    AddBookmarkDialog.this.destFolderView.setText(this.nameView.getText());
                    // The destination label is set from the tapped row before the reload replaces
                    // that row's data.
                    AddBookmarkDialog.this.loadFolders();
                    AddBookmarkDialog.this.foldersList.getAdapter().notifyDataSetChanged();
                } else if (getAdapterPosition() == 0) {
                    // The "..." entry goes back up to the parent folder
                    // Only ids holding "_" after their first character can go up. For an id with
                    // no "_", the "..." tap does nothing.
                    if (bookmarkStore.getCurrentFolder().indexOf("_") > 0) {
                        // The cut is made at the last "_", so "R_1_2" becomes its parent "R_1".
                        String parent = bookmarkStore.getCurrentFolder().substring(0, bookmarkStore.getCurrentFolder().lastIndexOf("_"));
                        // After moving up, the list is reloaded for the parent, so row 0 becomes
                        // "..." again unless the parent is the root.
                        bookmarkStore.setCurrentFolder(parent);
                        AddBookmarkDialog.this.loadFolders();
                        AddBookmarkDialog.this.foldersList.getAdapter().notifyDataSetChanged();
                        // The root's label is its own id, so no lookup is needed and the method
                        // ends here.
                        if (Intrinsics.areEqual(parent, AddBookmarkDialog.this.activity.getResources().getString(R.string.acc12_bookmarks_root_folder))) {
                            AddBookmarkDialog.this.destFolderView.setText(parent);
                            return;
                        }
                        // This is the part after the last "_", used as the row's oid below. For
                        // "T_5" it is "5".
                        String rowId = parent.substring(parent.lastIndexOf("_") + 1);
                        // For parent "R_1_2" the query reads table "R_1" where oid is 2. For
                        // parent "R_1" it reads table "R" where oid is 1. A parent with no "_"
                        // after its first character leaves the label as it was.
                        if (parent.indexOf("_") > 0) {
                            String parentTable = parent.substring(0, parent.lastIndexOf("_"));
                            // The part before the last "_" is used as the table name, and the
                            // part after it is matched against oid. The oid text is appended
                            // straight into the selection string.
                            Cursor cursor = bookmarkStore.getDatabase().query(parentTable, new String[]{"title"}, Intrinsics.stringPlus("oid = ", rowId), null, null, null, null);
                            // Only the first returned row's title is used for the label.
                            cursor.moveToNext();
                            String title = cursor.getString(cursor.getColumnIndex("title"));
                            cursor.close();
                            AddBookmarkDialog.this.destFolderView.setText(title);
                        }
                    }
                } else {
                    // Outside the root, "..." takes row 0, so the row position already equals the
                    // folder number. In "R_1", a tap on row 2 gives "R_1_2".
                    bookmarkStore.setCurrentFolder(bookmarkStore.getCurrentFolder() + "_" + getAdapterPosition());
                    AddBookmarkDialog.this.destFolderView.setText(this.nameView.getText());
                    AddBookmarkDialog.this.loadFolders();
                    AddBookmarkDialog.this.foldersList.getAdapter().notifyDataSetChanged();
                }
            }
        }

        @Override
        @NotNull
        public FolderViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            // attachToRoot is false because RecyclerView attaches the row itself.
            View itemView = LayoutInflater.from(AddBookmarkDialog.this.activity).inflate(R.layout.acc12_add_bookmark_folders_list_item, parent, false);
            Intrinsics.checkNotNullExpressionValue(itemView, "inflater.inflate(R.layou…           parent, false)");
            return new FolderViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NotNull FolderViewHolder holder, int position) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            // Reads the list by position, so after a reload the rows show the new folder's names
            // once the adapter has been notified.
            holder.bind(AddBookmarkDialog.this.folderNames.get(position));
        }

        @Override
        public int getItemCount() {
            // Throws if folderNames is still null. onCreate avoids this by loading folders before
            // attaching the adapter.
            Intrinsics.checkNotNull(AddBookmarkDialog.this.folderNames);
            return AddBookmarkDialog.this.folderNames.size();
        }
    }
}
