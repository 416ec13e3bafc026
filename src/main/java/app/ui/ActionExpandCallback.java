package app.ui;

/** What a search menu item does when its action view opens or closes. */
public interface ActionExpandCallback {
    void onExpand();

    void onCollapse();
}
