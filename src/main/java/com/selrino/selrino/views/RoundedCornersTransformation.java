/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.selrino.selrino.views;

public class RoundedCornersTransformation {
}
