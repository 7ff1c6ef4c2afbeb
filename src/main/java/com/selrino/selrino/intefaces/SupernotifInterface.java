/*
 * Two callbacks: a no-argument change notice and one that receives a Supernotif to copy.
 */
package com.selrino.selrino.intefaces;

import com.selrino.selrino.models.Supernotif;

public interface SupernotifInterface {
    void didChange();
    void copy (Supernotif supernotif);
}
