/*
 * Holds one stop of a service as public fields that the constructor fills once, with no checks or
 * derived values. Callers read any field directly and may overwrite it.
 */
package com.test.thedi.trainviewer;

public class ServiceStop {
    public String crs;
    public String description;
    public String ttArr;
    public String rtArr;
    public String ttDep;
    public String rtDep;
    public String platform;
    public boolean platformChanged;
    public boolean platformConf;
    public boolean rtArrAct;
    public boolean rtDepAct;
    public boolean isCall;
    public String serviceLocation;

    /**
     * Takes all thirteen values positionally, in field order. Five boolean parameters sit side by
     * side, so swapping two of them still compiles and silently stores the wrong flags.
     */
    public ServiceStop (String crs, String description, String ttArr, String rtArr,
                        String ttDep, String rtDep, String platform, boolean platformChanged,
                        boolean platformConf, boolean rtArrAct, boolean rtDepAct,
                        boolean isCall, String serviceLocation) {
        this.crs = crs;
        this.description = description;
        this.ttArr = ttArr;
        this.rtArr = rtArr;
        this.ttDep = ttDep;
        this.rtDep = rtDep;
        this.platform = platform;
        this.platformChanged = platformChanged;
        this.platformConf = platformConf;
        this.rtArrAct = rtArrAct;
        this.rtDepAct = rtDepAct;
        this.isCall = isCall;
        this.serviceLocation = serviceLocation;
    }
}
