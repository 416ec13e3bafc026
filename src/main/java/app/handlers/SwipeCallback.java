package app.handlers;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swiping a fast sale row uncovers an action (SwipeActionDecorator paints it) instead of removing
 * the row: swipeDirection 1 none shown, 2 the left action, 3 the right action. A tap on the
 * uncovered action (pendingAction) runs it through actions; the touch listeners chain
 * SwipeTouchListener, SwipeStartTouchListener and SwipeReleaseTouchListener.
 */
public final class SwipeCallback extends ItemTouchHelper.SimpleCallback {
    public final SwipeActions actions;
    public boolean isActive = false;
    public int swipeDirection = 1;
    public RectF pendingAction = null;
    public RecyclerView.ViewHolder swipedHolder = null;

    public SwipeCallback(SwipeActions actions) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.actions = actions;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        if (isActive) {
            isActive = swipeDirection != 1;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            if (swipeDirection != 1) {
                if (swipeDirection == 2) dX = Math.max(dX, 280.0f);
                if (swipeDirection == 3) dX = Math.min(dX, -280.0f);
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            } else {
                recyclerView.setOnTouchListener(new SwipeTouchListener(dX, dY, actionState, c, viewHolder, recyclerView, this, isCurrentlyActive));
            }
        }
        if (swipeDirection == 1) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
        swipedHolder = viewHolder;
    }

    /** The finger lifted from an uncovered row: the row slides back and a tap on the action runs it. */
    public static void handleSwipe(SwipeCallback helper, Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dY, int actionState, boolean isActive, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return;
        }
        ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, viewHolder.itemView, 0.0f, dY, actionState, isActive);
        recyclerView.setOnTouchListener(null);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            recyclerView.getChildAt(i).setClickable(true);
        }
        helper.isActive = false;
        if (helper.actions != null && helper.pendingAction != null && helper.pendingAction.contains(event.getX(), event.getY())) {
            if (helper.swipeDirection == 2) {
                helper.actions.onLeftClicked(viewHolder.getAdapterPosition());
            } else if (helper.swipeDirection == 3) {
                helper.actions.onRightClicked(viewHolder.getAdapterPosition());
            }
        }
        helper.swipeDirection = 1;
        helper.swipedHolder = null;
    }

    /** Draws text centred in rect. */
    public static void drawLabel(String text, Canvas c, RectF rect, Paint p) {
        p.setColor(0xFFFFFFFF);
        p.setAntiAlias(true);
        p.setTextSize(40.0f);
        float width = p.measureText(text);
        c.drawText(text, rect.centerX() - width / 2, rect.centerY() + p.getTextSize() / 2 - 10.0f, p);
    }
}
