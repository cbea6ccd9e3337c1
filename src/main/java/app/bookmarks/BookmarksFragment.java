/*
 * Shows one bookmark folder at a time from BookmarkDatabase and keeps a title path in step with
 * the database's current table name. Opening a folder appends "_" and its row id to that name and
 * pushes its title; Up strips the last such suffix and pops the title. List positions are row ids
 * minus one, so every database call passes position + 1. Each change to the database or the held
 * item is followed by load(), which rereads the current table and resets the header, Up and Paste
 * buttons.
 */
package app.bookmarks;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MainActivity;

import free.xnxx.hot.video.downloader.R;

import base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Bookmarks screen: lists the current folder; a link opens in a browser window, a folder opens,
 * Up returns to the parent. A long press copies, moves or deletes a row; Paste puts the copied or
 * moved row at the end of the folder shown.
 */
public final class BookmarksFragment extends BaseFragment implements MainActivity.BackHandler {
    private BookmarkDatabase database;
    private BookmarkStore store;
    /**
     * One {type, title, link} per row of the current folder, indexed by list position; icons holds
     * the blobs at the same indexes.
     */
    private final List<String[]> rows = new ArrayList<>();
    private final List<byte[]> icons = new ArrayList<>();
    // titles of the folders opened from the root, the root's name first
    private final List<String> path = new ArrayList<>();
    private TextView folderView;
    private View upButton;
    private View pasteButton;
    private RecyclerView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.acc12_bookmarks, container, false);
        getMainActivity().setBackHandler(this);
        // A new database starts at the root table, which is why path is reset to the root's name
        // alone just below.
        database = new BookmarkDatabase(getActivity());
        store = new BookmarkStore(database);
        path.clear();
        path.add(database.getCurrentFolder());
        folderView = root.findViewById(R.id.acc12_bookmarksFolder);
        upButton = root.findViewById(R.id.acc12_bookmarksUp);
        pasteButton = root.findViewById(R.id.acc12_bookmarksPaste);
        list = root.findViewById(R.id.acc12_bookmarksList);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new RowAdapter());
        upButton.setOnClickListener(v -> {
            String folder = database.getCurrentFolder();
            // Up is visible only while path holds more than the root, so the current name ends in
            // an appended "_i" and cutting at the last underscore gives the parent table, e.g.
            // R_2_1 becomes R_2.
            database.setCurrentFolder(folder.substring(0, folder.lastIndexOf('_')));
            path.remove(path.size() - 1);
            load();
        });
        pasteButton.setOnClickListener(v -> paste());
        load();
        return root;
    }

    @Override
    public void onBack() {
        getMainActivity().getPageNavigator().show();
        getMainActivity().removeBookmarksFragment();
    }

    /** Reads the current folder into the list. */
    public void load() {
        rows.clear();
        icons.clear();
        Cursor c = database.getItems();
        while (c.moveToNext()) {
            rows.add(new String[]{c.getString(c.getColumnIndex("type")), c.getString(c.getColumnIndex("title")),
                    c.getString(c.getColumnIndex("link"))});
            icons.add(c.getBlob(c.getColumnIndex("icon")));
        }
        c.close();
        folderView.setText(path.get(path.size() - 1));
        upButton.setVisibility(path.size() > 1 ? View.VISIBLE : View.GONE);
        pasteButton.setVisibility(store.isEmpty() ? View.GONE : View.VISIBLE);
        list.getAdapter().notifyDataSetChanged();
    }

    private void paste() {
        BookmarkStore.Bookmark held = store.getCurrent();
        String folder = held.getTable() + "_" + held.getRowId();
        // The trailing underscores make the test match whole segments: with held row 2 of root R,
        // folder is R_2, so a target of R_2_ or R_2_1_ is refused while R_20_ is not.
        String target = database.getCurrentFolder() + "_";
        // a folder cannot go into itself or one of its subfolders
        if ("folder".equals(held.type) && target.startsWith(folder + "_")) {
            Toast.makeText(getActivity(), R.string.acc12_bookmarks_paste_refused, Toast.LENGTH_SHORT).show();
            return;
        }
        store.appendItem();
        load();
    }

    private void open(int position) {
        String[] row = rows.get(position);
        if ("folder".equals(row[0])) {
            // A subfolder's table is named after its parent table plus its row id;
            // setCurrentFolder creates the table if it was never opened, so an empty folder still
            // lists.
            database.setCurrentFolder(database.getCurrentFolder() + "_" + (position + 1));
            path.add(row[1]);
            load();
        } else {
            getMainActivity().removeBookmarksFragment();
            getMainActivity().getPageNavigator().loadUrl(row[2]);
        }
    }

    private void showActions(int position) {
        String[] actions = getResources().getStringArray(R.array.acc12_bookmarks_actions);
        // The items come from a string array resource, and which is the index of the tapped item,
        // so any index from 2 on deletes.
        new AlertDialog.Builder(getActivity()).setTitle(rows.get(position)[1]).setItems(actions, (dialog, which) -> {
            if (which == 0) {
                store.loadUnsynced(position + 1);
            } else if (which == 1) {
                store.loadSynced(position + 1);
            } else {
                // deleteItem also drops this row's subfolder tables and moves later rows up one
                // id, so the list has to be reread.
                database.deleteItem(position + 1);
            }
            load();
        }).show();
    }

    public final class RowAdapter extends RecyclerView.Adapter<RowAdapter.RowHolder> {

        public final class RowHolder extends RecyclerView.ViewHolder {
            final ImageView iconView;
            final TextView titleView;
            final TextView linkView;

            RowHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.acc12_bookmarkIcon);
                titleView = itemView.findViewById(R.id.acc12_bookmarkTitle);
                linkView = itemView.findViewById(R.id.acc12_bookmarkLink);
                // The position is read at click time, not bind time, so a reused holder opens the
                // row it currently shows.
                itemView.setOnClickListener(v -> open(getAdapterPosition()));
                itemView.setOnLongClickListener(v -> {
                    showActions(getAdapterPosition());
                    return true;
                });
            }
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(getActivity()).inflate(R.layout.acc12_bookmarks_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            String[] row = rows.get(position);
            byte[] icon = icons.get(position);
            boolean folder = "folder".equals(row[0]);
            holder.titleView.setText(row[1]);
            holder.linkView.setText(row[2]);
            // A folder's link column is null, so the line is hidden.
            holder.linkView.setVisibility(folder ? View.GONE : View.VISIBLE);
            // Folders are saved with an empty icon and links saved without one get an empty array,
            // so a zero-length blob falls back to a colour swatch chosen by type.
            if (icon != null && icon.length > 0) {
                holder.iconView.setImageBitmap(BitmapFactory.decodeByteArray(icon, 0, icon.length));
            } else {
                holder.iconView.setImageDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(),
                        folder ? R.color.acc12_bookmarks_folder : R.color.acc12_bookmarks_link)));
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
