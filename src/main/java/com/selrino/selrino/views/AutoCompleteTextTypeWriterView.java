/*
 * Reveals a hint on an autocomplete text field one character at a time, like a typewriter.
 * animateHint stores the text, resets the index, clears any running animation and posts
 * characterAdder on a Handler. Each run shows a longer prefix of the text as the hint and posts
 * itself again after mDelay milliseconds. cancel removes pending runs and blanks the hint.
 */
package com.selrino.selrino.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

public class AutoCompleteTextTypeWriterView extends androidx.appcompat.widget.AppCompatAutoCompleteTextView
{
    private CharSequence mText;
    private int mIndex;
    private long mDelay = 40; //Default 40ms delay
    private Handler mHandler = new Handler();
    /**
     * Each run shows one more character of mText as the hint while characters remain; mIndex
     * counts how many are shown.
     */
    private Runnable characterAdder = new Runnable()
    {
        @Override
        public void run() {
            if(mIndex + 1 <= mText.length())
            {
                setHint(mText.subSequence(0, ++mIndex));
            }
            if(mIndex <= mText.length()) {
                mHandler.postDelayed(characterAdder, mDelay);
            }
        }
    };

    public AutoCompleteTextTypeWriterView(Context context) {
        super(context);
    }

    public AutoCompleteTextTypeWriterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCompleteTextTypeWriterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void animateHint(CharSequence text)
    {
        // A null text leaves any running animation and the current hint untouched.
        if(text == null)
        {
            return;
        }
        mText = text;
        mIndex = 0;
        setHint("");
        // Cancelling before posting keeps only one chain of characterAdder running, so a new text
        // replaces an animation in progress.
        cancel();
        mHandler.postDelayed(characterAdder, mDelay);
    }

    /**
     * Spreads a total duration over the characters with integer division: 2000 ms for 50
     * characters gives 40 ms each. Empty text keeps the current delay.
     */
    public void animateHint(CharSequence text, long totalduration)
    {
        if(text.length() > 0)
        {
            setCharacterDelay(totalduration/text.length());
        }

        animateHint(text);
    }

    public void setCharacterDelay(long millis)
    {
        mDelay = millis;
    }

    public void cancel()
    {
        mHandler.removeCallbacks(characterAdder);
        setHint("");
    }
}
