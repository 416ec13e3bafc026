package app.handlers;

/**
 * What a swiped fast sale row does: the left action (discount) or the right action (delete) of the
 * row at position.
 */
public abstract class SwipeActions {
    public abstract void onLeftClicked(int position);

    public abstract void onRightClicked(int position);
}
