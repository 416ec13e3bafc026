package app.ui;

import java.util.HashMap;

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
}
