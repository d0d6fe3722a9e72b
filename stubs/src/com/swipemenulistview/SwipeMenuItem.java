package com.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the swipe-menu widget library's menu item (com.swipemenulistview.SwipeMenuItem),
 * with the setters the app calls: title size (sp), title colour, title string res, icon res,
 * background colour res and width (px).
 */
public class SwipeMenuItem {

    private int titleSize;
    private int titleColor;
    private int titleRes;
    private int iconRes;
    private int backgroundRes;
    private int width;

    /**
     * The item's view is made later with the list's own context, so this one is not kept.
     */
    public SwipeMenuItem(Context context) {
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * This stays an id until the view is made; the library's item looks up the string at once with
     * its context.
     */
    public void setTitle(int titleRes) {
        this.titleRes = titleRes;
    }

    public void setIcon(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setBackground(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * A column of the given width: the icon above the title, on the background colour.
     */
    LinearLayout createView(Context context) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(backgroundRes);
        if (iconRes != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconRes);
            view.addView(icon);
        }
        if (titleRes != 0) {
            TextView title = new TextView(context);
            title.setText(titleRes);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
            title.setTextColor(titleColor);
            title.setGravity(Gravity.CENTER);
            view.addView(title);
        }
        view.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        return view;
    }
}
