/*
 * Holds one service's operator code, times, and origin and destination stations. The constructor
 * derives a display name from the code, and getServiceColour derives a colour from it when called.
 * Platform and cancellation details are not constructor arguments; callers add them afterwards
 * through setPlatform and setCancel. toString joins rtDep with the first origin and destination
 * entries.
 */
package com.test.thedi.trainviewer;

public class TrainService {
    public String toc;
    public String tocName;
    /**
     * Defaults to "train". Like the flags below, the constructor never changes it, so callers
     * overwrite it directly.
     */
    public String serviceType = "train";
    public String identity;
    public String loc;
    public boolean passenger = true;
    public boolean noRep = false;
    public boolean call = true;
    public String ttArr;
    public String rtArr;
    public String ttDep;
    public String rtDep;
    /**
     * Only index 0 of origin and of dest is read here, in toString.
     */
    public StationInfo[] origin;
    public StationInfo[] dest;
    public boolean platformConf = false;
    public String platform;
    public boolean platformChanged = false;
    public boolean cancelled = false;
    public String cancelReason;

    public double ttLate;
    public double rtLate;

    /**
     * The constructor does not set this field, so it stays null until a caller assigns it.
     */
    public StationInfo[] stops;

    public TrainService (String toc, String identity, String loc, String ttArr, String rtArr,
                         String ttDep, String rtDep, StationInfo[] origin, StationInfo[] dest) {
        this.toc = toc;
        // Must come after the toc assignment, because setTocName switches on toc. A null toc makes
        // that switch throw NullPointerException, so construction fails.
        setTocName();
        this.identity = identity;
        this.loc = loc;
        this.ttArr = ttArr;
        this.rtArr = rtArr;
        this.ttDep = ttDep;
        this.rtDep = rtDep;
        this.origin = origin;
        this.dest = dest;
    }

    @Override
    public String toString () {
        // Throws if origin or dest is null or empty. Each entry prints through
        // StationInfo.toString as its sName, so rtDep "10:02" with origin sName "A" and dest sName
        // "B" gives "10:02 A to B". A null rtDep prints as "null".
        return rtDep + " " + origin[0] + " to " + dest[0];
    }

    /**
     * Maps each listed two-letter toc code to a fixed display name. Any other value, including a
     * line name such as "Central line", falls through to default and is copied unchanged into
     * tocName.
     */
    private void setTocName () {
        switch (toc) {
            case "AR":
                tocName = "Alliance Rail";
                break;
            case "AW":
                tocName = "Transport for Wales";
                break;
            case "CC":
                tocName = "c2c";
                break;
            case "CH":
                tocName = "Chiltern";
                break;
            case "CS":
                tocName = "Caledonian Sleeper";
                break;
            case "EM":
                tocName = "East Midlands";
                break;
            case "ES":
                tocName = "Eurostar";
                break;
            case "GC":
                tocName = "Grand Central";
                break;
            case "GN":
                tocName = "Great Northern";
                break;
            case "GR":
                tocName = "LNER";
                break;
            case "GW":
                tocName = "Great Western";
                break;
            case "GX":
                tocName = "Gatwick Express";
                break;
            case "HT":
                tocName = "Hull Trains";
                break;
            case "HX":
                tocName = "Heathrow Express";
                break;
            case "IL":
                tocName = "Island Line";
                break;
            case "LE":
                tocName = "Greater Anglia";
                break;
            case "LM":
                tocName = "West Midlands";
                break;
            case "LO":
                tocName = "London Overground";
                break;
            case "LS":
                tocName = "Locomotive Services";
                break;
            case "LT":
                tocName = "London Underground";
                break;
            case "ME":
                tocName = "Merseyrail";
                break;
            case "NT":
                tocName = "Northern";
                break;
            case "NY":
                tocName = "North Yorkshire Moors";
                break;
            case "SE":
                tocName = "Southeastern";
                break;
            case "SJ":
                tocName = "Sheffield Supertram";
                break;
            case "SN":
                tocName = "Southern";
                break;
            case "SR":
                tocName = "ScotRail";
                break;
            case "SW":
                tocName = "South Western";
                break;
            case "TL":
                tocName = "Thameslink";
                break;
            case "TP":
                tocName = "TransPennine Express";
                break;
            case "TW":
                tocName = "Tyne & Wear Metro";
                break;
            case "TY":
                tocName = "Vintage Trains";
                break;
            case "VT":
                tocName = "Avanti West Coast";
                break;
            case "WR":
                tocName = "West Coast Railway Company";
                break;
            case "XC":
                tocName = "CrossCountry";
                break;
            case "XR":
                tocName = "TfL Rail";
                break;
            case "ZZ":
                tocName = "Freight";
                break;
            default:
                tocName = this.toc;
        }
    }

