/*
 * Title-less dialog fragment that inflates the layout resource id found under "layout" in its
 * arguments. It fills an optional TextView with id text with a translated message and closes when
 * its view is tapped.
 */
package com.selrino.selrino.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.selrino.selrino.R;
import com.selrino.selrino.utils.Localize;

/**
 * Dialog showing the layout given in the arguments under "layout"
 */
public class CustomDialogFragment extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme; only the title bar is removed.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No arguments and a missing key both give 0.
        int layout = getArguments() != null ? getArguments().getInt("layout", 0) : 0;
        if (layout == 0) {
            // A null view leaves the dialog without content.
            return null;
        }

        View view = inflater.inflate(layout, container, false);

        // Layouts without a text view give null here, which fails instanceof, so they are shown
        // unchanged.
        View text = view.findViewById(R.id.text);
        if (text instanceof TextView) {
            ((TextView) text).setText(Localize.translate("app_tags_minimum"));
        }

        // A tap anywhere on the root view dismisses the dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
