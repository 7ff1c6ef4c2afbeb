// Stand-in for com.yayandroid.locationmanager.listener.DialogListener (yayandroid LocationManager 2.x, not
// served here). What DialogProvider.getDialogListener() returns (views/CustomMessageDialogProvider).
package com.yayandroid.locationmanager.listener;

public interface DialogListener {

    void onPositiveButtonClick();

    void onNegativeButtonClick();
}
