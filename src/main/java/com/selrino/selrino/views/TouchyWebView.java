/*
 * A WebView that, when flagged as inside a scroll container, measures itself at its full content
 * height and fixes its layout height to that value. The outer scroller then does all scrolling.
 * Otherwise it measures like a plain WebView.
 */
package com.selrino.selrino.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

public class TouchyWebView extends WebView {

    public TouchyWebView(Context context) {
        super(context);
    }

    /**
     * Defaults to true. Only the two-argument constructor reads the XML attribute.
     */
    private boolean webViewInsideScroll = true;


    public TouchyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the boolean isWebViewInsideScroll from the app's custom attribute namespace, with
        // a default of true.
        setWebViewInsideScroll(attrs.getAttributeBooleanValue(RESOURCE_NAMESPACE, "isWebViewInsideScroll", true));


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isWebViewInsideScroll()) {
            // MEASURED_SIZE_MASK is the largest size a measure spec can carry. Used as AT_MOST, it
            // leaves the height effectively unbounded, so the WebView measures to its content.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST));
            ViewGroup.LayoutParams params = getLayoutParams();
            // Writing the measured height into the layout params makes the parent lay the view out
            // at its full content height.
            params.height = getMeasuredHeight();

            setLayoutParams(params);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public boolean isWebViewInsideScroll() {
        return webViewInsideScroll;
    }

    public void setWebViewInsideScroll(boolean webViewInsideScroll) {
        this.webViewInsideScroll = webViewInsideScroll;
    }

    /**
     * Namespace used to look up custom XML attributes declared by the app.
     */
    public static final String RESOURCE_NAMESPACE = "http://schemas.android.com/apk/res-auto";



}
