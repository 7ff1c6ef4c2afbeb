/*
 * Single-method callback that a caller implements to react to an item click.
 */
package com.selrino.selrino.tooltip;

public interface ButtonClick {
    public void onItemClicked();
}
