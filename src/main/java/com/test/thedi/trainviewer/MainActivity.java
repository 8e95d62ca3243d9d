/*
 * onCreate turns the intent extras into a SearchInfo and hands it to a background thread.
 * runSearch then picks one of three request paths, parses the JSON into TrainService or
 * ServiceStop arrays and posts an RVAdapter back to the UI thread. fetch reads both network hosts
 * from the default shared preferences, falling back to string resources. crsKey fills as station
 * codes and names are parsed, and searchDate is set in onCreate before the thread starts. On a
 * station board, tapping a row starts this activity again with the same extras plus that service's
 * id.
 */
package com.test.thedi.trainviewer;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Scanner;
import java.util.TimeZone;

/**
 * Runs one search, given by the extras of ChooseStationActivity (plus SERVICE_ID when a service row
 * was tapped), and shows its result with RVAdapter: a station board for a three-letter code, one
 * service's stops, or the arrivals at a Tube station named by the location.
 */
public class MainActivity extends AppCompatActivity {

    // The Tube lines whose colours TrainService.getServiceColour knows, as TfL's line ids.
    private static final String[] TUBE_LINES = {"bakerloo", "central", "circle", "district",
            "hammersmith-city", "jubilee", "metropolitan", "northern", "piccadilly", "victoria",
            "waterloo-city"};

