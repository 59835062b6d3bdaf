/*
 * Binds a list of VideoItem entries to RecyclerView rows and sends a tap on a row to whichever
 * host created the adapter. The two constructors set either selectionListener (a feed fragment) or
 * activity. That choice later decides the Glide scope for thumbnails, whether the description or a
 * dark row style is shown, and where a click goes. One ItemClickListener serves all rows. It finds
 * the tapped item by asking recyclerView for the child's adapter position, so the recyclerView
 * passed in must be the one this adapter is attached to.
 */
package app.adapter;

import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnerex.trenzvd.R;
import com.pelnerex.trenzvd.activity.ExoPlayerActivityNew;
import com.pelnerex.trenzvd.activity.FavoriteActivity;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import app.ads.AppActivity;
import app.feed.BaseFeedFragment;
import app.model.VideoItem;

import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter {
    public final View.OnClickListener clickListener;
    public List<VideoItem> videos;
    public AppActivity activity;
    public BaseFeedFragment selectionListener;
    public RecyclerView recyclerView;

    /**
     * Fragment-hosted form. Here activity stays null, so bind sets the description and a click
     * goes to onVideoSelected. title and category are accepted but not stored.
     */
    public FeedAdapter(BaseFeedFragment selectionListener, List<VideoItem> videos,
                       RecyclerView recyclerView, String title, String category) {
        this.clickListener = new ItemClickListener();
        this.videos = videos;
        this.selectionListener = selectionListener;
        this.recyclerView = recyclerView;

    }//ending constructor

    /**
     * Activity-hosted form. Here selectionListener stays null, so Glide is scoped to the activity
     * and a click is dispatched by the activity's type.
     */
    public FeedAdapter(AppActivity activity, List<VideoItem> videos,
                       RecyclerView recyclerView, String title, String category) {
        this.clickListener = new ItemClickListener();
        // The caller's list is kept as is, not copied, and is read at bind and click time.
        this.videos = videos;
        this.activity = activity;
        this.recyclerView = recyclerView;
    }//ending constructor


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.just_in_video_adapter_layout, parent, false);
        // Every row shares one listener. The position is looked up on click rather than captured
        // here, because a holder is reused for different positions.
        view.setOnClickListener(clickListener);
        return new VideoViewHolder(view);
    }//ending method onCreateViewHolder

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoViewHolder viewHolder =
                ((VideoViewHolder) holder);
        VideoItem video = videos.get(position);
        // Thumbnail with rounded corners
        RequestOptions requestOptions = new RequestOptions().transform(new MultiTransformation<>(new RoundedCorners(10))).lock();

        // Glide.with(fragment) ties the load to the fragment's lifecycle. Otherwise the activity's
        // lifecycle is used.
        if (selectionListener != null) {
            Glide
                    .with(selectionListener)
                    .load(video.getExtraLargeImage())
                    .apply(requestOptions)
                    .into(viewHolder.thumbnail);
        } else {
            Glide
                    .with(activity)
                    .load(video.getExtraLargeImage())
                    .apply(requestOptions)
                    .into(viewHolder.thumbnail);
        }
        viewHolder.nameView.setText(video.getTitle());
        try {
            // Duration is whole seconds as text: "125" gives 125000 ms, shown as 2:05. Values
            // above 2147483 overflow the int; non-numeric text throws, and the row shows no
            // duration.
            int videoDuration = Integer.parseInt(video.getDuration()) * 1000;
            int minutes = (videoDuration / (1000 * 60));
            int seconds = (videoDuration / 1000) % 60;
            String videoDurationString = String.format("%d:%02d", minutes, seconds);
            viewHolder.durationView.setText(videoDurationString);
        } catch (Exception e) {
            // Clears a duration left over from the item this reused holder showed before.
            viewHolder.durationView.setText("");

        }

        try {
            // The description is set only for a fragment host (activity null) or for
            // FavoriteActivity. Any other activity gets a black row with a white title instead.
            // Exceptions thrown in either branch are swallowed, so the rest of the row still
            // shows.
            if (activity == null || activity instanceof FavoriteActivity) {
                viewHolder.descriptionView.setText(Html.fromHtml(video.getDescription()));
            } else {
                ((View) viewHolder.parentView).setBackgroundColor(Color.BLACK);
                viewHolder.nameView.setTextColor(Color.WHITE);
            }
        } catch (Exception e) {

        }
        // Empties Glide's in-memory cache after each bind. For a fragment host, the fragment's
        // activity supplies the Glide instance.
        if (selectionListener != null)
            Glide.get(selectionListener.getActivity()).clearMemory();
        else
            Glide.get(activity).clearMemory();
    }//ending method onBindViewHolder

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The position is taken from the tapped view, so the right item is found even after
            // this holder was rebound to another row.
            int itemPosition = recyclerView.getChildAdapterPosition(v);
            VideoItem selectedVideo = videos.get(itemPosition);
            if (selectionListener != null) {
                selectionListener.onVideoSelected(selectedVideo);
            } else {
                // A tap is ignored by any activity host other than these two.
                if (activity instanceof ExoPlayerActivityNew) {
                    ((ExoPlayerActivityNew) activity).playVideo(selectedVideo, true);
                } else if (activity instanceof FavoriteActivity) {
                    ((FavoriteActivity) activity).fetchDownloadLink(selectedVideo, true);
                }

            }
        }//ending method onClick

    }//ending inner class

    /**
     * Looks up the row's child views once per inflated layout, so each bind reuses them.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView nameView;
        public TextView durationView;
        public ExpandableTextView descriptionView;
        public View parentView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.image_tile);
            nameView = itemView.findViewById(R.id.movie_name);
            durationView = itemView.findViewById(R.id.duration);
            descriptionView = itemView.findViewById(R.id.movie_description);

            parentView = itemView.findViewById(R.id.parent);

        }//ending constructor
    }
}
