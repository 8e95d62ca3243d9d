/*
 * Builds a relative request path, for either a line's stop points or a stop point's arrivals,
 * depending on which field the constructor set.
 */
package com.test.thedi.trainviewer;

public class TubeServiceQuery {
    public String stopPoint;
    public String line;

    public TubeServiceQuery (String stopPoint) {
        this.stopPoint = stopPoint;
    }

    /**
     * isLine is never read; whichever value is passed, this overload sets line.
     */
    public TubeServiceQuery (String line, boolean isLine) {
        this.line = line;
    }

    public String toURL() {
        if (this.line != null) {
            return "/line/" + this.line + "/stoppoints";
        }
        // For example, stopPoint "ABC" gives "/StopPoint/abc/arrivals".
        return "/StopPoint/" + this.stopPoint.toLowerCase() + "/arrivals";
    }
}
