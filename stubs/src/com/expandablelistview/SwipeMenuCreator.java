package com.expandablelistview;

import com.swipemenulistview.SwipeMenu;

/**
 * Stand-in for the swipe-menu widget library's menu creator (com.expandablelistview.SwipeMenuCreator):
 * builds the menu a group row shows when swiped left. Child rows get a menu only from a SwipeMenuExpandableCreator.
 */
public interface SwipeMenuCreator {

    /** Adds the items of a group row's menu; adding none leaves the row without a menu. */
    void createGroup(SwipeMenu menu);
}
