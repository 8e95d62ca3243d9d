/*
 * Holds a stop point's name, id and lines array; toString returns only the name.
 */
package com.test.thedi.trainviewer;

public class StopPoint {
    public String name;
    public String id;
    public String[] lines;

    public StopPoint (String name, String id, String[] lines) {
        this.name = name;
        this.id = id;
        // The array reference is stored as passed, so later changes made through the caller's
        // array show here.
        this.lines = lines;
    }

    @Override
    public String toString () {
        return name;
    }
}
