/*
 * Shows downloads in a two-page pager, with in-progress and completed downloads each handled by a
 * child fragment. Both children are added under tags to the pager's container, and the adapter
 * hands back those same instances as pages. Tab clicks move the pager, page changes restyle the
 * tabs, and selectedTab records which tab is styled. The children report back through the listener
 * methods, which post label and list updates to the UI thread. A progress report starts a
 * self-reposting runnable that refreshes the in-progress list every second until onRefresh cancels
 * it or the fragment loses its context.
 */
package downloads;

import manager.DownloadManager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.MainActivity;

import free.xnxx.hot.video.downloader.R;

import base.BaseFragment;

import callbacks.Refreshable;

public class DownloadsFragment extends BaseFragment implements MainActivity.BackHandler,
        Refreshable,
        InProgressDownloadsFragment.InProgressListener,
        CompletedDownloadsFragment.CompletedListener {

    public View rootView;
    public ViewPager pager;
    public TextView inProgressTab;
    public TextView completedTab;
    public TextView remainingText;

    /**
     * The tab last styled by highlightTab; clearSelection restores its plain style and sets this
     * back to null.
     */
    public TextView selectedTab;

    public InProgressDownloadsFragment inProgressFragment;
    public CompletedDownloadsFragment completedFragment;

    /**
     * Bound to the main looper, so UpdateRunnable's reposts run on the UI thread where list views
     * may be touched.
     */
    public Handler handler;

    /**
     * The in-progress list is refreshed only while its tag is still registered, so nothing is
     * refreshed after onDestroy has removed it.
     */
    public class UpdateRunnable implements Runnable {
        @Override
        public void run() {
            if (getContext() != null) {
                if (getFragmentManager() != null) {
                    Fragment current = getFragmentManager().findFragmentByTag("downloadsInProgress");
                    if (current != null) {
                        inProgressFragment.refreshList();
                    }
                }

                // The repost sits inside the context check, so the loop ends once the fragment is
                // detached; each run schedules exactly one next run 1000 ms later.
                handler.postDelayed(this, 1000);
            }
        }
    }

    public UpdateRunnable updateRunnable;

    @SuppressWarnings("unused")
    public DownloadsFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // The retained instance keeps rootView, so the null check builds the views and child
        // fragments only on the first call; later calls return the same view.
        setRetainInstance(true);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.acc12_downloads, container, false);

            // The drawer comes from the activity's layout, so the hosting activity must contain
            // R.id.drawer and be attached here.
            DrawerLayout drawer = getActivity().findViewById(R.id.drawer);
            ImageView menuButton = rootView.findViewById(R.id.acc12_menuButton);

            menuButton.setOnClickListener(view -> drawer.openDrawer(Gravity.START));

            remainingText = rootView.findViewById(R.id.acc12_remaining);

            // Back presses in the activity are routed to onBack from here on.
            getMainActivity().setBackHandler(this);

            handler = new Handler(Looper.getMainLooper());
            updateRunnable = new UpdateRunnable();

            //设置下载在播的列表项
            pager = rootView.findViewById(R.id.acc12_downloadsPager);

            // The adapter creates no views; it returns the two child fragments built below, so
            // these fields must be set before the pager asks for pages.
            pager.setAdapter(new DownloadsPagerAdapter());

            LinearLayout downloadsTab = rootView.findViewById(R.id.acc12_downloadsTabs);
            inProgressTab = downloadsTab.findViewById(R.id.acc12_inProgressTab);
            completedTab = downloadsTab.findViewById(R.id.acc12_completedTab);

            inactiveTab = downloadsTab.findViewById(R.id.acc12_inactiveTab);

            inProgressTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearSelection();
                    highlightTab(inProgressTab);
                    pager.setCurrentItem(0);
                }
            });

            completedTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearSelection();
                    highlightTab(completedTab);
                    pager.setCurrentItem(1);
                }
            });

            // Swiping changes the page without a tab click, so the highlight is synced here as
            // well.
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    switch (position) {
                        case 0: {
                            clearSelection();
                            highlightTab(inProgressTab);
                            break;
                        }

                        case 1: {
                            clearSelection();
                            highlightTab(completedTab);
                            break;
                        }
                    }
                }
            });

            // With only two pages, a limit of 2 means neither page is dropped when the other is
            // shown.
            pager.setOffscreenPageLimit(2);

            inProgressFragment = new InProgressDownloadsFragment();
            completedFragment = new CompletedDownloadsFragment();

            inProgressFragment.setController(this);
            completedFragment.setController(this);

            // These tags are what UpdateRunnable, refreshRemainingText and onDestroy look the
            // children up by. commitAllowingStateLoss lets the add go through even after the
            // activity's state has been saved.
            getFragmentManager().beginTransaction()
                    .add(pager.getId(), inProgressFragment, "downloadsInProgress")
                    .commitAllowingStateLoss();

            getFragmentManager().beginTransaction()
                    .add(pager.getId(), completedFragment, "downloadsCompleted")
                    .commitAllowingStateLoss();

            inProgressFragment.setRefreshListener(this);
            inProgressFragment.setCompletedFragment(completedFragment);

            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                }
            });
        }

        return rootView;
    }

    public TextView inactiveTab;

    @Override
    public void onDestroy() {
        // Each child is removed by tag so neither stays in the fragment manager once this fragment
        // is destroyed.
        Fragment fragment = getFragmentManager().findFragmentByTag("downloadsInProgress");
        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        fragment = getFragmentManager().findFragmentByTag("downloadsCompleted");
        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        super.onDestroy();
    }

    @Override
    public void onBack() {
        // The page navigator is shown first, then this fragment removes itself from the fragment
        // manager.
        getMainActivity().getPageNavigator().show();

        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Picks the starting page: with downloads().size() == 0 the pager opens on page 1
        // (completed); with any entry it opens on page 0 (in progress).
        final DownloadManager dm = DownloadManager.from(getActivity());
        if (dm.getDownloads().size() == 0) {
            pager.setCurrentItem(1);
            highlightTab(completedTab);
        } else {
            pager.setCurrentItem(0);
            highlightTab(inProgressTab);
        }
    }

    /**
     * The pages are the child fragments, so a view matches a page when it is that fragment's root
     * view. destroyItem does nothing, which leaves both fragments in place.
     */
    public class DownloadsPagerAdapter extends PagerAdapter {

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            switch (position) {
                case 0: {
                    return inProgressFragment;
                }

                case 1: {
                    return completedFragment;
                }
            }

            // getCount is 2, so the pager asks only for positions 0 and 1; any other value also
            // maps to the in-progress fragment.
            return inProgressFragment;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return ((Fragment) o).getView() == view;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }
    }

    /**
     * Puts the placeholder text back, then refreshes the in-progress list if that child is still
     * registered.
     */
    private void refreshRemainingText() {
        remainingText.setText(R.string.acc12_remaining_undefine);
        if (getFragmentManager().findFragmentByTag("downloadsInProgress") != null) {
            inProgressFragment.refreshList();
        }
    }

    @Override
    public void onRefresh() {
        // Cancels any pending UpdateRunnable post, so the one-second loop stops until the next
        // onDownloadProgress.
        handler.removeCallbacks(updateRunnable);

        if (getActivity() != null) {
            getActivity().runOnUiThread(this::refreshRemainingText);
        }
    }

    /**
     * Styles the given tab without resetting the previous one; the click handlers and
     * updateInProgressText call clearSelection first.
     */
    public final void highlightTab(TextView tab) {
        selectedTab = tab;
        selectedTab.setBackground(getResources().getDrawable(R.drawable.acc12_tab_text_bg));
        selectedTab.setTextColor(getResources().getColor(R.color.primaryColor));
    }

    public final void clearSelection() {
        if (selectedTab != null) {
            selectedTab.setBackground(null);
            selectedTab.setTextColor(getResources().getColor(R.color.secondaryColor));
            selectedTab = null;
        }
    }

    private void updateInProgressText() {
        // Labels the tab with its count, e.g. "label: 3"; when the count reaches 0, the pager
        // switches to the completed page.
        inProgressTab.setText(getString(R.string.downloads_in_progress) + ": " + this.inProgressFragment.getInProgressCount());
        if (this.inProgressFragment.getInProgressCount() == 0) {
            clearSelection();
            pager.setCurrentItem(1);
            highlightTab(completedTab);
        }
    }

    private void updateCompletedText() {
        completedTab.setText(getString(R.string.downloads_completed) + ": " + completedFragment.getCompletedCount());
    }

    @Override
    public void onDownloadProgress() {
        if (getActivity() != null) {
            // Runs one refresh at once and starts a new one-second repost chain from it.
            getActivity().runOnUiThread(updateRunnable);
        }
    }

    @Override
    public void onInProgressCountChanged() {
        getActivity().runOnUiThread(this::updateInProgressText);
    }

    @Override
    public void onCompletedCountChanged() {
        getActivity().runOnUiThread(this::updateCompletedText);
    }
}
