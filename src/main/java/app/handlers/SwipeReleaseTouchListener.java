/*
 * Touch listener set on the RecyclerView after a swipe has settled. It forwards each touch event,
 * together with the saved swipe drawing state, to SwipeCallback.handleSwipe. It returns false so
 * the list still receives the event.
 */
package app.handlers;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SwipeReleaseTouchListener implements View.OnTouchListener {
    public final boolean isActive;
    public final Canvas canvas;
    public final RecyclerView recyclerView;
    public final SwipeCallback helper;
    public final RecyclerView.ViewHolder viewHolder;
    /**
     * Horizontal offset passed to handleSwipe unchanged.
     */
    public final float dX;
    public final int actionState;

    public SwipeReleaseTouchListener(SwipeCallback helper, Canvas canvas, RecyclerView recyclerView,
                                     RecyclerView.ViewHolder viewHolder, float dX, int actionState, boolean isActive) {
        this.helper = helper;
        this.canvas = canvas;
        this.recyclerView = recyclerView;
        this.viewHolder = viewHolder;
        this.dX = dX;
        this.actionState = actionState;
        this.isActive = isActive;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // No action filter is applied here, so every touch reaches handleSwipe.
        SwipeCallback.handleSwipe(helper, canvas, recyclerView, viewHolder, dX, actionState, isActive, event);
        return false;
    }
}
