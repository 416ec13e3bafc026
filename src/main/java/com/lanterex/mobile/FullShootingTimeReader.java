package com.lanterex.mobile;

import app.core.Settings2;

/**
 * Settings2 içinden FULLSHOOTINGTIME değerini güvenli biçimde okur.
 * Dönüş değeri ham String'tir; "yyyy-MM-dd HH:mm:ss" gibi biçimleri tarafınızda parse edebilirsiniz.
 */
public final class FullShootingTimeReader {
    public static String getFullShootingTime() {
        try {
            Settings2 s = Settings2.InstanceHolder.INSTANCE;
            if (s.properties.containsKey("FULLSHOOTINGTIME")) {
                return s.getValue("FULLSHOOTINGTIME");
            }
        } catch (Exception ignored) { }
        return null;
    }
}
