// Stand-in for com.yayandroid.locationmanager.providers.dialogprovider.DialogProvider (yayandroid
// LocationManager 2.x, not served here). Extended by views/CustomMessageDialogProvider: it builds the dialog
// and reports its buttons to the listener set by whoever shows it.
package com.yayandroid.locationmanager.providers.dialogprovider;

import android.app.Dialog;
import android.content.Context;

import com.yayandroid.locationmanager.listener.DialogListener;

public abstract class DialogProvider {

    private DialogListener dialogListener;

    public abstract Dialog getDialog(Context context);

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    public DialogListener getDialogListener() {
        return dialogListener;
    }
}
