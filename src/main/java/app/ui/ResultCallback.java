/*
 * Single-method callback that receives a result as an untyped object.
 */
package app.ui;

public interface ResultCallback {
    void onResult(Object data);
}
