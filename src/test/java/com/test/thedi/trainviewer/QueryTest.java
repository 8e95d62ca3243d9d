/*
 * Checks the paths that ServiceQuery and TubeServiceQuery build, and the colour and name that
 * TrainService takes from a Tube line name.
 */
package com.test.thedi.trainviewer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QueryTest {

    @Test
    public void serviceQueryPaths() {
        assertEquals("/api/v1/json/service/G10900/2026/12/18", new ServiceQuery("G10900", "2026/12/18").toURL());
        ServiceQuery query = new ServiceQuery("KGX");
        assertEquals("/api/v1/json/search/KGX", query.toURL());
        // An empty destination with a time but no date still gives the bare search path.
        query.toLoc = "";
        query.searchTime = "0900";
        assertEquals("/api/v1/json/search/KGX", query.toURL());
        query.toLoc = "YRK";
        query.searchDate = "2026/12/18";
        // Once a destination and date are set, the time set earlier follows the date.
        assertEquals("/api/v1/json/search/KGX/to/YRK/2026/12/18/0900", query.toURL());
        // Clearing the time and setting arrivals puts arrivals where the time was.
        query.searchTime = null;
        query.arrivals = true;
        assertEquals("/api/v1/json/search/KGX/to/YRK/2026/12/18/arrivals", query.toURL());
    }

    @Test
    public void tubeServiceQueryPaths() {
        assertEquals("/line/central/stoppoints", new TubeServiceQuery("central", true).toURL());
        // The stop id comes out lower-cased in the path.
        assertEquals("/StopPoint/940gzzluoxc/arrivals", new TubeServiceQuery("940GZZLUOXC").toURL());
    }

    @Test
    public void tubeLineColourAndNameFallback() {
        TrainService central = new TrainService("Central line", "1", "Bank", "", "", "1200", "1200", null, null);
        assertEquals(0x40FF0000, central.getServiceColour());
        assertEquals("Central line", central.tocName);
        // A line name with no known colour gets translucent white, and the name stays as given.
        TrainService unknown = new TrainService("Elizabeth line", "1", "Bank", "", "", "1200", "1200", null, null);
        assertEquals(0x40FFFFFF, unknown.getServiceColour());
        assertEquals("Elizabeth line", unknown.tocName);
    }
}
