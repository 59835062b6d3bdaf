/*
 * Abstract fragment declaring the onVideoSelected hook that the feed fragments implement.
 */
package app.feed;

import app.model.VideoItem;

public abstract class BaseFeedFragment extends androidx.fragment.app.Fragment {
    public abstract void onVideoSelected(VideoItem item);
}
