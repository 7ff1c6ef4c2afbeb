/*
 * Edit text that switches between two sp text sizes: from while empty and to once it holds text,
 * 15 and 20 by default. Nothing changes until init installs a TextWatcher, and each init call adds
 * another watcher.
 */
package com.selrino.selrino.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;

public class EditTextSized extends androidx.appcompat.widget.AppCompatEditText
{
    private int from = 15;
    private int to = 20;

    public EditTextSized(Context context) {
        super(context);
    }

    public EditTextSized(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextSized(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The watcher reads the fields when text changes, so later calls change sizes for watchers
     * already added.
     */
    public void init(int from, int to)
    {
        this.from = from;
        this.to = to;

        init();
    }

    public void init()
    {
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the view's own text rather than s: typing a first "a" gives length 1 and
                // 20 sp, and deleting it returns to 15 sp. The size is applied only on the next
                // change, never by init itself.
                if(EditTextSized.this.getText().length() > 0)
                {
                    EditTextSized.this.setTextSize(TypedValue.COMPLEX_UNIT_SP, to);
                }
                else
                {
                    EditTextSized.this.setTextSize(TypedValue.COMPLEX_UNIT_SP, from);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

}
