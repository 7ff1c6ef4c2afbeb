// Stand-in for com.amar.library.ui.StickyScrollView (amarjain07 StickyScrollView, not served here).
// DetailCompatActivity (R.id.scrollView in activity_detail) uses only what android.widget.ScrollView has:
// scroll position, scroll-changed and touch listeners, focus settings. No sticky header/footer.
package com.amar.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class StickyScrollView extends ScrollView {

    public StickyScrollView(Context context) {
        super(context);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
