package com.expandablelistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.swipemenulistview.ContentViewWrapper;

/**
 * Stand-in for the swipe-menu widget library's adapter (com.expandablelistview.BaseSwipeAdapter):
 * subclasses make the row content in getGroupViewWrapper and getChildViewWrapper, and this class
 * puts it in a row that can show a swipe menu. isGroupSelectable and isChildEnabled tell
 * SwipeMenuExpandableListView whether a row may show its menu.
 */
public abstract class BaseSwipeAdapter extends BaseExpandableListAdapter {

    public abstract ContentViewWrapper getGroupViewWrapper(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent);

    public abstract ContentViewWrapper getChildViewWrapper(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent);

    /** Whether a group row shows its menu when swiped. */
    public abstract boolean isGroupSelectable(int groupPosition);

    /** Whether a child row shows its menu when swiped. */
    public abstract boolean isChildEnabled(int groupPosition, int childPosition);

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        SwipeMenuRow row = (SwipeMenuRow) convertView;
        return wrap(row, getGroupViewWrapper(groupPosition, isExpanded, row == null ? null : row.content, parent),
                parent, groupPosition, -1);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        SwipeMenuRow row = (SwipeMenuRow) convertView;
        return wrap(row, getChildViewWrapper(groupPosition, childPosition, isLastChild,
                row == null ? null : row.content, parent), parent, groupPosition, childPosition);
    }

    /**
     * A recycled row whose content was reused is kept, and keeps an open menu only while it shows
     * the same position (childPosition -1 for a group row); otherwise a new row is made around the
     * content.
     */
    private View wrap(SwipeMenuRow row, ContentViewWrapper wrapper, ViewGroup parent, int groupPosition,
            int childPosition) {
        if (row == null || !wrapper.isConverted()) {
            row = new SwipeMenuRow(parent.getContext(), wrapper.getView());
        } else if (row.groupPosition != groupPosition || row.childPosition != childPosition) {
            row.closeMenu();
        }
        row.groupPosition = groupPosition;
        row.childPosition = childPosition;
        return row;
    }
}
