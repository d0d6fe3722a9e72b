package com.swipemenulistview;

import android.view.View;

/**
 * Stand-in for the swipe-menu widget library's row result (com.swipemenulistview.ContentViewWrapper):
 * the row content view an adapter made, and whether it is the recycled view it was handed (true) or
 * a new one (false).
 */
public class ContentViewWrapper {

    private final View view;
    private final boolean converted;

    public ContentViewWrapper(View view, boolean converted) {
        this.view = view;
        this.converted = converted;
    }

    public View getView() {
        return view;
    }

    public boolean isConverted() {
        return converted;
    }
}
