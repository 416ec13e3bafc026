/*
 * Touch listener that watches for the end of a swipe on a list row and records the swipe direction
 * in the shared SwipeCallback. On release or cancel it marks the helper active and picks a
 * direction from the horizontal offset. Once a direction other than 1 is set, it replaces itself
 * with a SwipeStartTouchListener and makes the visible rows non-clickable. Events are never
 * consumed.
 */
package app.handlers;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SwipeTouchListener implements View.OnTouchListener {
    public final float dY;
    public final boolean isActive;
    public final Canvas canvas;
    public final RecyclerView recyclerView;
    public final SwipeCallback helper;
    public final RecyclerView.ViewHolder viewHolder;
    public final float dX;
    public final int actionState;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean isActionUpOrCancel = false;
        if (event.getAction() == MotionEvent.ACTION_CANCEL ||
            event.getAction() == MotionEvent.ACTION_UP) {
            isActionUpOrCancel = true;
        }
        
        // Written on every event, so any action other than up or cancel clears the flag again.
        helper.isActive = isActionUpOrCancel;
        
        if (isActionUpOrCancel) {
            // Offsets beyond 300 either way pick a side: dX -350 gives 3, dX 350 gives 2, and dX
            // 100 leaves swipeDirection as it was.
            if (dX < -300.0f) {
                helper.swipeDirection = 3;
            } else if (dX > 300.0f) {
                helper.swipeDirection = 2;
            }
            
            // With swipeDirection still 1 nothing is swapped and the rows stay clickable.
            if (helper.swipeDirection != 1) {
                recyclerView.setOnTouchListener(
                    new SwipeStartTouchListener(dX, dY, actionState, canvas, viewHolder,
                                               recyclerView, helper, isActive));
                
                // Only the children attached at this moment are disabled; rows bound later keep
                // their own clickable state.
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View child = recyclerView.getChildAt(i);
                    child.setClickable(false);
                }
            }
        }
        
        return false;
    }

    public SwipeTouchListener(float dX, float dY, int actionState, Canvas canvas,
                             RecyclerView.ViewHolder viewHolder, RecyclerView recyclerView,
                             SwipeCallback helper, boolean isActive) {
        this.helper = helper;
        this.dX = dX;
        this.canvas = canvas;
        this.recyclerView = recyclerView;
        this.viewHolder = viewHolder;
        this.dY = dY;
        this.actionState = actionState;
        this.isActive = isActive;
    }
}
