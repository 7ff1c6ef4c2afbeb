/*
 * Single method that reports, as a boolean, whether a step passes validation.
 */
package com.selrino.selrino.intefaces;

public interface Steps {
    boolean validate();
}
