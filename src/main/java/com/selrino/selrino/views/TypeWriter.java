/*
 * Reveals text one character at a time by posting a Runnable to a Handler every mDelay
 * milliseconds, each run showing one more character. animateText resets the state and starts the
 * chain, and cancel removes pending posts. The Handler belongs to the thread that built the view.
 */
package com.selrino.selrino.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that shows characters of a String consecutively.
 */
public class TypeWriter extends AppCompatTextView {
    /**
     * Pause between characters in milliseconds, 50 by default.
     */
    private long mDelay = 50;


    private CharSequence mText;
    private int mIndex;
    private Handler mHandler = new Handler();

    public TypeWriter(Context context) {
        super(context);
    }

    public TypeWriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateText(CharSequence text) {
        if(text == null) {
            return;
        }
		Log.d("TypeWriter", "animate \""+ text +"\" with charDelay=" + this.mDelay );
        mText = text;
        mIndex = 0;

        setText("");
        // Cancelling before posting drops any pending step from an earlier animation, so only one
        // chain runs at a time.
        cancel();
        mHandler.postDelayed(characterAdder, mDelay);
    }

    /**
     * Spreads the given duration across the characters using integer division. For example, 1000
     * ms over "abc" gives 333 ms per character. An empty string keeps the previous delay.
     */
    public void animateText(CharSequence s, long duration) {
        if (s.length() > 0) {
            setCharacterDelay(duration / s.length());
        }
        animateText(s);
    }

    public void setCharacterDelay(long millis) {
        mDelay = millis;
    }

    public void cancel() {
        mHandler.removeCallbacks(characterAdder);
    }

    private Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            // For "abc", the runs show "a", then "ab", then "abc".
            if (mIndex + 1 <= mText.length()) {
                setText(mText.subSequence(0, ++mIndex));
            }
			

            // Posts the next step until every character is shown.
            if(mIndex < mText.length()) {
                mHandler.postDelayed(characterAdder, mDelay);
            }
        }
    };
}
