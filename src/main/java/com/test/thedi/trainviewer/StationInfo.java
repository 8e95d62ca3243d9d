/*
 * Holds a station's crs, an optional tiploc and sName; toString returns sName alone, so the object
 * prints as its name.
 */
package com.test.thedi.trainviewer;

public class StationInfo {
    public String crs;
    public String tiploc;
    public String sName;

    /**
     * With this constructor tiploc stays null.
     */
    public StationInfo (String crs, String sName) {
        this.crs = crs;
        this.sName = sName;
    }

    public StationInfo (String crs, String tiploc, String sName) {
        this.crs = crs;
        this.tiploc = tiploc;
        this.sName = sName;
    }

    @Override
    public String toString() {
        return sName;
    }
}
