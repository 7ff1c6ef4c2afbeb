/*
 * Callbacks for a deeplink result: an Intent, a supermatch opening, a TabType switch with an
 * optional pop to root, a titled logout dialog, or error.
 */
package com.selrino.selrino.intefaces;

import android.content.Intent;

import com.selrino.selrino.enumerations.TabType;

public interface DeeplinkCompletionHandler {
    void completeWithIntent (Intent intent);

    void completeOpenSupermatch ();

    void completeWithChangeTab (TabType tab, boolean popToRoot);

    void showDialogAndLogout (String title, String message);

    void error ();
}
