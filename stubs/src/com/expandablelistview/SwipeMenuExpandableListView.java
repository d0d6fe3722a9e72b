package com.expandablelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.swipemenulistview.SwipeMenu;

/**
 * Stand-in for the swipe-menu widget library's list (com.expandablelistview.SwipeMenuExpandableListView):
 * an ExpandableListView, fed by a BaseSwipeAdapter, where swiping a row to the left shows the menu
 * the creator builds for it to the right of the row's content. Tapping a menu item hides the menu
 * and tells the OnMenuItemClickListener.
 */
public class SwipeMenuExpandableListView extends ExpandableListView {

    public interface OnMenuItemClickListener {
        /**
         * childPosition is -1 for a group row. The menu is hidden whatever this returns.
         */
        boolean onMenuItemClick(int groupPosition, int childPosition, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private SwipeMenuRow openRow;

    public SwipeMenuExpandableListView(Context context) {
        this(context, null);
    }

    public SwipeMenuExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    /**
     * A press that ends further left than it started, by more than the touch slop and more than it
     * moved up or down, is a left swipe on the row where it started. If that row gets a menu, the
     * list is sent a cancel in place of the release, so the swipe does not also click the row.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            downPosition = pointToPosition((int) downX, (int) downY);
            break;
        // The menu appears only on release, and all at once; the swipe-menu library slides the row
        // along with the finger as it moves.
        case MotionEvent.ACTION_UP:
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            if (dx < -touchSlop && -dx > Math.abs(dy) && downPosition != INVALID_POSITION
                    && showMenu(downPosition)) {
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builds the menu for the row at flatPosition and shows it there, closing any menu open on
     * another row. Returns false, showing nothing, when the row may not show a menu or its menu has
     * no items.
     */
    private boolean showMenu(int flatPosition) {
        View view = getChildAt(flatPosition - getFirstVisiblePosition());
        if (menuCreator == null || !(view instanceof SwipeMenuRow)) {
            return false;
        }
        BaseSwipeAdapter adapter = (BaseSwipeAdapter) getExpandableListAdapter();
        long packed = getExpandableListPosition(flatPosition);
        final int groupPosition = getPackedPositionGroup(packed);
        final int childPosition;
        final SwipeMenu menu = new SwipeMenu(getContext());
        if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD) {
            childPosition = getPackedPositionChild(packed);
            if (!(menuCreator instanceof SwipeMenuExpandableCreator) || !adapter.isChildEnabled(groupPosition, childPosition)) {
                return false;
            }
            ((SwipeMenuExpandableCreator) menuCreator).createChild(menu);
        } else {
            childPosition = -1;
            if (!adapter.isGroupSelectable(groupPosition)) {
                return false;
            }
            menuCreator.createGroup(menu);
        }
        if (menu.getItemCount() == 0) {
            return false;
        }
        final SwipeMenuRow row = (SwipeMenuRow) view;
        if (openRow != null && openRow != row) {
            openRow.closeMenu();
        }
        openRow = row;
        row.showMenu(menu.createView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes whatever the listener returns; in the swipe-menu library, a
                // listener that returns true keeps the menu open.
                row.closeMenu();
                if (onMenuItemClickListener != null) {
                    onMenuItemClickListener.onMenuItemClick(groupPosition, childPosition, menu,
                            ((Integer) v.getTag()).intValue());
                }
            }
        }));
        return true;
    }
}
