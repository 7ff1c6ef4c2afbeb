/*
 * A three-part toggle built from left, center and right text views. A touch on one part highlights
 * it: that part gets white text on the rounded red background, and the other two get black text
 * with no background. The optional handler is then told which part was touched. The left part is
 * selected when the view is built, and no callback fires for that.
 */
package com.selrino.selrino.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selrino.selrino.R;
import com.selrino.selrino.intefaces.SelectorViewHandler;

public class SelectorView extends LinearLayout implements View.OnTouchListener {

    TextView leftTextView;
    TextView centerTextView;
    TextView rightTextView;

    SelectorViewHandler selectorViewHandler;

    public SelectorView(Context context) {
        super(context);
        init();
    }

    public SelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this method, so a view built in code or from XML gets the same
     * children and listeners.
     */
    private void init() {
        inflate(getContext(), R.layout.selector_view, this);
        this.leftTextView = findViewById(R.id.textLeft);
        this.centerTextView = findViewById(R.id.textCenter);
        this.rightTextView = findViewById(R.id.textRight);

        this.leftTextView.setOnTouchListener(this);
        this.centerTextView.setOnTouchListener(this);
        this.rightTextView.setOnTouchListener(this);

        // No handler can be set yet at this point, so the first selection triggers no callback.
        select(ButtonType.LEFT);

    }

    /**
     * Sets only the text. The highlighted part stays as it is.
     */
    public void setup(String leftLabel, String centerlabel, String rightLabel) {
        this.leftTextView.setText(leftLabel);
        this.centerTextView.setText(centerlabel);
        this.rightTextView.setText(rightLabel);
    }

    /**
     * Sets the colours and background of all three parts on each call, so exactly one part is
     * highlighted afterwards. Any value other than LEFT or CENTER falls through to the right
     * branch.
     */
    private void select(ButtonType who) {
        if (who == ButtonType.LEFT) {
            this.leftTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
            this.centerTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryBlack));
            this.rightTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryBlack));
            this.leftTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_red_big));
            this.centerTextView.setBackground(null);
            this.rightTextView.setBackground(null);
        } else if (who == ButtonType.CENTER) {
            this.leftTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryBlack));
            this.centerTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
            this.rightTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryBlack));
            this.leftTextView.setBackground(null);
            this.centerTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_red_big));
            this.rightTextView.setBackground(null);
        } else {
            this.leftTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryBlack));
            this.centerTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryBlack));
            this.rightTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
            this.leftTextView.setBackground(null);
            this.centerTextView.setBackground(null);
            this.rightTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.rounded_red_big));
        }
    }

    /**
     * Can stay null. onTouch then updates the highlight without calling anything.
     */
    public void setSelectorViewHandler(SelectorViewHandler handler) {
        this.selectorViewHandler = handler;
    }

    /**
     * Runs for every touch event, not only on release, so a single gesture can call the same
     * handler method more than once. Returning false lets the touched view carry on with its own
     * event handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == this.leftTextView) {
            select(ButtonType.LEFT);
            if (this.selectorViewHandler != null) {
                this.selectorViewHandler.leftButtonHandler();
            }
        } else if (v == this.centerTextView) {
            select(ButtonType.CENTER);
            if (this.selectorViewHandler != null) {
                this.selectorViewHandler.centerButtonHandler();
            }
        } else if (v == this.rightTextView) {
            select(ButtonType.RIGHT);
            if (this.selectorViewHandler != null) {
                this.selectorViewHandler.rightButtonHandler();
            }
        }
        return false;
    }

    enum ButtonType {
        LEFT, CENTER, RIGHT
    }
}
