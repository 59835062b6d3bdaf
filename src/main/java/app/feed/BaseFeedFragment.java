package app.feed;

import app.model.VideoItem;

public abstract class BaseFeedFragment extends b.i.a.e_2 {
    public abstract void onVideoSelected(VideoItem item);
}
