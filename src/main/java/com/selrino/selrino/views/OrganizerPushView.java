/*
 * Organizer card with a switch whose state shows whether LocalNotificationHelper holds a reminder
 * for the mirette; toggling the switch creates or removes that reminder. setup attaches the only
 * change listener, so it must run before the switch is used. Calling it again for another mirette
 * rebinds the switch to that one.
 */
package com.selrino.selrino.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.selrino.selrino.R;
import com.selrino.selrino.database.Mirette;
import com.selrino.selrino.utils.LocalNotificationHelper;
import com.selrino.selrino.utils.Localize;

/**
 * Organizer card: switch setting a local reminder one hour before the event
 */
public class OrganizerPushView extends RelativeLayout {

    private TextView mText;
    private SwitchCompat mSwitch;

    public OrganizerPushView(Context context) {
        super(context);
        init();
    }

    public OrganizerPushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrganizerPushView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_organizer_push, this);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mText = findViewById(R.id.text);
        mSwitch = findViewById(R.id.swit);

        mText.setText(Localize.translate("app_organizer_push_event_reminder"));
    }

    public void setup(final Mirette mirette) {
        // The listener is detached before the stored state is loaded. Otherwise setChecked would
        // fire the previous listener and create or remove a reminder as a side effect.
        mSwitch.setOnCheckedChangeListener(null);
        mSwitch.setChecked(LocalNotificationHelper.isSet(mirette));
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checked creates the reminder and unchecked removes it, both for the mirette
                // passed to the latest setup.
                if (isChecked) {
                    LocalNotificationHelper.createReminderNotification(getContext(), mirette);
                } else {
                    LocalNotificationHelper.removeNotification(getContext(), mirette);
                }
            }
        });
    }
}