    /**
     * Looks up a colour int from the same toc field, which may hold either a two-letter code or a
     * full line name. Every value returned, including the default for unmatched keys, has high
     * byte 0x40. A null toc throws NullPointerException.
     */
    public int getServiceColour () {
        switch (this.toc) {
            case "AR":
                return 0x40B2B555;
            case "AW":
                return 0x40FF0000;
            case "CC":
                return 0x40A33695;
            case "CH":
                return 0x40D1C2CF;
            case "CS":
                return 0x400B614D;
            case "EM":
                return 0x40FFDE70;
            case "ES":
                return 0x4070CFFF;
            case "GC":
                return 0x405E5746;
            case "GN":
                return 0x4042C0D6;
            case "GR":
                return 0x40FF6969;
            case "GW":
                return 0x400B7523;
            case "GX":
                return 0x40750B0B;
            case "HT":
                return 0x400B3275;
            case "HX":
                return 0x407097DB;
            case "IL":
                return 0x40F05D67;
            case "LE":
                return 0x40A17F81;
            case "LM":
                return 0x40EBB136;
            case "LO":
                return 0x40FFAE00;
            case "LS":
                // LS, NY, TY, WR and ZZ return the same value as default, so their colour is the
                // same as that of an unknown code.
                return 0x40FFFFFF;
            case "LT":
                return 0x40FF0000;
            case "ME":
                return 0x40D9CF16;
            case "NT":
                return 0x400A43BF;
            case "NY":
                return 0x40FFFFFF;
            case "SE":
                return 0x4096B1EB;
            case "SJ":
                return 0x40F5D41B;
            case "SN":
                return 0x401FDB44;
            case "SR":
                return 0x401759C2;
            case "SW":
                return 0x40E3CC22;
            case "TL":
                return 0x40F230DC;
            case "TP":
                return 0x4048EEFA;
            case "TW":
                return 0x40D6BD31;
            case "TY":
                return 0x40FFFFFF;
            case "VT":
                return 0x40016E54;
            case "WR":
                return 0x40FFFFFF;
            case "XC":
                return 0x408F1554;
            case "XR":
                return 0x40A310A3;
            case "ZZ":
                return 0x40FFFFFF;


            // Line-name keys share this switch. A service whose toc is "Victoria line" gets its
            // own colour here, while setTocName leaves tocName as that same string.
            case "Bakerloo line":
                return 0x40825005;
            case "Central line":
                return 0x40FF0000;
            case "Circle line":
                return 0x40FFF700;
            case "District line":
                return 0x4000B506;
            case "Hammersmith & City line":
                return 0x40FF00F7;
            case "Jubilee line":
                return 0x40A6A6A6;
            case "Metropolitan line":
                return 0x409E0892;
            case "Northern line":
                return 0x40000000;
            case "Piccadilly line":
                return 0x400000FF;
            case "Victoria line":
                return 0x4000D5FF;
            case "Waterloo & City line":
                return 0x4000FFDD;

            default:
                return 0x40FFFFFF;
        }
    }

    /**
     * Replaces all three platform fields together without checks. A null plat clears the platform
     * while the two flags still take the values passed.
     */
    public void setPlatform (String plat, boolean conf, boolean changed) {
        this.platform = plat;
        this.platformConf = conf;
        this.platformChanged = changed;
    }

    /**
     * Sets cancelled to true even when reason is null, so a cancelled service can have a null
     * cancelReason.
     */
    public void setCancel (String reason) {
        this.cancelled = true;
        this.cancelReason = reason;
    }
}
