package app.bookmarks;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
    @NotNull
    public final BookmarkPreview bookmark;

    @Nullable
    public BookmarkDatabase bookmarkStore;
    @Nullable
    public Cursor folderCursor;
    @Nullable
    public List<String> folderNames;
    @Nullable
    public TextView titleView;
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

    public AddBookmarkDialog(@NotNull FragmentActivity activity, @NotNull BookmarkPreview acc12Bookmark) {
        super(activity);
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(acc12Bookmark, "acc12Bookmark");
        this.activity = activity;
        this.bookmark = acc12Bookmark;
    }

    /**
     * Rebuilds folderNames from the store's current folder on every call. bookmarkStore must
     * already be set (onCreate does this). Callers must notify the adapter afterwards, because the
     * list it reads is replaced.
     */
    public final void loadFolders() {
        BookmarkDatabase bookmarkStore2 = this.bookmarkStore;
        Intrinsics.checkNotNull(bookmarkStore2);
        this.folderCursor = bookmarkStore2.getFolders();
        // A fresh list replaces the old one rather than clearing it, so entries never pile up
        // across calls.
        this.folderNames = new ArrayList();
        BookmarkDatabase bookmarkStore22 = this.bookmarkStore;
        Intrinsics.checkNotNull(bookmarkStore22);
        // Outside the root folder the first entry leads back to the parent folder
        if (!Intrinsics.areEqual(bookmarkStore22.getCurrentFolder(), this.activity.getResources().getString(R.string.acc12_bookmarks_root_folder))) {
            List<String> list = this.folderNames;
            if (list != null) {
                list.add("...");
            }
        }
        while (true) {
            Cursor cursor = this.folderCursor;
            Intrinsics.checkNotNull(cursor);
            if (!cursor.moveToNext()) {
                break;
            }
            List<String> list2 = this.folderNames;
            if (list2 != null) {
                Cursor cursor3 = this.folderCursor;
                Intrinsics.checkNotNull(cursor3);
                Cursor cursor4 = this.folderCursor;
                Intrinsics.checkNotNull(cursor4);
                String title = cursor3.getString(cursor4.getColumnIndex("title"));
                Intrinsics.checkNotNullExpressionValue(title, "cursor!!.getString(curso….getColumnIndex(\"title\"))");
                list2.add(title);
            }
        }
        // The cursor is closed once all titles are copied. Only folderNames stays usable after
        // this method.
        Cursor cursor2 = this.folderCursor;
        Intrinsics.checkNotNull(cursor2);
        cursor2.close();
    }

    @Override
    public void onClick(@NotNull View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        if (v == this.saveButton) {
            // Without an icon, or when compress fails, the bookmark is saved with null image bytes
            // instead of an empty array.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            Bitmap bitmap = this.bookmark.icon;
            // PNG is lossless, so the quality value 100 has no effect on the output.
            byte[] imageByteArray = bitmap != null ? bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream) ? stream.toByteArray() : null : null;
            BookmarkDatabase bookmarkStore2 = this.bookmarkStore;
            Intrinsics.checkNotNull(bookmarkStore2);
            bookmarkStore2.saveBookmark(imageByteArray, this.bookmark.name, this.bookmark.url);
            // The dialog closes only after the save call returns. If saving throws, the dialog
            // stays open and no toast appears.
            dismiss();
            Toast.makeText(this.activity, R.string.acc12_bookmarks_toast_saved, Toast.LENGTH_SHORT).show();
        } else if (v == this.newFolderButton) {
            EditText text = new EditText(this.activity);
            // -1 is MATCH_PARENT for both width and height.
            text.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            new AlertDialog.Builder(this.activity).setMessage(R.string.acc12_bookmarks_folder_new).setPositiveButton(R.string.ok, (dialog, which) -> {
                // The typed text is passed as is, so an empty name is not rejected here.
                bookmarkStore.createFolder(text.getText().toString());
                // Reload and notify so the new folder shows up in the open list.
                loadFolders();
                RecyclerView recyclerView = foldersList;
                Intrinsics.checkNotNull(recyclerView);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                Intrinsics.checkNotNull(adapter);
                adapter.notifyDataSetChanged();
                Toast.makeText(activity, R.string.acc12_bookmarks_folder_saved, Toast.LENGTH_SHORT).show();
                // The keyboard is hidden on both OK and Cancel, using the token of the edit field.
                InputUtils.hideKeyboard(activity, text.getWindowToken());
            }).setNegativeButton(R.string.cancel, (dialog, which) -> {
                InputUtils.hideKeyboard(activity, text.getWindowToken());
            }).setView(text).create().show();
        } else if (v == this.renameButton) {
            // Construction alone is relied on here; no show call is made on the instance.
            new RenameDialog(this.activity, this.bookmark.name) {
                @Override
                public void onRenamed(@Nullable String newTitle) {
                    // The new title is stored on the shared bookmark so that a later save uses it,
                    // and it is also mirrored into the title view.
                    AddBookmarkDialog.this.bookmark.name = newTitle;
                    TextView titleView = AddBookmarkDialog.this.titleView;
                    Intrinsics.checkNotNull(titleView);
                    titleView.setText(newTitle);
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
        View root = View.inflate(activity, R.layout.acc12_add_bookmark_dialog, null);
        setTitle(R.string.acc12_bookmarks_dialog_title);
        setContentView(root);
        if (getWindow() != null) {
            Window window = getWindow();
            Intrinsics.checkNotNull(window);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
            window.setLayout(-1, -2);
        }
        bookmarkStore = new BookmarkDatabase(activity);
        titleView = (TextView) root.findViewById(R.id.acc12_addBookmarkTitle);
        TextView urlView = (TextView) root.findViewById(R.id.acc12_addBookmarkURL);
        destFolderView = (TextView) root.findViewById(R.id.acc12_addBookmarkDestFolder);
        foldersList = (RecyclerView) root.findViewById(R.id.acc12_addBookmarkFoldersList);
        saveButton = (TextView) root.findViewById(R.id.acc12_addBookmarkSave);
        newFolderButton = (TextView) root.findViewById(R.id.acc12_addBookmarkNewFolder);
        renameButton = (ImageView) root.findViewById(R.id.acc12_addBookmarkRenameTitle);
        TextView titleView = this.titleView;
        if (titleView != null) {
            titleView.setText(bookmark.name);
        }
        // urlView is used without a null check, unlike the other views, so the layout must contain
        // this id.
        urlView.setText(bookmark.url);
        TextView textView = destFolderView;
        if (textView != null) {
            // The destination label starts at root, regardless of which folder the store currently
            // holds.
            textView.setText(activity.getResources().getString(R.string.acc12_bookmarks_root_folder));
        }
        loadFolders();
        RecyclerView recyclerView = foldersList;
        if (recyclerView != null) {
            recyclerView.setAdapter(new FolderAdapter());
        }
        RecyclerView recyclerView2 = foldersList;
        if (recyclerView2 != null) {
            recyclerView2.setLayoutManager(new LinearLayoutManager(activity));
        }
        TextView textView2 = saveButton;
        if (textView2 != null) {
            textView2.setOnClickListener(this);
        }
        TextView textView3 = newFolderButton;
        if (textView3 != null) {
            textView3.setOnClickListener(this);
        }
        ImageView imageView = renameButton;
        if (imageView != null) {
            imageView.setOnClickListener(this);
        }
    }

    /**
     * Shows folderNames as a flat list. Tapping a row moves the store's current folder down, or up
     * for "...", and then reloads the list in place.
     */
    public final class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

        public final class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            @NotNull
            public TextView nameView;

            public FolderViewHolder(@NotNull View itemView) {
                super(itemView);
                // This checks the enclosing adapter reference, which an inner class always has.
                Intrinsics.checkNotNullParameter(FolderAdapter.this, "this$0");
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
                Intrinsics.checkNotNull(bookmarkStore);
                // The root folder list has no "..." entry, so its positions are shifted by one
                if (Intrinsics.areEqual(bookmarkStore.getCurrentFolder(), AddBookmarkDialog.this.activity.getResources().getString(R.string.acc12_bookmarks_root_folder))) {
                    BookmarkDatabase bookmarkStore2 = AddBookmarkDialog.this.bookmarkStore;
                    Intrinsics.checkNotNull(bookmarkStore2);
                    BookmarkDatabase bookmarkStore3 = AddBookmarkDialog.this.bookmarkStore;
                    Intrinsics.checkNotNull(bookmarkStore3);
                    // Folder ids are built as parent id + "_" + position. In the root list there
                    // is no "..." entry, so position 0 is the first real folder and gets 1.
                    // Tapping position 0 under root "R" gives "R_1".
                    bookmarkStore2.setCurrentFolder(bookmarkStore3.getCurrentFolder() + "_" + (getAdapterPosition() + 1));
                    TextView textView = AddBookmarkDialog.this.destFolderView;
                    Intrinsics.checkNotNull(textView);
                    // The label takes the tapped row's text before the list is reloaded and the
                    // rows rebind.
                    textView.setText(this.nameView.getText());
                    AddBookmarkDialog.this.loadFolders();
                    RecyclerView recyclerView = AddBookmarkDialog.this.foldersList;
                    Intrinsics.checkNotNull(recyclerView);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    Intrinsics.checkNotNull(adapter);
                    adapter.notifyDataSetChanged();
                } else if (getAdapterPosition() == 0) {
                    // The "..." entry goes back up to the parent folder
                    BookmarkDatabase bookmarkStore4 = AddBookmarkDialog.this.bookmarkStore;
                    Intrinsics.checkNotNull(bookmarkStore4);
                    // Only ids holding "_" after their first character can go up. For an id with
                    // no "_", the "..." tap does nothing.
                    if (StringsKt.indexOf((CharSequence) bookmarkStore4.getCurrentFolder(), "_", 0, false) > 0) {
                        BookmarkDatabase bookmarkStore5 = AddBookmarkDialog.this.bookmarkStore;
                        Intrinsics.checkNotNull(bookmarkStore5);
                        String currentFolder2 = bookmarkStore5.getCurrentFolder();
                        BookmarkDatabase bookmarkStore6 = AddBookmarkDialog.this.bookmarkStore;
                        Intrinsics.checkNotNull(bookmarkStore6);
                        // The cut is made at the last "_", so "R_1_2" becomes its parent "R_1".
                        int endIndex = bookmarkStore6.getCurrentFolder().lastIndexOf("_");
                        String substring = currentFolder2.substring(0, endIndex);
                        Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String…ing(startIndex, endIndex)");
                        BookmarkDatabase bookmarkStore7 = AddBookmarkDialog.this.bookmarkStore;
                        Intrinsics.checkNotNull(bookmarkStore7);
                        bookmarkStore7.setCurrentFolder(substring);
                        AddBookmarkDialog.this.loadFolders();
                        RecyclerView recyclerView2 = AddBookmarkDialog.this.foldersList;
                        Intrinsics.checkNotNull(recyclerView2);
                        RecyclerView.Adapter adapter2 = recyclerView2.getAdapter();
                        Intrinsics.checkNotNull(adapter2);
                        adapter2.notifyDataSetChanged();
                        // When the new id is the root name, the root name itself is the label and
                        // no lookup is needed.
                        if (Intrinsics.areEqual(substring, AddBookmarkDialog.this.activity.getResources().getString(R.string.acc12_bookmarks_root_folder))) {
                            TextView textView2 = AddBookmarkDialog.this.destFolderView;
                            Intrinsics.checkNotNull(textView2);
                            textView2.setText(substring);
                            return;
                        }
                        // This is the part after the last "_", used as the row's oid below. For
                        // "T_5" it is "5".
                        String substring2 = substring.substring(substring.lastIndexOf("_") + 1, substring.length());
                        Intrinsics.checkNotNullExpressionValue(substring2, "this as java.lang.String…ing(startIndex, endIndex)");
                        if (StringsKt.indexOf((CharSequence) substring, "_", 0, false) > 0) {
                            String substring3 = substring.substring(0, substring.lastIndexOf("_"));
                            Intrinsics.checkNotNullExpressionValue(substring3, "this as java.lang.String…ing(startIndex, endIndex)");
                            BookmarkDatabase bookmarkStore8 = AddBookmarkDialog.this.bookmarkStore;
                            Intrinsics.checkNotNull(bookmarkStore8);
                            // The part before the last "_" is used as the table name, and the
                            // part after it is matched against oid. The oid text is appended
                            // straight into the selection string.
                            Cursor cursor = bookmarkStore8.getDatabase().query(substring3, new String[]{"title"}, Intrinsics.stringPlus("oid = ", substring2), (String[]) null, (String) null, (String) null, (String) null);
                            // The result of moveToNext is not checked, so getString assumes the
                            // oid matched a row.
                            cursor.moveToNext();
                            String title = cursor.getString(cursor.getColumnIndex("title"));
                            cursor.close();
                            TextView textView3 = AddBookmarkDialog.this.destFolderView;
                            Intrinsics.checkNotNull(textView3);
                            textView3.setText(title);
                            return;
                        }
                        return;
                    }
                    return;
                } else {
                    BookmarkDatabase bookmarkStore9 = AddBookmarkDialog.this.bookmarkStore;
                    Intrinsics.checkNotNull(bookmarkStore9);
                    BookmarkDatabase bookmarkStore10 = AddBookmarkDialog.this.bookmarkStore;
                    Intrinsics.checkNotNull(bookmarkStore10);
                    // Below root, position 0 is the "..." entry, so positions of real folders
                    // already start at 1 and are used as they are. Tapping position 2 under "R_1"
                    // gives "R_1_2".
                    bookmarkStore9.setCurrentFolder(bookmarkStore10.getCurrentFolder() + "_" + getAdapterPosition());
                    TextView textView4 = AddBookmarkDialog.this.destFolderView;
                    Intrinsics.checkNotNull(textView4);
                    textView4.setText(this.nameView.getText());
                    AddBookmarkDialog.this.loadFolders();
                    RecyclerView recyclerView3 = AddBookmarkDialog.this.foldersList;
                    Intrinsics.checkNotNull(recyclerView3);
                    RecyclerView.Adapter adapter3 = recyclerView3.getAdapter();
                    Intrinsics.checkNotNull(adapter3);
                    adapter3.notifyDataSetChanged();
                }
            }
        }

        @Override
        @NotNull
        public FolderViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            View itemView = LayoutInflater.from(AddBookmarkDialog.this.activity).inflate(R.layout.acc12_add_bookmark_folders_list_item, parent, false);
            Intrinsics.checkNotNullExpressionValue(itemView, "inflater.inflate(R.layou…           parent, false)");
            return new FolderViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NotNull FolderViewHolder holder, int position) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            // folderNames is read without a null check, so loadFolders must have run before any
            // bind.
            holder.bind((String) AddBookmarkDialog.this.folderNames.get(position));
        }

        @Override
        public int getItemCount() {
            // Throws if loadFolders has not run yet, which is why onCreate loads folders before
            // setting the adapter.
            Intrinsics.checkNotNull(AddBookmarkDialog.this.folderNames);
            return AddBookmarkDialog.this.folderNames.size();
        }
    }
}
