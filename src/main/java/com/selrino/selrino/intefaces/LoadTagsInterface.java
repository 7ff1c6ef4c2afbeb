/*
 * Single callback that delivers a list of Theme objects on completion.
 */
package com.selrino.selrino.intefaces;

import com.selrino.selrino.database.Theme;

import java.util.ArrayList;

public interface LoadTagsInterface {
    void completion (ArrayList<Theme> themes);
}
