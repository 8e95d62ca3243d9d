/*
 * Holds the inputs of one search: a location with time and date for a station board, or a service
 * ID with date, which sets showStops to true.
 */
package com.test.thedi.trainviewer;

public class SearchInfo {

    public String location;
    public String serviceId;
    public String searchDate;
    public String searchTime;
    public boolean showStops = false;

    public SearchInfo(String loc, String time, String date)
    {
        location = loc;
        searchTime = time;
        searchDate = date;
    }

    public SearchInfo(String id, String date)
    {
        serviceId = id;
        searchDate = date;
        showStops = true;
    }
}
