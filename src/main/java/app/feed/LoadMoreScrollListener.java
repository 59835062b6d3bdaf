package app.feed;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

public class LoadMoreScrollListener extends RecyclerView.s {

    public final ViralFeedFragment fragment;

    public LoadMoreScrollListener(ViralFeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int totalItemCount = layoutManager.j();
        int lastItem = layoutManager.S() + 1;
        if (fragment.lastLoadedPosition != lastItem - 1) {
            fragment.lastLoadedPosition = lastItem - 1;
            if ((totalItemCount == lastItem)) {
                fragment.pageIndex++;
                fragment.loadFeed();
                Snackbar snackbar = Snackbar.a(recyclerView, "Dear User, Loading more movies....", Snackbar.LENGTH_LONG);
                snackbar.h();
            }
        }
    }
}
