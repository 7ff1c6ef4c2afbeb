/*
 * Single callback that delivers a list of Category objects when loading completes.
 */
package com.selrino.selrino.intefaces;

import com.selrino.selrino.database.Category;

import java.util.ArrayList;

public interface LoadBusinessesInterface {
    void completion (ArrayList<Category> cats);
}
