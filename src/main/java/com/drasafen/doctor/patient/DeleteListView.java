/*
 * Adds swipe-to-reveal delete buttons to a ListView. Every touch is passed from onTouch to a
 * GestureDetector, which calls back onDown, onFling and onScroll on this same object. onDown
 * remembers which row the finger landed on. A left fling then inflates a button into that row, and
 * a right fling or a vertical scroll removes it again. The fields itemContainer, deleteButton and
 * isDeleting carry that shown-button state from one callback to the next, and the button's clicks
 * go to a DeleteClickListener built with this view.
 */
package com.drasafen.doctor.patient;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.drasafen.doctor.R;

public class DeleteListView extends ListView implements GestureDetector.OnGestureListener, android.view.View.OnTouchListener {

    /**
     * Row view that holds the shown button; set in onFling and read later to remove the button, so
     * it only means something while isDeleting is true.
     */
    ViewGroup itemContainer;
    /**
     * True from the moment a button is added until it is removed; it decides which branch of
     * onFling can run and stops onDown from moving touchedPosition.
     */
    boolean isDeleting;
    View deleteButton;
    private GestureDetector gestureDetector;
    DeleteListener deleteListener;
    /**
     * Adapter position under the last down event, or INVALID_POSITION when the touch missed every
     * row.
     */
    int touchedPosition;

    public DeleteListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The detector reports gestures back to this object, but only for events that onTouch
        // feeds it.
        gestureDetector = new GestureDetector(context, this);
        setOnTouchListener(this);
    }

    public interface DeleteListener {
        public void onDelete(int index);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (!isDeleting) { // 如果未点中删除，obtain最新的可以被删除的item
            int x = (int) e.getX();
            int y = (int) e.getY();
            // pointToPosition gives an adapter position, not a child index; onFling converts it.
            touchedPosition = pointToPosition(x, y);
        }
        // Returning false leaves the event unconsumed, so the ListView still scrolls and handles
        // clicks as usual.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only a mostly horizontal fling on a row counts; a fling with equal horizontal and
        // vertical speed, or one that starts off the rows, does nothing.
        if (!isDeleting && touchedPosition != INVALID_POSITION && velocityX < 0 && Math.abs(velocityX) > Math.abs(velocityY)) {// 未删除状态下向左滑动
            deleteButton = LayoutInflater.from(getContext()).inflate(R.layout.delete_button, null);
            deleteButton.setOnClickListener(new DeleteClickListener(this));
            int firstVisiblePosition = getFirstVisiblePosition();
            // getChildAt counts only visible children, so the first visible position is
            // subtracted: touched row 12 with row 10 first on screen gives child 2. The cast needs
            // the row's root to be a ViewGroup.
            itemContainer = (ViewGroup) getChildAt(touchedPosition-firstVisiblePosition);
            // The width is 250 raw pixels. These RelativeLayout rules only take effect when the
            // row root is a RelativeLayout.
            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(250, RelativeLayout.LayoutParams.MATCH_PARENT);
            lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lps.addRule(RelativeLayout.CENTER_VERTICAL);
            itemContainer.addView(deleteButton, lps);
            isDeleting = true;
        } else if (isDeleting && velocityX > 0 && Math.abs(velocityX) > Math.abs(velocityY)) {// 删除状态下向右滑动
            // Removes the button from the container saved at fling time.
            itemContainer.removeView(deleteButton);
            // Dropping the reference means the next left fling inflates a fresh button.
            deleteButton = null;
            isDeleting = false;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // A vertical scroll takes a showing button away, since its row may be reused for another
        // item.
        if (isDeleting && Math.abs(distanceY) > Math.abs(distanceX)) {
            itemContainer.removeView(deleteButton);
            deleteButton = null;
            isDeleting = false;
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector's result decides whether this touch listener consumes the event.
        return gestureDetector.onTouchEvent(event);
    }

    public void setOnDeleteListener(DeleteListener listener) {
        deleteListener = listener;
    }

}
