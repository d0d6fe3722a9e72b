package com.expandablelistview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Part of the swipe-menu widget stand-in: the list row BaseSwipeAdapter returns, holding the
 * adapter's content view and, while shown, the menu view to its right.
 */
class SwipeMenuRow extends LinearLayout {

    final View content;
    /** The position the row shows; childPosition is -1 for a group row. */
    int groupPosition;
    int childPosition;
    private View menuView;

    SwipeMenuRow(Context context, View content) {
        super(context);
        setOrientation(HORIZONTAL);
        this.content = content;
        addView(content, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    void showMenu(View view) {
        closeMenu();
        menuView = view;
        addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    void closeMenu() {
        if (menuView != null) {
            removeView(menuView);
            menuView = null;
        }
    }
}
