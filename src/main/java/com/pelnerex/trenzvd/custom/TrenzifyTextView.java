/*
 * Text view that loads its typeface from the app.ttf asset in every constructor and can type text
 * out one character at a time. animateText stores the text, resets the index, clears the view and
 * schedules typingRunnable on the Handler; each run shows one more character and reschedules
 * itself until the whole text is shown. characterDelay sets the pause between steps.
 */
package com.pelnerex.trenzvd.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TrenzifyTextView extends AppCompatTextView {

    public CharSequence text ;
    public int index;
    public long characterDelay = 30L;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view.
     */
    public Handler handler = new Handler();

    public TrenzifyTextView(Context context) {
        super(context);
        //Setting Font Family
        Typeface myFont = Typeface.createFromAsset(context.getAssets(),"app.ttf");
        setTypeface(myFont);
    }

    public TrenzifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //Setting Font Family
        Typeface myFont = Typeface.createFromAsset(context.getAssets(),"app.ttf");
        setTypeface(myFont);
    }

    public TrenzifyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //Setting Font Family
        Typeface myFont = Typeface.createFromAsset(context.getAssets(),"app.ttf");
        setTypeface(myFont);
    }

    public Runnable typingRunnable = new Runnable() {
        @Override
        public void run() {
            // Shows the first index characters, then advances; with "abc" the view shows "", "a",
            // "ab", "abc" and stops once index passes the length.
            setText(text.subSequence(0, index++));
            if(index <= text.length()) {
                handler.postDelayed(typingRunnable, characterDelay);
            }
        }
    };

    /**
     *
     * @param text the values to be animated inside the textview
     */
    public void animateText(CharSequence text){
        this.text = text;
        index = 0;
        setText("");
        // Removing pending steps first stops an earlier run from continuing alongside the new text
        // and index.
        handler.removeCallbacks(typingRunnable);
        handler.postDelayed(typingRunnable, characterDelay);
    }

    /***
     *
     * @param delay delay between typed characters in milliseconds
     */
    public void setCharacterDelay(long delay){
        // Applies from the next scheduled step, including a run already in progress.
        characterDelay = delay;
    }


}
