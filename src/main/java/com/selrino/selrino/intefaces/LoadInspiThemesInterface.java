/*
 * Single callback that delivers a list of Category objects on completion.
 */
package com.selrino.selrino.intefaces;

import com.selrino.selrino.database.Category;

import java.util.ArrayList;

public interface LoadInspiThemesInterface {
    void completion (ArrayList<Category> cats);
}
