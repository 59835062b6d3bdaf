/*
 * Vertical LinearLayout that limits a text child to maxCollapsedLines and uses a button to animate
 * between the limited and full heights. setText flags the layout for remeasuring; the next
 * onMeasure measures the text at full length, records fullHeight, limits the lines while the
 * expanded flag is true, and shows the button only when the text has more lines than the limit.
 * onClick flips the flag and runs an ExpandAnimation from the current height to a target height,
 * while onInterceptTouchEvent withholds touches from the children. Children with ids
 * expandable_text and expand_collapse must exist by onFinishInflate.
 */
package com.ms.square.android.expandabletextview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Expandable TextView: a vertical layout whose text can be collapsed to a
 * maximum number of lines and expanded again with a toggle button.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    /** The TextView to show Expandable TextView */
    public TextView textView;

    /** The ImageButton to toggle expand/collapse*/
    public ImageButton toggleButton;

    /**
     * Duration in milliseconds of each ExpandAnimation; overwritten from attributes in
     * initAttributes.
     */
    public int animDuration = 300;
    /**
     * Text alpha at animation start; applyTransformation ramps it linearly to 1, and a value of
     * exactly 1 skips the alpha updates.
     */
    public float animAlphaStart = 0.7f;

    public Drawable expandDrawable;
    public Drawable collapseDrawable;

    /**
     * True from a click until the animation ends; while true, onInterceptTouchEvent takes all
     * touches from the children.
     */
    public boolean animating;
    /**
     * Starts true, the state in which onMeasure limits the text to maxCollapsedLines and the
     * button shows expandDrawable.
     */
    public boolean expanded = true;

    /**
     * Set by setText so the next onMeasure recomputes line count and heights; cleared there so
     * later passes measure normally.
     */
    public boolean needsMeasure;

    /**
     * Layout height with the text limited, saved in onMeasure while the flag is true and used as
     * the target when toggling back to that state.
     */
    public int expandedHeight;
    /**
     * Height the text needs for all its lines plus top and bottom compound padding.
     */
    public int fullHeight;
    /**
     * Layout height minus text height, read after layout; subtracted in the animation so the
     * text's max height leaves room for the rest of the layout.
     */
    public int textPaddingOffset;

    public OnExpandStateChangeListener listener;
    public SparseBooleanArray collapseStates;

    /**
     * Key under which the flag is stored in collapseStates on each toggle.
     */
    public int position;

    /** The max collapsed lines which can be changed in attributes */
    public int maxCollapsedLines;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    /**
     * Reads styled attributes with defaults of 8 lines, 300 ms and 0.7 alpha, and falls back to
     * bundled icons when a drawable attribute is absent. The view starts GONE until setText
     * supplies non-empty text.
     */
    public final void initAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        maxCollapsedLines = typedArray.getInt(R.styleable.ExpandableTextView_maxCollapsedLines, 8);
        animDuration = typedArray.getInt(R.styleable.ExpandableTextView_animDuration, 300);
        animAlphaStart = typedArray.getFloat(R.styleable.ExpandableTextView_animAlphaStart, 0.7f);
        expandDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_expandDrawable);
        collapseDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_collapseDrawable);

        if (expandDrawable == null) {
            expandDrawable = getCompatDrawable(getContext(), R.drawable.ic_expand_small_holo_light);
        }

        if (collapseDrawable == null) {
            collapseDrawable = getCompatDrawable(getContext(), R.drawable.ic_collapse_small_holo_light);
        }

        typedArray.recycle();

        // This call goes through the override below, which rejects horizontal.
        setOrientation(LinearLayout.VERTICAL);
        setVisibility(View.GONE);
    }

    @Override
    public void onFinishInflate() {
        // Both children are found by id, so the inflated layout must contain them or the following
        // calls throw.
        textView = (TextView) findViewById(R.id.expandable_text);
        // Clicking the text toggles as well as clicking the button.
        textView.setOnClickListener(this);

        // initialize the expand/collapse button
        toggleButton = (ImageButton) findViewById(R.id.expand_collapse);
        toggleButton.setImageDrawable(expanded ? expandDrawable : collapseDrawable);
        toggleButton.setOnClickListener(this);
    }

    /**
     * Set a text to expandable TextView
     * @param text text
     */
    public void setText(CharSequence text) {
        // Forces onMeasure to redo the line count and heights for the new text.
        needsMeasure = true;

        textView.setText(text);
        // Empty or null text hides the whole layout, and onMeasure skips its work while it is
        // GONE.
        setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Get text from expandabel TextView
     *
     * @return CharSequence TextView text to display
     */
    public CharSequence getText() {
        // Before inflation finishes the text child is absent, so an empty string is returned.
        if (textView == null) {
            return "";
        }
        return textView.getText();
    }

    /**
     * Expand or Collapse
     */
    @Override
    public void onClick(View view) {
        // Nothing to toggle while the button is hidden
        if (toggleButton.getVisibility() != View.VISIBLE) {
            return;
        }

        // toggle the expanded boolean
        expanded = !expanded;

        // update the toggle button
        toggleButton.setImageDrawable(expanded ? expandDrawable : collapseDrawable);

        // remember the state for this position
        if (collapseStates != null) {
            collapseStates.put(position, expanded);
        }
        animating = true;

        // Returning to the flag-true state animates to the saved expandedHeight; otherwise the
        // layout grows by the text's missing height. Example: layout 300, text 240, fullHeight 600
        // gives a target of 300 + 600 - 240 = 660.
        final Animation animation = expanded ?
            new ExpandAnimation(this, getHeight(), expandedHeight) : // expand
            new ExpandAnimation(this, getHeight(), getHeight() + fullHeight - textView.getHeight()); // collapse

        // Keeps the last frame's transformation after the animation ends.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The text dims to the starting alpha; applyTransformation brings it back to 1.
                textView.setAlpha(animAlphaStart);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Drops the kept transformation; the height written into the layout params during
                // the animation stays.
                clearAnimation();
                // Children receive touches again from here.
                animating = false;

                if (listener != null) {
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Cancels any animation still attached to the layout before starting this one.
        clearAnimation();
        startAnimation(animation);
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a pending remeasure, or while hidden, measure normally and leave needsMeasure as
        // it is.
        if (!needsMeasure || getVisibility() == View.GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        needsMeasure = false;
        // The button stays hidden unless the text turns out longer than the limit.
        toggleButton.setVisibility(View.GONE);

        // let the text use all of its lines
        textView.setMaxLines(Integer.MAX_VALUE);

        // measure textview. The height of the textView should be the full size
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Short text keeps all lines and no button; fullHeight and expandedHeight keep their
        // earlier values.
        if (textView.getLineCount() <= maxCollapsedLines) {
            return;
        }

        TextView tempView = textView;

        // get the height of all text lines plus the compound padding
        int lineTop = tempView.getLayout().getLineTop(tempView.getLineCount());
        int compoundPadding = tempView.getCompoundPaddingTop();
        fullHeight = lineTop + compoundPadding + tempView.getCompoundPaddingBottom();

        // collapse the text view
        if (expanded) {
            // Only the flag-true state is limited, so text toggled the other way keeps all its
            // lines through remeasures.
            textView.setMaxLines(maxCollapsedLines);
        }

        toggleButton.setVisibility(View.VISIBLE);

        // Re-measure with new setting. The height of the TextView changes now
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // if it is expanded by default, save the final height
        if (expanded) {
            // Heights of laid-out views are only valid after layout, so the offset is read in a
            // posted Runnable.
            textView.post(new Runnable() {
                @Override
                public void run() {
                    textPaddingOffset = getHeight() - textView.getHeight();
                }
            });

            // Taken from this second measure pass, with the lines limited.
            expandedHeight = getMeasuredHeight();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every touch during an animation also blocks repeated toggles until it ends.
        return animating;
    }

    @Override
    public void setOrientation(int orientation) {
        // Horizontal orientation throws; any other value is passed to LinearLayout.
        if (LinearLayout.HORIZONTAL == orientation) {
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }

    @TargetApi(21)
    public static Drawable getCompatDrawable(Context context, int resId) {
        final Resources resources = context.getResources();
        // Lollipop and later resolve the drawable against the context's theme; older releases use
        // the theme-less overload.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                resources.getDrawable(resId, context.getTheme()) :
            resources.getDrawable(resId);
    }

    /**
     * Interface definition for a callback to be invoked
     * when expand/collapsed.
     */
    public interface OnExpandStateChangeListener {
    }

    /**
     * Animation for expand/collapse
     */
    public class ExpandAnimation extends Animation {

        public final int startHeight;
        public final int endHeight;
        public final View view;

        /**
         * Duration is fixed from animDuration when the animation is built, so later changes affect
         * only new animations.
         */
        public ExpandAnimation(View view, int startHeight, int endHeight) {
            this.view = view;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            setDuration(animDuration);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear height interpolation: from 300 to 660 at time 0.5 gives 480, and the text's
            // max height becomes 480 minus textPaddingOffset.
            int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
            textView.setMaxHeight(newHeight - textPaddingOffset);

            // Gradually change alpha value
            if (Float.compare(animAlphaStart, 1f) != 0) {
                // Alpha rises from animAlphaStart at time 0 to 1 at time 1; 0.7 at half time gives
                // 0.85.
                textView.setAlpha(animAlphaStart + interpolatedTime * (1.0f - animAlphaStart));
            }

            // Writing the height into the layout params and requesting layout resizes the layout
            // on every frame.
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
        }

        @Override
        public boolean willChangeBounds() {
            // Tells the framework that this animation changes the view's bounds.
            return true;
        }
    };

}
