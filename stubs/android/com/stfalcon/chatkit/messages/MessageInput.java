// Stand-in for com.stfalcon.chatkit.messages.MessageInput (stfalcon ChatKit, not served here).
// A text field with a send button (enabled when there is text); on send the InputListener gets the text
// and the field is emptied when onSubmit returns true. Views are built in code (no resources).
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class MessageInput extends LinearLayout {

    private EditText messageInput;
    private ImageButton messageSendButton;
    private InputListener inputListener;

    public MessageInput(Context context) {
        super(context);
        init();
    }

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        // None of ChatKit's own layout attributes for this view, such as the hint, the colours or
        // the attachment button, are read. Only the plain LinearLayout attributes take effect.
        init();
    }

    public MessageInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        messageInput = new EditText(getContext());
        messageInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        messageInput.setMaxLines(5);
        addView(messageInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        messageSendButton = new ImageButton(getContext());
        messageSendButton.setImageResource(android.R.drawable.ic_menu_send);
        messageSendButton.setEnabled(false);
        addView(messageSendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                messageSendButton.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        messageSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputListener != null && inputListener.onSubmit(messageInput.getText().toString())) {
                    messageInput.setText("");
                }
            }
        });
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public EditText getInputEditText() {
        return messageInput;
    }

    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }
}
