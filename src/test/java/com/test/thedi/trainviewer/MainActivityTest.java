/*
 * Each test starts MainActivity with search extras and lets its background search call the local
 * server. It then waits for the adapter, lays the list out and reads text, colours and visibility
 * from the row views. The rows check RVAdapter's formatting of times, delays, platforms, cancel
 * rows and the Tube line colour. The board helper skips the network and hands services straight to
 * a new adapter. Before each test the server and both preference values are set up again, and the
 * server is stopped after it.
 */
package com.test.thedi.trainviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Runs MainActivity against a small server on 127.0.0.1 that answers the paths put in answers
 * (single quotes stand for double ones) and 404 otherwise; the settings point the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Maps a request path to its response body; each test fills it before starting the activity,
     * and the server thread reads it.
     */
    private final HashMap<String, String> answers = new HashMap<>();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Unknown /line/ paths answer an empty array, so a Tube name search can walk every
            // line without failing. Any other unknown path gets a 404, which makes fetch throw.
            String answer = answers.containsKey(path) ? answers.get(path) : path.startsWith("/line/") ? "[]" : null;
            // Single quotes become double ones, so bodies can be written as Java strings without
            // escaping.
            byte[] body = (answer == null ? "" : answer.replace('\'', '"')).getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body, whereas 0 would mean chunked encoding.
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        // commit writes synchronously, so both addresses are stored before the activity's fetch
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("train_api", address).putString("tube_api", address).commit();
    }

    @After
    public void stopServer() {
        // A zero delay stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Builds the four extras the form sends; blank ones are passed as empty strings, like the
     * form's untouched fields.
     */
    private static Intent search(String location, String time, String date, String continueTo) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("LOCATION", location)
                .putExtra("TIME", time).putExtra("DATE", date).putExtra("CONTINUE_TO", continueTo);
    }

    /** Starts MainActivity and waits until its search has set the adapter and the rows are laid out. */
    static MainActivity start(Intent intent) throws InterruptedException {
        // setup runs onCreate, which starts the search thread.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        RecyclerView recyclerView = recyclerView(activity);
        // Polls up to 500 rounds of 10 ms, about five seconds, draining the main looper each round
        // so the adapter posted by runOnUiThread gets set.
        for (int i = 0; i < 500 && recyclerView.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Without an explicit measure and layout the RecyclerView has no child views to read.
        layOut(recyclerView);
        return activity;
    }

    private static void layOut(RecyclerView recyclerView) {
        shadowOf(Looper.getMainLooper()).idle();
        // A tall fixed size, so every row the tests read is laid out as a child; getChildAt
        // indexes only attached rows.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 4000);
    }

    private static RecyclerView recyclerView(MainActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static View row(MainActivity activity, int i) {
        return recyclerView(activity).getChildAt(i);
    }

    private static TextView view(MainActivity activity, int row, int id) {
        return (TextView) row(activity, row).findViewById(id);
    }

    private static String text(MainActivity activity, int row, int id) {
        return view(activity, row, id).getText().toString();
    }

    /**
     * Origin and destination shared by the board answers: Kings Cross to York.
     */
    private static final String PLACES = "'origin':[{'tiploc':'KNGX','description':'London Kings Cross'}],"
            + "'destination':[{'tiploc':'YORK','description':'York'}]";

    @Test
    public void boardShowsTheServicesAndATapOpensTheServiceStops() throws Exception {
        // The path holds the location, destination, date and time from the extras; the second
        // service is a bus with a cancel reason.
        answers.put("/api/v1/json/search/KGX/to/YRK/2026/12/18/0900", "{'location':{'name':'London Kings Cross','crs':'KGX'},"
                + "'services':[{'serviceUid':'G10900','atocCode':'GR','serviceType':'train','locationDetail':{'crs':'KGX',"
                + "'gbttBookedDeparture':'0900','realtimeDeparture':'0904','platform':'1','platformConfirmed':true," + PLACES + "}},"
                + "{'serviceUid':'B10910','atocCode':'NT','serviceType':'bus','locationDetail':{'crs':'KGX','gbttBookedDeparture':'0910',"
                + "'cancelReasonLongText':'a fault'," + PLACES + "}}]}");
        MainActivity activity = start(search("KGX", "0900", "2026/12/18", "YRK"));
        assertEquals(2, recyclerView(activity).getChildCount());
        assertEquals("09:00 to ", text(activity, 0, R.id.timetable_textview));
        assertEquals("York", text(activity, 0, R.id.textView));
        assertEquals("09:04", text(activity, 0, R.id.time_textview));
        assertEquals("Platform 1", text(activity, 0, R.id.platform_textview));
        assertEquals("LNER", text(activity, 0, R.id.operator_textview));
        assertEquals("Cancelled", text(activity, 1, R.id.time_textview));
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.service_type).getVisibility());
        assertEquals("London Kings Cross", activity.crsKey.get("kgx"));

        // The click reaches the listener runSearch adds as rows attach, and the started intent
        // keeps the board's DATE.
        row(activity, 0).performClick();
        Intent stops = shadowOf(activity).getNextStartedActivity();
        assertEquals("G10900", stops.getStringExtra("SERVICE_ID"));
        assertEquals("2026/12/18", stops.getStringExtra("DATE"));
    }

    @Test
    public void boardWithoutDateOrTimeShowsRelativeTimes() throws Exception {
        // A service booked for the current minute, with no date or time given, gets format 3; only
        // " min" is checked, not the count.
        String now = new SimpleDateFormat("HHmm").format(new Date());
        // With no time, date or destination the path is just the station code.
        answers.put("/api/v1/json/search/KGX", "{'location':{'name':'London Kings Cross','crs':'KGX'},'services':[{"
                + "'serviceUid':'G10900','atocCode':'GR','locationDetail':{'gbttBookedDeparture':'" + now + "'," + PLACES + "}}]}");
        MainActivity activity = start(search("KGX", "", "", ""));
        assertTrue(text(activity, 0, R.id.time_textview).contains(" min"));
    }

    @Test
    public void blankUnknownOrEmptyStationShowsNoServices() throws Exception {
        answers.put("/api/v1/json/search/PBO", "{'location':{'name':'Peterborough','crs':'PBO'},'services':null}");
        // A blank location runs no request, XXX gets a 404 and PBO answers null services; all
        // three end with the single no-services row.
        for (String location : new String[] {"", "XXX", "PBO"}) {
            MainActivity activity = start(search(location, "", "", ""));
            assertEquals(1, recyclerView(activity).getChildCount());
            assertEquals("No services were found.", text(activity, 0, R.id.cancel_title));
        }
    }

    private static String stop(String crs, String name, String fields) {
        // Builds one location; fields starts with its own comma and holds the remaining keys.
        return "{'crs':'" + crs + "','description':'" + name + "'" + fields + "}";
    }

    @Test
    public void serviceStopsShowDelaysAndPlatforms() throws Exception {
        // The first stop departs four minutes late from a confirmed platform; the second has no
        // name, runs four minutes late both ways and is at the platform.
        answers.put("/api/v1/json/service/G10900/2026/12/18", "{'locations':["
                + stop("KGX", "London Kings Cross", ",'gbttBookedDeparture':'0900','realtimeDeparture':'0904','platform':'1','platformConfirmed':true,'isCall':true")
                + "," + stop("PBO", "", ",'gbttBookedArrival':'0945','realtimeArrival':'0949','gbttBookedDeparture':'0947','realtimeDeparture':'0951','serviceLocation':'AT_PLAT'")
                + "]}");
        // With SERVICE_ID set, the LOCATION extra is not passed to the stops search; the DATE
        // extra fills the path.
        MainActivity activity = start(search("KGX", "", "", "").putExtra("SERVICE_ID", "G10900").putExtra("DATE", "2026/12/18"));
        assertEquals(2, recyclerView(activity).getChildCount());
        assertEquals("London Kings Cross", text(activity, 0, R.id.textView));
        assertEquals("09:04", text(activity, 0, R.id.time_textview));
        assertEquals("4 mins late", text(activity, 0, R.id.depart_delay));
        assertEquals("Platform 1", text(activity, 0, R.id.platform_textview));
        assertEquals("09:49   ", text(activity, 1, R.id.timetable_textview));
        assertEquals("4 mins late", text(activity, 1, R.id.arrive_delay));
        assertEquals("At platform", text(activity, 1, R.id.service_location));
        assertEquals("Unknown platform", text(activity, 1, R.id.platform_textview));
    }

    @Test
    public void cancelledServiceShowsTheCancelRowAndSpan() throws Exception {
        // Each middle stop has a booked arrival, a booked departure and a cancel reason; the first
        // and last have none, so only part of the service is cancelled.
        String times = ",'gbttBookedArrival':'1000','gbttBookedDeparture':'1002'";
        String cancel = ",'cancelReasonLongText':'severe weather'";
        answers.put("/api/v1/json/service/E11000/2026/12/18", "{'locations':["
                + stop("STP", "London St Pancras", ",'gbttBookedDeparture':'1000'") + ","
                + stop("LUT", "Luton", times + cancel) + "," + stop("BDM", "Bedford", times + cancel) + ","
                + stop("LEI", "Leicester", times + cancel) + "," + stop("NOT", "Nottingham", ",'gbttBookedArrival':'1100'") + "]}");
        answers.put("/api/v1/json/service/C10700/2026/12/18", "{'locations':["
                + stop("KGX", "London Kings Cross", ",'gbttBookedDeparture':'0700'" + cancel) + ","
                + stop("YRK", "York", ",'gbttBookedArrival':'0900'" + cancel) + "]}");
        // Six children: the cancel row above the five stops.
        MainActivity activity = start(search("", "", "2026/12/18", "").putExtra("SERVICE_ID", "E11000"));
        assertEquals(6, recyclerView(activity).getChildCount());
        assertEquals("This service is partially cancelled.", text(activity, 0, R.id.cancel_title));
        // cancelA and cancelB are the first and last stops with a reason, Luton and Leicester.
        assertEquals("This service is cancelled between Luton and Leicester due to severe weather", text(activity, 0, R.id.cancel_reason));
        // Luton: arrival runs, departure cancelled; Bedford: both; Leicester: arrival cancelled
        assertEquals("10:00   ", text(activity, 2, R.id.timetable_textview));
        assertEquals("Cancel", text(activity, 2, R.id.time_textview));
        assertEquals("Cancel   ", text(activity, 3, R.id.timetable_textview));
        assertEquals("Cancel", text(activity, 3, R.id.time_textview));
        assertEquals("Cancel   ", text(activity, 4, R.id.timetable_textview));
        assertEquals("10:02", text(activity, 4, R.id.time_textview));
        assertEquals("11:00   ", text(activity, 5, R.id.timetable_textview));

        // Both stops of C10700 carry a reason, so runSearch clears the span and the title reports
        // the whole service cancelled.
        activity = start(search("", "", "2026/12/18", "").putExtra("SERVICE_ID", "C10700"));
        assertEquals("This service is cancelled.", text(activity, 0, R.id.cancel_title));
        assertEquals("Cancel", text(activity, 1, R.id.time_textview));
        assertEquals("Cancel   ", text(activity, 2, R.id.timetable_textview));
    }

    @Test
    public void changeSearchReopensTheFormWithTheFourExtras() throws Exception {
        MainActivity activity = start(search("KGX", "0900", "2026/12/18", "YRK"));
        // Any menu item reopens the form, so a bare RoboMenuItem is enough.
        activity.onOptionsItemSelected(new RoboMenuItem());
        Intent form = shadowOf(activity).getNextStartedActivity();
        // Building the form from that intent checks that it fills its fields from the extras.
        ChooseStationActivity chooseStation = Robolectric.buildActivity(ChooseStationActivity.class, form).setup().get();
        assertEquals("KGX", ((EditText) chooseStation.findViewById(R.id.location_edittext)).getText().toString());
        assertEquals("0900", ((EditText) chooseStation.findViewById(R.id.time_edittext)).getText().toString());
        assertEquals("2026/12/18", ((EditText) chooseStation.findViewById(R.id.date_edittext)).getText().toString());
        assertEquals("YRK", ((EditText) chooseStation.findViewById(R.id.continues_to_edittext)).getText().toString());
    }

    @Test
    public void tubeStationByNameShowsItsArrivalsSoonestFirst() throws Exception {
        // Only the central line lists stop points; every other line gets [] from the server's
        // /line/ fallback.
        answers.put("/line/central/stoppoints", "[{'naptanId':'940GZZLUOXC','commonName':'Oxford Circus Underground Station',"
                + "'lines':[{'id':'central','name':'Central'}]}]");
        // Arrivals come out of order, 300 s before 60 s, to test the sort; the Victoria one has
        // only towards.
        answers.put("/StopPoint/940gzzluoxc/arrivals", "["
                + "{'lineName':'Victoria','platformName':'Northbound','towards':'Walthamstow Central','timeToStation':300,'expectedArrival':'2026-12-18T12:09:00Z'},"
                + "{'lineName':'Central','platformName':'Eastbound','destinationName':'Epping Underground Station','timeToStation':60,'expectedArrival':'2026-12-18T12:05:00Z'}]");
        MainActivity activity = start(search("oxford circus", "", "", ""));
        assertEquals(2, recyclerView(activity).getChildCount());
        assertEquals("Epping Underground Station", text(activity, 0, R.id.textView));
        assertEquals("Central line", text(activity, 0, R.id.operator_textview));
        // Alpha 0x40 is 64 of 255, about a quarter opacity, over pure red for the Central line
        // row.
        assertEquals(0x40FF0000, ((ColorDrawable) row(activity, 0).getBackground()).getColor());
        assertEquals("Walthamstow Central", text(activity, 1, R.id.textView));
        assertEquals("Victoria line", text(activity, 1, R.id.operator_textview));
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The expected text converts 12:05 UTC into the JVM's zone, as tubeArrivals does, so the
        // check holds in any zone.
        assertEquals(new SimpleDateFormat("HH:mm").format(utc.parse("2026-12-18 12:05")) + " to ", text(activity, 0, R.id.timetable_textview));

        // Nowhere has more than three letters, so all eleven lines are searched; only central
        // lists a station, and its name does not contain the text.
        activity = start(search("Nowhere", "", "", ""));
        assertEquals("No services were found.", text(activity, 0, R.id.cancel_title));
    }

    /** Shows the given services with RVAdapter in an idle activity's list. */
    private static MainActivity board(int timeLength, String searchDate, TrainService... services) throws Exception {
        // A blank search runs no request, so the activity sits idle with its no-services row until
        // the adapter is swapped.
        MainActivity activity = start(search("", "", "", ""));
        // Set after start, since onCreate overwrites it from the search.
        activity.searchDate = searchDate;
        RecyclerView recyclerView = recyclerView(activity);
        // Passes null stops with false and true as the last two arguments, the values runSearch
        // gives a board with services.
        recyclerView.setAdapter(new RVAdapter(activity, services, null, recyclerView, timeLength, false, true));
        layOut(recyclerView);
        return activity;
    }

    /**
     * One KGX service to York whose booked and real times are equal; only the platform flags vary.
     */
    private static TrainService service(String time, String platform, boolean conf, boolean changed) {
        StationInfo[] york = {new StationInfo("YRK", "York")};
        TrainService service = new TrainService("GR", "G1", "KGX", "", "", time, time, york, york);
        service.setPlatform(platform, conf, changed);
        return service;
    }

    @Test
    public void timeFormats() throws Exception {
        // Format 0 shows the raw HHmm text. Format 2 uses a 12-hour clock, where 0015 becomes
        // 12:15 AM and 1200 becomes 12:00 PM.
        MainActivity activity = board(0, null, service("1305", "1", true, false));
        assertEquals("1305", text(activity, 0, R.id.time_textview));
        activity = board(2, null, service("1305", "1", true, false), service("0015", "1", true, false), service("1200", "1", true, false));
        assertEquals("1:05 PM", text(activity, 0, R.id.time_textview));
        assertEquals("12:15 AM", text(activity, 1, R.id.time_textview));
        assertEquals("12:00 PM", text(activity, 2, R.id.time_textview));
        // format 3: a minute ago, and two hours ahead shown as HH:mm; early in a minute, so that the
        // minute ago is still one when the row is bound
        while (System.currentTimeMillis() % 60000 > 50000) Thread.sleep(100);
        // Date and time come from the same instant, so the board's date matches the service's time
        // even across midnight.
        Date minuteAgo = new Date(System.currentTimeMillis() - 60000);
        Date later = new Date(System.currentTimeMillis() + 2 * 3600000);
        activity = board(3, new SimpleDateFormat("yyyy/MM/dd").format(minuteAgo),
                service(new SimpleDateFormat("HHmm").format(minuteAgo), "1", true, false));
        assertEquals("1 min ago", text(activity, 0, R.id.time_textview));
        activity = board(3, new SimpleDateFormat("yyyy/MM/dd").format(later),
                service(new SimpleDateFormat("HHmm").format(later), "1", true, false));
        assertEquals(new SimpleDateFormat("HH:mm").format(later), text(activity, 0, R.id.time_textview));
    }

    @Test
    public void platformColourPriority() throws Exception {
        // Changed with no number, confirmed with none, unconfirmed 2 and confirmed 2. A change
        // shows red even with no number, no number gives grey Unknown platform, an unconfirmed
        // number is grey and a confirmed one black.
        MainActivity activity = board(1, null, service("1000", "", false, true), service("1000", "", true, false),
                service("1000", "2", false, false), service("1000", "2", true, false));
        assertEquals(Color.RED, view(activity, 0, R.id.platform_textview).getCurrentTextColor());
        assertEquals("Platform ", text(activity, 0, R.id.platform_textview));
        assertEquals("Unknown platform", text(activity, 1, R.id.platform_textview));
        assertEquals(0xFF808080, view(activity, 1, R.id.platform_textview).getCurrentTextColor());
        assertEquals(0xFF808080, view(activity, 2, R.id.platform_textview).getCurrentTextColor());
        assertEquals(Color.BLACK, view(activity, 3, R.id.platform_textview).getCurrentTextColor());
    }

    @Test
    public void delayAcrossAnHour() throws Exception {
        // Both times cross an hour. Booked 0858 with actual 0905 is 7 minutes late, not the 47
        // that subtracting the digits gives; 0959 to 1000 is 1, not 41.
        answers.put("/api/v1/json/service/G10900/2026/12/18", "{'locations':["
                + stop("PBO", "Peterborough", ",'gbttBookedArrival':'0858','realtimeArrival':'0905','gbttBookedDeparture':'0959','realtimeDeparture':'1000'")
                + "]}");
        MainActivity activity = start(search("", "", "2026/12/18", "").putExtra("SERVICE_ID", "G10900"));
        assertEquals("7 mins late", text(activity, 0, R.id.arrive_delay));
        assertEquals("1 min late", text(activity, 0, R.id.depart_delay));
    }
}
