/*
 * Loads the next EntertainmentFragment page when the last adapter item becomes visible. It reads
 * positions from the list's LinearLayoutManager and stores the last visible position on the
 * fragment, so each position triggers at most once. On a trigger it bumps pageIndex, calls
 * loadFeed and shows a snackbar.
 */
package app.feed;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

public class EntertainmentScrollListener extends RecyclerView.OnScrollListener {

    public final EntertainmentFragment fragment;
    public EntertainmentScrollListener(EntertainmentFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The cast needs the list's layout manager to be the LinearLayoutManager that onFeedLoaded
        // sets.
        LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int totalItemCount = mLayoutManager.getItemCount();
        int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();
        if (fragment.lastVisiblePosition != lastVisiblePosition) {
            fragment.lastVisiblePosition = lastVisiblePosition;
            // Example: with 20 items and position 19 visible, 20 == 19 + 1, so pageIndex goes from
            // 1 to 2 before loadFeed reads it.
            if (totalItemCount == lastVisiblePosition + 1) {
                // End has been reached
                //Load More Data
                fragment.pageIndex++;
                fragment.loadFeed();
                Snackbar.make(recyclerView, "Dear User, Loading more movies....", Snackbar.LENGTH_LONG).show();
            }
        }

    }
}
