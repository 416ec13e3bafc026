/*
 * Draws two action panels behind the row that SwipeCallback marks as swiped: a blue discount panel
 * on the left and a red delete panel on the right, each with its label. On every draw it also
 * records in SwipeCallback the panel that matches the current swipe direction, so the callback can
 * tell which action area is showing.
 */
package app.handlers;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SwipeActionDecorator extends RecyclerView.ItemDecoration {
    public final SwipeCallback cb;

    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Nothing is drawn while no row is swiped, and pendingAction keeps its last value.
        if (this.cb.swipedHolder != null) {
            Paint p = new Paint();
            View item = this.cb.swipedHolder.itemView;
            // Each panel is 280 pixels wide, spans the row's full height and has corners rounded
            // by 16 pixels.
            RectF leftRect = new RectF(item.getLeft(), item.getTop(), item.getLeft() + 280.0f, item.getBottom());
            p.setColor(Color.BLUE);
            c.drawRoundRect(leftRect, 16.0f, 16.0f, p);
            SwipeCallback.drawLabel("İSKONTO", c, leftRect, p);
            RectF rightRect = new RectF(item.getRight() - 280.0f, item.getTop(), item.getRight(), item.getBottom());
            p.setColor(Color.RED);
            c.drawRoundRect(rightRect, 16.0f, 16.0f, p);
            SwipeCallback.drawLabel("SİL", c, rightRect, p);
            // pendingAction is cleared on each draw, so it holds a rectangle only while the
            // direction is 2 (left panel) or 3 (right panel).
            this.cb.pendingAction = null;
            if (this.cb.swipeDirection == 2) {
                this.cb.pendingAction = leftRect;
            } else {
                if (this.cb.swipeDirection == 3) {
                    this.cb.pendingAction = rightRect;
                }
            }
        }
    }

    public SwipeActionDecorator(SwipeCallback cb) {
        super();
        this.cb = cb;
    }
}
