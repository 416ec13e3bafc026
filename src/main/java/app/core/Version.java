package app.core;

import app.ui.ReportUtils;

/**
 * Version number of the application
 */
public final class Version {

    /** Major release identifier */
    public Integer major;

    /** Minor release identifier */
    public Integer minor;

    /** Patch release identifier */
    public Integer patch;

    /**
     * Obtain string representation of the version
     * @return an user facing version number
     */
    @Override
    public String toString() {
        return ReportUtils.padLeftZeros(String.valueOf(this.major), 2) + "." + ReportUtils.padLeftZeros(String.valueOf(this.minor), 2) + "." + ReportUtils.padLeftZeros(String.valueOf(this.patch), 2);
    }
}
