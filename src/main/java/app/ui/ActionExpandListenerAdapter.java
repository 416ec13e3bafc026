package app.ui;

import android.view.MenuItem;

/** Hands a menu item's expand and collapse on to an ActionExpandCallback; both always go ahead. */
public final class ActionExpandListenerAdapter implements MenuItem.OnActionExpandListener {
    public final ActionExpandCallback callback;

    public ActionExpandListenerAdapter(ActionExpandCallback callback) {
        this.callback = callback;
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem item) {
        callback.onExpand();
        return true;
    }

    @Override
    public final boolean onMenuItemActionCollapse(MenuItem item) {
        callback.onCollapse();
        return true;
    }
}
