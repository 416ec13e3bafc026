package app.ui;

/** One entry of ItemSelectActivity's group bar: a SPECODE value. */
public final class SpecodeItem {
    public final String code;

    public SpecodeItem(String code) {
        this.code = code;
    }
}
