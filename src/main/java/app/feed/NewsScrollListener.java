/*
 * Loads the next page of a NewsFeedFragment once the list is scrolled to its last item, reading
 * and writing the fragment's pageIndex and lastItemCount.
 */
package app.feed;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

public class NewsScrollListener extends RecyclerView.OnScrollListener {
  public final NewsFeedFragment feed;

  public NewsScrollListener(NewsFeedFragment feed) {
    this.feed = feed;
  }

  // Requests the next page once the item count changes and the end is reached.
  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    int lastvisibleitemposition = layoutManager.getItemCount();
    int totalItemCount = layoutManager.findLastVisibleItemPosition();
    if (feed.lastItemCount != totalItemCount) {
      feed.lastItemCount = totalItemCount;
      // True only when the last item is visible. With 30 items and position 29 shown, 30 == 29 +
      // 1, so pageIndex rises by one and loadFeed is called.
      if (lastvisibleitemposition == totalItemCount + 1) {
        ++feed.pageIndex;
        feed.loadFeed();
        Snackbar.make(
            recyclerView, "Dear User, Loading more movies....", BaseTransientBottomBar.LENGTH_LONG)
            .show();
      }
    }
  }
}
