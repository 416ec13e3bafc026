package com.lanterex.mobile;

import app.core.AppSettings;

/**
 * AppSettings içinden FULLSHOOTINGTIME değerini güvenli biçimde okur.
 * Dönüş değeri ham String'tir; "yyyy-MM-dd HH:mm:ss" gibi biçimleri tarafınızda parse edebilirsiniz.
 */
public final class FullShootingTimeReader {
    public static String getFullShootingTime() {
        try {
            AppSettings s = AppSettings.InstanceHolder.INSTANCE;
            if (s.properties.containsKey("FULLSHOOTINGTIME")) {
                return s.getValue("FULLSHOOTINGTIME");
            }
        } catch (Exception ignored) { }
        return null;
    }
}
