package com.expandablelistview;

import com.swipemenulistview.SwipeMenu;

/**
 * Stand-in for the swipe-menu widget library's group-and-child menu creator (com.expandablelistview.SwipeMenuExpandableCreator):
 * createGroup builds the menu of group rows, createChild the menu of child rows.
 */
public interface SwipeMenuExpandableCreator extends SwipeMenuCreator {

    /** Adds the items of a child row's menu; adding none leaves the row without a menu. */
    void createChild(SwipeMenu menu);
}
