package app.ui;

import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class StringHelper {
    public static int getIntFromMap(HashMap map, String key) {
        return ReportUtils.toIntegerOrZero(map.get(key));
    }

    public static String concat(String s1, String s2) {
        return s1 + s2;
    }

    public static String appendBoth(StringBuilder sb, String s1, String s2) {
        sb.append(s1);
        sb.append(s2);
        return sb.toString();
    }

    /**
     * The parts one after another, e.g. ("'", "A", "'") gives "'A'".
     */
    public static String concat(Object... parts) {
        return builder(parts).toString();
    }

    /**
     * Appends the parts to sb and returns its whole text.
     */
    public static String appendAll(StringBuilder sb, Object... parts) {
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * A new builder holding the parts, to append more to.
     */
    public static StringBuilder builder(Object... parts) {
        StringBuilder sb = new StringBuilder();
        appendAll(sb, parts);
        return sb;
    }

    /**
     * The view's text, trimmed.
     */
    public static String textOf(TextView view) {
        return view.getText().toString().trim();
    }

    public static String getString(Map map, String key) {
        return (String) map.get(key);
    }

    /**
     * Replaces every placeholder in template with the map's value for key ("" when it has none).
     */
    public static String fill(Map map, String key, String template, String placeholder) {
        return template.replace(placeholder, Objects.toString(map.get(key), ""));
    }
}
