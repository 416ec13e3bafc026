/*
 * Wraps an input connection so that committed rich content such as images reaches a handler before
 * the wrapped connection. The content is passed on only when the handler declines it.
 */
package app.callbacks;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public final class ContentCommitConnection extends InputConnectionWrapper {
    public final g_2 handler;

    public ContentCommitConnection(InputConnection inputConnection, CallbackHandler callbackHandler) {
        super(inputConnection, false);
        this.handler = callbackHandler;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int i10, Bundle bundle) {
        h_2 contentInfo = null;
        if (inputContentInfo != null) {
            int i11 = Build.VERSION.SDK_INT;
            // Below SDK 25, or when no content info arrives, the handler receives null.
            contentInfo = i11 < 25 ? null : new h_2(new h_2.a_2(inputContentInfo));
        }

        // A true result from the handler consumes the commit. Otherwise the wrapped connection's
        // own commitContent runs.
        return ((CallbackHandler) this.handler).e(contentInfo, i10, bundle) || super.commitContent(inputContentInfo, i10, bundle);
    }
}
