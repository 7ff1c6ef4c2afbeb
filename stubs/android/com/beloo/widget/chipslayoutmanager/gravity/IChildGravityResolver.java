// Stand-in for com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver (beloo ChipsLayoutManager,
// not served here). Gives the gravity of the item at a position inside its row (DetailCompatActivity).
package com.beloo.widget.chipslayoutmanager.gravity;

public interface IChildGravityResolver {

    int getItemGravity(int position);
}
