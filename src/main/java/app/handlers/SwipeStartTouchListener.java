/*
 * Touch listener that waits for the next finger-down on the RecyclerView and then replaces itself
 * with a SwipeReleaseTouchListener carrying the same swipe state. SwipeTouchListener installs it
 * once a swipe is released, so the follow-up touch ends up routed to handleSwipe. It never
 * consumes events.
 */
package app.handlers;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SwipeStartTouchListener implements View.OnTouchListener {
    public final float dY;
    public final boolean isActive;
    public final Canvas canvas;
    public final RecyclerView recyclerView;
    public final SwipeCallback helper;
    public final RecyclerView.ViewHolder viewHolder;
    public final int actionState;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only ACTION_DOWN swaps the listeners; any other event leaves this listener in place.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            recyclerView.setOnTouchListener(
                new SwipeReleaseTouchListener(helper, canvas, recyclerView, viewHolder, dY,
                                             actionState, isActive));
        }
        
        return false;
    }

    public SwipeStartTouchListener(float dX, float dY, int actionState, Canvas canvas,
                                   RecyclerView.ViewHolder viewHolder, RecyclerView recyclerView,
                                   SwipeCallback helper, boolean isActive) {
        this.helper = helper;
        this.canvas = canvas;
        this.recyclerView = recyclerView;
        this.viewHolder = viewHolder;
        this.dY = dY;
        this.actionState = actionState;
        this.isActive = isActive;
    }
}
