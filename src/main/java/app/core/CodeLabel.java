/*
 * Pairs an integer code with a label; toString returns the label alone, so string conversion shows
 * only that text.
 */
package app.core;

import lombok.Getter;

public final class CodeLabel {

    @Getter
    public int code;
    @Getter
    public String label;

    public CodeLabel() {
    }

    public CodeLabel(int code, String label) {
        this.code = code;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
