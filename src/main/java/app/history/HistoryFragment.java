/*
 * Shows the stored browsing history as a list that the user can filter by text, open, delete one
 * entry from or clear entirely. The fragment retains its instance and builds its view only once,
 * and it keeps the store, the page list and the list view in fields that the click handlers and
 * the nested adapter share. The adapter reads the shared pages list on every bind and count, so
 * each handler first updates the store, then replaces or edits pages, then notifies the adapter.
 * Back shows the page navigator and removes the fragment, while tapping a row asks the main
 * activity to remove it and then loads that entry's URL.
 */
package app.history;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MainActivity;

import free.xnxx.hot.video.downloader.R;

import base.BaseFragment;

import java.util.List;
import java.util.Objects;

import common.InputUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import video.browser.PageNavigator;

/**
 * Browsing-history screen; registers itself as the activity's back handler each time its view is
 * given to an activity.
 */
public final class HistoryFragment extends BaseFragment implements MainActivity.BackHandler {
    /**
     * Stays set across activity re-creation because the instance is retained; once non-null, the
     * adapter and listeners are already wired.
     */
    @Nullable
    public View rootView;
    @Nullable
    public EditText searchText;
    @Nullable
    public RecyclerView recyclerView;
    /**
     * Backing list for the adapter: search replaces it, while clearing and deleting edit it in
     * place, and each change is followed by a notify call.
     */
    @Nullable
    public List<PageItem> pages;
    /**
     * Created once in onCreateView from the activity and holds the persisted history that pages is
     * loaded from.
     */
    @Nullable
    public HistoryStore store;
    
    // Hides the keyboard and filters the history by the entered text
    public final void search() {
        Activity activity = getActivity();
        // Filtering runs only when some view has focus, because its window token is needed to hide
        // the keyboard.
        if (activity.getCurrentFocus() != null) {
            FragmentActivity fragmentActivity = Objects.requireNonNull(getActivity());
            View currentFocus = getActivity().getCurrentFocus();
            InputUtils.hideKeyboard(fragmentActivity, currentFocus.getWindowToken());
            // Swapping the field is enough, because the adapter reads pages on each call rather
            // than keeping its own reference.
            pages = store.findPages(searchText.getText().toString());
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
    
    @Override
    public void onBack() {
        // Shows the browser page first so something is visible once this fragment is removed.
        getMainActivity().getPageNavigator().show();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().remove(this).commit();
    }
    
    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Retaining keeps the fields below alive across configuration changes, which is what makes
        // the rootView check meaningful.
        setRetainInstance(true);
        // Registration happens on every onCreateView call, so a re-created activity gets it too.
        getMainActivity().setBackHandler(this);
        // The view is built only once and kept across re-creation
        if (rootView == null) {
            View view = inflater.inflate(R.layout.acc12_history, container, false);
            rootView = view;
            TextView clearHistory = null;
            searchText = view == null ? null : view.findViewById(R.id.acc12_historySearchText);
            ImageView searchIcon;
            if (rootView == null) {
                searchIcon = null;
            } else {
                searchIcon = rootView.findViewById(R.id.acc12_historySearchIcon);
            }
            recyclerView = rootView == null ? null
                    : rootView.findViewById(R.id.acc12_visitedPages);
            if (rootView != null) {
                clearHistory = rootView.findViewById(R.id.acc12_clearHistory);
            }
            store = new HistoryStore(getActivity());
            // Starts with every stored page; later searches narrow this list.
            pages = store.getAllPages();
            if (recyclerView != null) {
                recyclerView.setAdapter(new PageAdapter());
            }
            if (recyclerView != null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            }
            if (recyclerView != null) {
                FragmentActivity activity = Objects.requireNonNull(getActivity());
                recyclerView.addItemDecoration(InputUtils.INSTANCE.createDivider(activity));
            }
            if (clearHistory != null) {
                // Clears persisted history first, then empties the in-memory list in place so the
                // adapter immediately reports zero items.
                clearHistory.setOnClickListener(v -> {
                    store.clearHistory();
                    if (pages != null) {
                        pages.clear();
                    }
                    RecyclerView.Adapter adapter;
                    if (recyclerView == null) {
                        adapter = null;
                    } else {
                        adapter = recyclerView.getAdapter();
                    }
                    adapter.notifyDataSetChanged();
                });
            }
            if (searchText != null) {
                searchText.setOnEditorActionListener((v, actionId, event) -> {
                    search();
                    // Returning false leaves the editor action unconsumed, so the default handling
                    // still runs after the search.
                    return false;
                });
            }
            if (searchIcon != null) {
                searchIcon.setOnClickListener(v -> search());
            }
        }
        return rootView;
    }
    
    /**
     * Adapter over the outer pages field, so its count and rows always follow whatever list that
     * field currently holds.
     */
    public final class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageViewHolder> {
        
        @NotNull
        @Override
        public PageViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(HistoryFragment.this.getActivity())
                    .inflate(R.layout.acc12_history_item, viewGroup, false);
            return new PageViewHolder(view);
        }
        
        @Override
        public void onBindViewHolder(@NotNull PageViewHolder holder, int position) {
            holder.bind(pages.get(position));
        }
        
        @Override
        public int getItemCount() {
            return pages.size();
        }
        
        public final class PageViewHolder extends RecyclerView.ViewHolder {
            @NotNull
            public final TextView titleView;
            
            public PageViewHolder(@NotNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.acc12_visitedPageTitle);
                // Opens the clicked history entry
                itemView.setOnClickListener(v -> {
                    // The history screen is removed before the URL loads, so the navigator's page
                    // is what remains on screen.
                    getMainActivity().removeHistoryFragment();
                    PageNavigator navigator = getMainActivity().getPageNavigator();
                    // The adapter position gives the clicked row's current index in pages, even
                    // after earlier deletions have shifted rows.
                    navigator.loadUrl(pages.get(getAdapterPosition()).url);
                });
                View deleteButton = itemView.findViewById(R.id.acc12_visitedPageDelete);
                deleteButton.setOnClickListener(v -> onDelete());
            }
            
            public final void bind(@NotNull PageItem page) {
                // Only the title is displayed; the URL is used when the row is clicked.
                titleView.setText(page.title);
            }
            
            private final void onDelete() {
                // A row already removed (tapped again while it animates out) has no position.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // The URL is read before the entry is removed from the list, since removal shifts
                // later indices down by one.
                String url = pages.get(getAdapterPosition()).url;
                // A page with a null URL throws here, before anything is removed from the list.
                store.deletePage(Objects.requireNonNull(url));
                if (pages != null) {
                    pages.remove(getAdapterPosition());
                }
                // notifyItemRemoved animates just this row out instead of rebinding all rows; the
                // holder keeps its old position until the next layout pass.
                PageAdapter.this.notifyItemRemoved(getAdapterPosition());
            }
        }
    }
}
