/*
 * Hands one font load result to every consumer waiting on the same key in
 * TypefaceLoader.pendingRequests, then removes that key.
 */
package fonts;

import collection.CompactMap;

import fonts.TypefaceLoader.LoadResult;

import util.ValueConsumer;

import java.util.ArrayList;

public final class PendingRequestDispatcher implements ValueConsumer<LoadResult> {
    public final String key;

    public PendingRequestDispatcher(final String key) {
        this.key = key;
    }

    @Override
    public void accept(LoadResult result) {
        ArrayList<ValueConsumer<LoadResult>> pendingReplies = null;
        synchronized (TypefaceLoader.lock) {
            final CompactMap<String, ArrayList<ValueConsumer<LoadResult>>> request = TypefaceLoader.pendingRequests;
            pendingReplies = request.getOrDefault(key, null);
            if (pendingReplies == null) {
                return; // no pending replies.
            }
            // The list is removed while holding the lock, but the replies run after the lock is
            // released. A consumer that calls back into the loader can therefore take the lock
            // again.
            request.remove(key);
        }
        for (int ii = 0; ii < pendingReplies.size(); ++ii) {
            pendingReplies.get(ii).accept(result);
        }
    }
}
