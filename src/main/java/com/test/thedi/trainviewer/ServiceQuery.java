/*
 * Carries the fields of one API request, set through a constructor and public fields, and turns
 * them into a path; a service ID takes precedence over every search field.
 */
package com.test.thedi.trainviewer;

public class ServiceQuery {

    // toURL() turns the query into an API path

    public String location;
    public String toLoc;
    public boolean arrivals = false;
    public String dispAs;
    public String searchTime;
    public String searchDate;
    public String serviceId;

    public ServiceQuery(String loc)
    {
        location = loc;
    }

    public ServiceQuery(String id, String date)
    {
        serviceId = id;
        searchDate = date;
    }

    public String toURL()
    {
        // Search parts are appended in a fixed order: location, the optional destination, the
        // date, the time only when a date is set, then arrivals. Example: location X, toLoc Y,
        // arrivals true and no date give "/api/v1/json/search/X/to/Y/arrivals".
        String urlString = "/api/v1/json/search/";
        if (serviceId != null)
        {
            // Returns early, so location, toLoc, searchTime and arrivals are ignored for a service
            // lookup.
            return "/api/v1/json/service/" + serviceId + "/" + searchDate;
        }
        urlString += location;
        if (toLoc != null && !toLoc.equals(""))
        {
            urlString += "/to/" + toLoc;
        }
        if (searchDate != null)
        {
            urlString += "/" + searchDate;
            if (searchTime != null)
            {
                urlString += "/" + searchTime;
            }
        }
        if (arrivals)
        {
            urlString += "/arrivals";
        }
        return urlString;
    }
}
