/*
 * Loads a typeface for a query string. It first checks a shared cache, and otherwise fetches font
 * data through DbGateway and builds the typeface with TypefaceFactory. The outcome is wrapped in
 * LoadResult, which holds either a typeface with code 0 or a null typeface with a non-zero code.
 * The static lock, pending-request map and executor are shared with other classes; for example,
 * PendingRequestDispatcher removes waiters from the map under the same lock.
 */
package fonts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import collection.BoundedCache;
import collection.CompactMap;

import typeface.TypefaceFactory;

import util.ValueConsumer;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

// Class for loading the font from the provider.
public final class TypefaceLoader {

    /**
     * A result holds either a typeface with code 0 or a null typeface with the given code.
     */
    public static final class LoadResult {
        public final Typeface typeface;
        public final int resultCode;

        @SuppressLint("WrongConstant")
        public LoadResult(final Typeface typeface) {
            this.typeface = typeface;
            this.resultCode = 0;
        }

        public LoadResult(final int resultCode) {
            typeface = null;
            this.resultCode = resultCode;
        }
    }

    // used for synchronizing pendingRequests.
    public final static Object lock = new Object();

    /**
     * Maps each key to the consumers waiting for it. Every access must hold lock.
     */
    public final static CompactMap<String, ArrayList<ValueConsumer<LoadResult>>> pendingRequests = new CompactMap<>();
    public final static BoundedCache<String, Typeface> typefaceCache = new BoundedCache<>(16);
    public final static ThreadPoolExecutor executor;

    static {
        PriorityThreadFactory tf = new PriorityThreadFactory();
        // With a core size of 0, a maximum of 1 and an unbounded queue, tasks run one at a time on
        // a single thread. That thread ends after 10 seconds without work.
        executor = new ThreadPoolExecutor(
                0,
                1,
                10000,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<>(),
                tf);
        executor.allowCoreThreadTimeOut(true);
    }

    // Loads the typeface for the request, using the cache when it already holds the key.
    public static LoadResult loadFont(
        final String query,
        final Context context,
        final DbHolder request,
        final int timeout) {

        final BoundedCache<String, Typeface> cache = typefaceCache;
        final Typeface cachedTypeface = cache.get(query);
        if (cachedTypeface != null) {
            return new LoadResult(cachedTypeface);
        }

        FontFetchResult providerEntry = null;
        try {
            providerEntry = DbGateway.fetchFonts(context, request);
        } catch (PackageManager.NameNotFoundException e) {
            // If the provider package is not found, the result code is -1.
            return new LoadResult(-1);
        }
        MenuSource[] fonts = providerEntry.fonts;
        int resultCode = providerEntry.status;
        // Provider status 1 becomes -2, and any other non-zero status becomes -3. Status 0 with no
        // fonts becomes 1. Otherwise the first font with a non-zero code decides: a negative code
        // becomes -3 and a positive code is kept.
        if (resultCode == 0) {
            if (fonts == null || fonts.length == 0) {
                resultCode = 1;
            } else {
                int fontResultCode = 0;
                for (final MenuSource font : fonts) {
                    if (font.resultCode != 0) {
                        // We proceed immediately in case of font processing problems.
                        if (font.resultCode < 0) {
                            fontResultCode = -3;
                        } else {
                            fontResultCode = font.resultCode;
                        }
                        break;
                    }
                }
                resultCode = fontResultCode;
            }
        } else {
            if (resultCode == 1) {
                resultCode = -2;
            } else {
                resultCode = -3;
            }
        }
        if (resultCode != 0) {
            return new LoadResult(resultCode);
        }

        // Only a typeface that was built successfully is cached, so a failed query is fetched
        // again on the next call. A null typeface gives -3.
        Typeface typeface = TypefaceFactory.impl.createFromFonts(context, fonts, timeout);
        if (typeface != null) {
            cache.put(query, typeface);
            return new LoadResult(typeface);
        }
        return new LoadResult(-3);
    }
}
