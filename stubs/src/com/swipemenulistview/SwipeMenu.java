package com.swipemenulistview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the swipe-menu widget library's menu (com.swipemenulistview.SwipeMenu): the items
 * a menu creator adds with addMenuItem(item), shown side by side.
 */
public class SwipeMenu {

    private final Context context;
    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * A row of the item views, left to right in the order added. Each item view is tagged with its
     * index (Integer) and calls listener when tapped.
     */
    public LinearLayout createView(View.OnClickListener listener) {
        LinearLayout menuView = new LinearLayout(context);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < items.size(); i++) {
            LinearLayout itemView = items.get(i).createView(context);
            itemView.setTag(Integer.valueOf(i));
            itemView.setOnClickListener(listener);
            menuView.addView(itemView);
        }
        return menuView;
    }
}
