/*
 * Supplies the location manager library with a confirmation dialog that shows a translated message
 * with translated OK and Cancel buttons. The provider is the click listener for both buttons and
 * forwards each press to the library's dialog listener, when one is set.
 */
package com.selrino.selrino.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.selrino.selrino.R;
import com.selrino.selrino.utils.Localize;
import com.yayandroid.locationmanager.providers.dialogprovider.DialogProvider;

public class CustomMessageDialogProvider extends DialogProvider implements DialogInterface.OnClickListener
{
    private String message;
    public CustomMessageDialogProvider(String message)
    {
        this.message = message;
    }
    
    public String message()
    {
        return this.message;
    }

    @Override
    public Dialog getDialog(Context context) {
        // Not cancelable, so back presses and outside touches cannot dismiss it and one of the two
        // buttons must be chosen.
        return new AlertDialog.Builder(context, R.style.AlertDialog)
                .setMessage(Localize.translate(message))
                .setCancelable(false)
                .setPositiveButton(Localize.translate("app_ok"), this)
                .setNegativeButton(Localize.translate("app_cancel"), this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button id falls through and does nothing; with no listener set, both buttons
        // only close the dialog.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (getDialogListener() != null) {
                    getDialogListener().onPositiveButtonClick();
                }
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                if (getDialogListener() != null) {
                    getDialogListener().onNegativeButtonClick();
                }
                break;
        }
    }
}