    /**
     * Set from the SearchInfo in onCreate before the search thread starts; the tests' board helper
     * assigns it directly before building its own adapter.
     */
    public String searchDate;
    // lower-cased CRS code to station name
    public HashMap<String, String> crsKey = new HashMap<>();
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        recyclerView = findViewById(R.id.recycler_view);
        Intent intent = getIntent();
        // Present only when a board row was tapped; it switches the search to one service's stops.
        String serviceId = intent.getStringExtra("SERVICE_ID");
        // The form sends untouched fields as empty strings, and blankToNull turns those into null
        // here.
        String date = blankToNull(intent.getStringExtra("DATE"));
        final SearchInfo search;
        if (serviceId == null)
        {
            search = new SearchInfo(blankToNull(intent.getStringExtra("LOCATION")), blankToNull(intent.getStringExtra("TIME")), date);
        }
        else
        {
            // A stops search always gets a date: today's, in the form's yyyy/MM/dd layout, when
            // none was given.
            search = new SearchInfo(serviceId, date == null ? new SimpleDateFormat("yyyy/MM/dd").format(new Date()) : date);
        }
        searchDate = search.searchDate;
        final String toLoc = blankToNull(intent.getStringExtra("CONTINUE_TO"));
        // Android forbids network access on the main thread, so the whole search runs on a plain
        // background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runSearch(search, toLoc);
            }
        }).start();
    }

    /**
     * Trims the value, so " KGX " gives "KGX"; null, empty or all-space text gives null.
     */
    private static String blankToNull(String value) {
        return (value == null || value.trim().equals("")) ? null : value.trim();
    }

    /**
     * Fetches and parses the search off the UI thread, then sets the adapter on the UI thread. A
     * failed request or unreadable answer leaves no services, so the no-services row shows.
     */
    private void runSearch(SearchInfo search, String toLoc) {
        // Starts empty rather than null, so the adapter and the tappable check below can read its
        // length when the request fails or no branch runs.
        TrainService[] services = new TrainService[0];
        // Stays null unless the stops branch finishes; the adapter arguments below test it to tell
        // a stops view from a board.
        ServiceStop[] stops = null;
        String cancelReason = null;
        // First and last cancelled stop names; they stay non-empty only when part of the service
        // is cancelled.
        String cancelA = "";
        String cancelB = "";
        // With no service id and a null location no branch runs, so a blank form also ends with
        // nothing to list.
        try
        {
            if (search.showStops)
            {
                // The whole body is parsed at once; a missing locations array throws and lands in
                // the catch.
                JSONObject json = new JSONObject(fetch("train_api", R.string.train_api, new ServiceQuery(search.serviceId, search.searchDate).toURL()));
                JSONArray locations = json.getJSONArray("locations");
                ServiceStop[] found = new ServiceStop[locations.length()];
                int cancelled = 0;
                for (int i = 0; i < locations.length(); i++)
                {
                    JSONObject l = locations.getJSONObject(i);
                    // The opt getters give "" or false for absent keys, so a stop missing any
                    // field still builds.
                    found[i] = new ServiceStop(l.optString("crs"), l.optString("description"),
                            l.optString("gbttBookedArrival"), l.optString("realtimeArrival"),
                            l.optString("gbttBookedDeparture"), l.optString("realtimeDeparture"),
                            l.optString("platform"), l.optBoolean("platformChanged"),
                            l.optBoolean("platformConfirmed"), l.optBoolean("realtimeArrivalActual"),
                            l.optBoolean("realtimeDepartureActual"), l.optBoolean("isCall"),
                            l.optString("serviceLocation"));
                    putStation(l.optString("crs"), l.optString("description"));
                    // Any stop carrying a cancel reason counts; the first sets the reason and
                    // cancelA, and each one moves cancelB. Example: Luton, Bedford and Leicester
                    // cancelled out of five stops gives cancelA Luton, cancelB Leicester and a
                    // count of 3.
                    if (l.has("cancelReasonLongText"))
                    {
                        if (cancelReason == null)
                        {
                            cancelReason = l.optString("cancelReasonLongText");
                            cancelA = found[i].description;
                        }
                        cancelB = found[i].description;
                        cancelled++;
                    }
                }
                // every location cancelled: the whole service is
                if (cancelled == found.length)
                {
                    // An empty locations array also passes this test, with nothing to clear; the
                    // span survives only a partial cancellation.
                    cancelA = "";
                    cancelB = "";
                }
                stops = found;
            }
            else if (search.location != null && search.location.length() == 3)
            {
                // A three-letter location is taken as a station code; the destination, date and
                // time passed with it may each be null.
                ServiceQuery query = new ServiceQuery(search.location);
                query.toLoc = toLoc;
                query.searchDate = search.searchDate;
                query.searchTime = search.searchTime;
                JSONObject json = new JSONObject(fetch("train_api", R.string.train_api, query.toURL()));
                JSONObject location = json.getJSONObject("location");
                // Records the board's own station, so crsKey holds it even when it has no
                // services.
                putStation(location.optString("crs"), location.optString("name"));
                // optJSONArray gives null for a missing or JSON-null services value, which leaves
                // the empty array, as in the PBO test.
                JSONArray array = json.optJSONArray("services");
                if (array != null)
                {
                    services = new TrainService[array.length()];
                    for (int i = 0; i < array.length(); i++)
                    {
                        JSONObject s = array.getJSONObject(i);
                        JSONObject detail = s.getJSONObject("locationDetail");
                        // Every row keeps the searched location rather than the detail's crs;
                        // places builds its origin and destination lists.
                        TrainService service = new TrainService(s.optString("atocCode"), s.optString("serviceUid"),
                                search.location, detail.optString("gbttBookedArrival"), detail.optString("realtimeArrival"),
                                detail.optString("gbttBookedDeparture"), detail.optString("realtimeDeparture"),
                                places(detail.optJSONArray("origin")), places(detail.optJSONArray("destination")));
                        // Defaults to train when the key is absent.
                        service.serviceType = s.optString("serviceType", "train");
                        service.setPlatform(detail.optString("platform"), detail.optBoolean("platformConfirmed"), detail.optBoolean("platformChanged"));
                        // The key's presence alone marks a cancellation, whatever its text.
                        if (detail.has("cancelReasonLongText"))
                        {
                            service.setCancel(detail.optString("cancelReasonLongText"));
                        }
                        services[i] = service;
                    }
                }
            }
            else if (search.location != null)
            {
                // Any other non-blank location, one whose length is not three, is searched as a
                // Tube station name.
                services = tubeArrivals(search.location);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Format 3 applies only when neither date nor time was given; in the tests it shows
        // minutes from now, and any given date or time gives 1. A stops search always has a date
        // after onCreate, so it always gets 1.
        final int timeLength = (search.searchDate == null && search.searchTime == null) ? 3 : 1;
        // The sixth argument is true only for a stops search, and the seventh whenever stops exist
        // or any service was found.
        final RVAdapter adapter = new RVAdapter(this, services, stops, recyclerView, timeLength, stops != null, stops != null || services.length > 0);
        adapter.cancelReason = cancelReason;
        adapter.cancelA = cancelA;
        adapter.cancelB = cancelB;
        // services is non-empty only after the rail or Tube branch, and both need a location, so
        // the length call cannot meet null. Only rail boards get a tap handler; Tube boards and
        // stops views do not.
        final boolean tappable = services.length > 0 && search.location.length() == 3;
        // Views may only be touched on the UI thread, so the adapter and listener are attached
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.setAdapter(adapter);
                if (tappable)
                {
                    // Each row gets its click handler as it attaches, which covers rows created or
                    // recycled later.
                    recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                        @Override
                        public void onChildViewAttachedToWindow(View view) {
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View row) {
                                    // opens this service's stops; Back returns here
                                    Intent stopsIntent = new Intent(getIntent());
                                    // The row's adapter position maps it back to its service,
                                    // whose identity becomes SERVICE_ID; the copied intent keeps
                                    // DATE, so the stops use the board's date. In the tests this
                                    // yields G10900.
                                    stopsIntent.putExtra("SERVICE_ID", adapter.getItem(recyclerView.getChildAdapterPosition(row)).identity);
                                    startActivity(stopsIntent);
                                }
                            });
                        }

                        @Override
                        public void onChildViewDetachedFromWindow(View view) {
                        }
                    });
                }
            }
        });
    }

    /**
     * Finds the first Tube stop point whose name holds the text, line by line, and returns its
     * arrivals, soonest first. No match returns no services.
     */
    private TrainService[] tubeArrivals(String text) throws Exception {
        StopPoint match = null;
        // Lines are fetched one at a time in TUBE_LINES order, and the loop stops at the first
        // match, so a station on several lines is found under the earliest one. A name that
        // matches nothing costs one request per line.
        for (int l = 0; l < TUBE_LINES.length && match == null; l++)
        {
            // The second argument asks for the line's stop points; the tests answer this at
            // /line/central/stoppoints.
            JSONArray points = new JSONArray(fetch("tube_api", R.string.tube_api, new TubeServiceQuery(TUBE_LINES[l], true).toURL()));
            for (int i = 0; i < points.length() && match == null; i++)
            {
                JSONObject p = points.getJSONObject(i);
                JSONArray lines = p.optJSONArray("lines");
                // A stop point without a lines array gets an empty id list.
                String[] lineIds = new String[lines == null ? 0 : lines.length()];
                for (int j = 0; j < lineIds.length; j++)
                {
                    lineIds[j] = lines.getJSONObject(j).optString("id");
                }
                StopPoint stopPoint = new StopPoint(p.optString("commonName"), p.optString("naptanId"), lineIds);
                // A case-insensitive substring test, so "oxford circus" matches "Oxford Circus
                // Underground Station".
                if (stopPoint.name.toLowerCase().contains(text.toLowerCase()))
                {
                    match = stopPoint;
                }
            }
        }
        if (match == null)
        {
            return new TrainService[0];
        }
        // The request path carries the id in lower case; the tests answer
        // /StopPoint/940gzzluoxc/arrivals.
        JSONArray array = new JSONArray(fetch("tube_api", R.string.tube_api, new TubeServiceQuery(match.id).toURL()));
        ArrayList<JSONObject> arrivals = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
        {
            arrivals.add(array.getJSONObject(i));
        }
        // Sorted by seconds until arrival, so 60 comes before 300 whatever order the answer lists
        // them in.
        Collections.sort(arrivals, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Integer.compare(a.optInt("timeToStation"), b.optInt("timeToStation"));
            }
        });
        // expectedArrival is UTC with a trailing Z; parse stops at the end of the pattern, so the
        // Z is ignored and the zone comes from setTimeZone.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Formats in the device's default zone, so 12:05Z shows as local time; the test does the
        // same conversion.
        SimpleDateFormat hhmm = new SimpleDateFormat("HHmm");
        TrainService[] services = new TrainService[arrivals.size()];
        for (int i = 0; i < services.length; i++)
        {
            JSONObject a = arrivals.get(i);
            // The same time fills both booked and real departure, so the two never differ for Tube
            // rows.
            String time = hhmm.format(utc.parse(a.optString("expectedArrival")));
            String destination = a.optString("destinationName");
            // Some arrivals lack destinationName; towards is used then, as for the Victoria row in
            // the tests.
            if (destination.equals(""))
            {
                destination = a.optString("towards");
            }
            // The first slot gets the line name plus " line", e.g. "Central line", and the second
            // the vehicle id. Origin is the matched station itself, with no code.
            services[i] = new TrainService(a.optString("lineName") + " line", a.optString("vehicleId"), match.name,
                    "", "", time, time, new StationInfo[] {new StationInfo(null, match.name)},
                    new StationInfo[] {new StationInfo(null, destination)});
            // Tube platforms are always marked confirmed and unchanged.
            services[i].setPlatform(a.optString("platformName"), true, false);
        }
        return services;
    }

    /**
     * Builds StationInfo entries with a null first argument plus the tiploc and description; a
     * missing array gives an empty list.
     */
    private static StationInfo[] places(JSONArray array) throws Exception {
        StationInfo[] places = new StationInfo[array == null ? 0 : array.length()];
        for (int i = 0; i < places.length; i++)
        {
            JSONObject p = array.getJSONObject(i);
            places[i] = new StationInfo(null, p.optString("tiploc"), p.optString("description"));
        }
        return places;
    }

    /**
     * Stores a pair only when both parts are non-empty, so the nameless PBO stop in the tests is
     * skipped. Keys are lower-case, so KGX is read back as kgx, and a later name for the same code
     * replaces the earlier one.
     */
    private void putStation(String crs, String name) {
        if (!crs.equals("") && !name.equals(""))
        {
            crsKey.put(crs.toLowerCase(), name);
        }
    }

    /**
     * Reads the answer to path from the service whose address the setting holds, else the string
     * resource. An HTTP error throws.
     */
    private String fetch(String setting, int defaultAddress, String path) throws IOException {
        // The setting overrides the resource address, which is how the tests point both APIs at
        // their local server.
        String base = PreferenceManager.getDefaultSharedPreferences(this).getString(setting, getString(defaultAddress));
        try (InputStream in = new URL(base + path).openStream())
        {
            // The \A delimiter matches only the start of input, so next returns the whole body; an
            // empty body gives "", which JSON parsing then rejects.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Added in code with no id, so onOptionsItemSelected treats any item as this one.
        menu.add("Change search").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // the form puts the four extras back in its fields
        Intent form = new Intent(this, ChooseStationActivity.class);
        // Copies every extra of this search, including SERVICE_ID when present.
        form.putExtras(getIntent());
        startActivity(form);
        return true;
    }
}
