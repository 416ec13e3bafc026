package app.ui;

/** One item group (a SPECODE) of ItemSelectActivity's group bar. */
public final class SpecodeItem {
    public final String code;

    public SpecodeItem(String code) {
        this.code = code;
    }
}
