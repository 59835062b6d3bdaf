/*
 * Loads the next feed page once the list is scrolled to its final item. It shares two fields with
 * the owning ViralFeedFragment: lastLoadedPosition, which filters repeated scroll events, and
 * pageIndex, which sets the page to request.
 */
package app.feed;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    public final ViralFeedFragment fragment;

    public LoadMoreScrollListener(ViralFeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int totalItemCount = layoutManager.getItemCount();
        int lastItem = layoutManager.findLastVisibleItemPosition() + 1;
        // Events at an unchanged last-visible position stop here. With 20 items, position 19 is
        // handled once and later events at 19 are ignored.
        if (fragment.lastLoadedPosition != lastItem - 1) {
            fragment.lastLoadedPosition = lastItem - 1;
            // lastItem counts items up to and including the last visible one, so 19 + 1 == 20
            // loads. pageIndex is raised first so that loadFeed asks for the next page.
            if ((totalItemCount == lastItem)) {
                fragment.pageIndex++;
                fragment.loadFeed();
                Snackbar snackbar = Snackbar.make(recyclerView, "Dear User, Loading more movies....", Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        }
    }
}
