/*
 * Two callbacks that each receive a Mirette, one for deletion and one for a click.
 */
package com.selrino.selrino.intefaces;

import com.selrino.selrino.database.Mirette;

public interface HorizontalMiretteAdapterInterface {
    void deleteMirette (Mirette m);
    void onClickMirette (Mirette m);
}
