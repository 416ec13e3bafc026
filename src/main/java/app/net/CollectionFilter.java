package app.net;

import android.util.Patterns;

/**
 * Checks a server address as the settings hold it: an IPv4 address, optionally followed by
 * ":port" (MyApplication splits it there).
 */
public final class CollectionFilter {
    public static boolean isValidAddress(String address) {
        String[] parts = address.split(":", -1);
        if (parts.length > 2)
            return false;
        if (parts.length == 2 && !parts[1].matches("\\d{1,5}"))
            return false;
        return Patterns.IP_ADDRESS.matcher(parts[0]).matches();
    }
}
