/*
 * Refreshes the player's controls on every touch of the view it is attached to. It returns false
 * so the touch still reaches that view's own handling.
 */
package app.ads;

import android.view.MotionEvent;
import android.view.View;

import com.pelnerex.trenzvd.activity.ExoPlayerActivityNew;

public class PlayerTouchListener implements View.OnTouchListener {
    public final ExoPlayerActivityNew exoPlayerActivity;

    public PlayerTouchListener(ExoPlayerActivityNew exoPlayerActivity) {
        this.exoPlayerActivity = exoPlayerActivity;
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        exoPlayerActivity.updateControls();
        return false;
    }
}//ending class
