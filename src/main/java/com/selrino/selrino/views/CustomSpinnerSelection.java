/*
 * Reads of the selected position go to the spinner normally, but return 0 while performClick is
 * running.
 */
package com.selrino.selrino.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Customized Spinner that reports position 0 as selected while a click is being performed.
 */
public class CustomSpinnerSelection extends AppCompatSpinner
{
    /**
     * True means report the real selected position; false only during performClick.
     */
    private boolean mToggleFlag = true;

    public CustomSpinnerSelection(Context context) {
        super(context);
    }

    public CustomSpinnerSelection(Context context, int mode) {
        super(context, mode);
    }

    public CustomSpinnerSelection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinnerSelection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomSpinnerSelection(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    @Override
    public int getSelectedItemPosition() {
        return mToggleFlag ? super.getSelectedItemPosition() : 0;
    }

    @Override
    public boolean performClick() {
        // The flag is cleared just around the base click, so anything the click triggers that
        // reads the position sees 0, and callers afterwards see the real value.
        mToggleFlag = false;
        boolean state = super.performClick();
        mToggleFlag = true;
        return state;
    }

}
