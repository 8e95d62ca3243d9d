// Stand-in server for the two web services the app reads, which can't be reached here: the train
// times API (search and service paths) and TfL's Tube API (line stop points and arrivals). Its
// answers are computed from stubs/timetable.txt, the date and time asked for and the clock.
// Run from the project's root: java stubs/ApiStub.java PORT   (listens on 127.0.0.1)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Loads stubs/timetable.txt once at start into the static tables below, then answers each request
 * from them through one handler that picks an answer by the segments of the URL path. Station,
 * stop and line rows fill lookup maps, while each call and cancel row attaches to the service row
 * read last before it, so those rows must follow their service row. Times are held as minutes
 * after midnight, and a service runs from its first to its last start every so many minutes; each
 * run's uid, headcode and times are derived from its start. JSON is built by string concatenation,
 * with q quoting each text value.
 */
public class ApiStub {
    record Station(String crs, String tiploc, String name) {}
    record Call(Station station, Integer arr, Integer dep, String platform) {}
    record Service(String prefix, String toc, String tocName, String type, String headcode, int first,
                   int last, int every, int delay, List<Call> calls, String[] cancel) {}
    record Line(String id, String name, int every, String[] directions, String[] stops) {}

    static final Map<String, Station> stations = new LinkedHashMap<>();
    static final List<Service> services = new ArrayList<>();
    static final Map<String, String> stops = new LinkedHashMap<>();
    static final Map<String, Line> lines = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        Service service = null;
        for (String row : Files.readAllLines(Path.of("stubs/timetable.txt"))) {
            String[] f = row.split("\\|", -1);
            switch (f[0]) {
                case "station" -> stations.put(f[1], new Station(f[1], f[2], f[3]));
                case "service" -> services.add(service = new Service(f[1], f[2], f[3], f[4], f[5], minutes(f[6]),
                        minutes(f[7]), Integer.parseInt(f[8]), Integer.parseInt(f[9]), new ArrayList<>(), new String[5]));
                case "call" -> service.calls().add(new Call(stations.get(f[1]), number(f[2]), number(f[3]), f[4]));
                case "cancel" -> System.arraycopy(f, 1, service.cancel(), 0, 5);
                case "stop" -> stops.put(f[1], f[2]);
                case "line" -> lines.put(f[1], new Line(f[1], f[2], Integer.parseInt(f[3]),
                        new String[] {f[4], f[5]}, f[6].split(" ")));
                default -> { }
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", ApiStub::handle);
        server.start();
        System.out.println("Stand-in for the train times and Tube APIs on http://127.0.0.1:" + args[0]);
    }

    /**
     * Only the path is read, so query parameters and request headers are ignored: the train times
     * API turns away requests without valid HTTP Basic credentials, while this stub answers all of
     * them. Any unknown path, or any runtime failure while building an answer, gives a 404 with
     * the same fixed error body.
     */
    static void handle(HttpExchange exchange) throws java.io.IOException {
        String[] p = exchange.getRequestURI().getPath().substring(1).split("/");
        String body;
        try {
            if (p.length >= 5 && p[0].equals("api") && p[3].equals("search")) body = search(p);
            else if (p.length == 8 && p[0].equals("api") && p[3].equals("service")) body = service(p);
            else if (p.length == 3 && p[0].equals("line") && p[2].equals("stoppoints")) body = stopPoints(p[1]);
            else if (p.length == 3 && p[0].equalsIgnoreCase("StopPoint") && p[2].equals("arrivals")) body = arrivals(p[1]);
            else body = null;
        } catch (RuntimeException e) {
            body = null;
        }
        byte[] bytes = (body == null ? "{\"error\":\"not found\"}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // search/{CRS}[/to/{CRS}][/{yyyy}/{MM}/{dd}[/{HHmm}]][/arrivals]: services departing (or
    // arriving) in the next three hours.
    static String search(String[] p) {
        boolean arrivals = p[p.length - 1].equals("arrivals");
        Station station = stations.get(p[4].toUpperCase());
        if (station == null) return null;
        int i = 5;
        String to = null;
        if (p.length > i + 1 && p[i].equals("to")) {
            to = p[i + 1].toUpperCase();
            i += 2;
        }
        LocalDate date = LocalDate.now();
        int from = LocalTime.now().toSecondOfDay() / 60;
        if (p.length >= i + 3) {
            date = LocalDate.of(Integer.parseInt(p[i]), Integer.parseInt(p[i + 1]), Integer.parseInt(p[i + 2]));
            if (p.length > i + 3 && !p[i + 3].equals("arrivals")) from = minutes(p[i + 3]);
        }
        TreeMap<Integer, List<String>> found = new TreeMap<>();
        for (Service s : services) {
            for (int c = 0; c < s.calls().size(); c++) {
                Call call = s.calls().get(c);
                Integer time = arrivals ? call.arr() : call.dep();
                if (call.station() != station || time == null || !callsLater(s, c, to)) continue;
                for (int start = s.first(); start <= s.last(); start += s.every()) {
                    int at = start + time;
                    if (at < from || at >= from + 180) continue;
                    found.computeIfAbsent(at, k -> new ArrayList<>()).add("{\"serviceUid\":" + q(uid(s, start))
                            + ",\"runDate\":" + q(date.toString()) + ",\"trainIdentity\":" + q(identity(s, start))
                            + ",\"atocCode\":" + q(s.toc()) + ",\"atocName\":" + q(s.tocName())
                            + ",\"serviceType\":" + q(s.type()) + ",\"isPassenger\":true,\"locationDetail\":"
                            + location(s, start, c, date) + "}");
                }
            }
        }
        List<String> rows = new ArrayList<>();
        found.values().forEach(rows::addAll);
        return "{\"location\":{\"name\":" + q(station.name()) + ",\"crs\":" + q(station.crs()) + ",\"tiploc\":"
                + q(station.tiploc()) + "},\"services\":" + (rows.isEmpty() ? "null" : "[" + String.join(",", rows) + "]") + "}";
    }

    static boolean callsLater(Service s, int c, String to) {
        if (to == null) return true;
        for (int later = c + 1; later < s.calls().size(); later++) {
            if (s.calls().get(later).station().crs().equals(to)) return true;
        }
        return false;
    }

    // service/{uid}/{yyyy}/{MM}/{dd}: every location of one run.
    static String service(String[] p) {
        LocalDate date = LocalDate.of(Integer.parseInt(p[5]), Integer.parseInt(p[6]), Integer.parseInt(p[7]));
        for (Service s : services) {
            if (p[4].length() != 6 || !p[4].startsWith(s.prefix())) continue;
            int start = minutes(p[4].substring(2));
            if (start < s.first() || start > s.last() || (start - s.first()) % s.every() != 0) return null;
            List<String> locations = new ArrayList<>();
            for (int c = 0; c < s.calls().size(); c++) locations.add(location(s, start, c, date));
            return "{\"serviceUid\":" + q(p[4]) + ",\"runDate\":" + q(date.toString()) + ",\"trainIdentity\":"
                    + q(identity(s, start)) + ",\"atocCode\":" + q(s.toc()) + ",\"atocName\":" + q(s.tocName())
                    + ",\"serviceType\":" + q(s.type()) + ",\"isPassenger\":true,\"origin\":[" + place(s, start, 0)
                    + "],\"destination\":[" + place(s, start, s.calls().size() - 1) + "],\"locations\":["
                    + String.join(",", locations) + "]}";
        }
        return null;
    }

    static String location(Service s, int start, int c, LocalDate date) {
        Call call = s.calls().get(c);
        int last = s.calls().size() - 1;
        boolean cancelled = s.cancel()[0] != null && c >= Integer.parseInt(s.cancel()[0]) && c <= Integer.parseInt(s.cancel()[1]);
        boolean today = date.equals(LocalDate.now());
        int now = LocalTime.now().toSecondOfDay() / 60;
        StringBuilder b = new StringBuilder("{\"crs\":" + q(call.station().crs()) + ",\"tiploc\":" + q(call.station().tiploc())
                + ",\"description\":" + q(call.station().name()));
        Integer rtArr = call.arr() == null ? null : start + call.arr() + s.delay();
        Integer rtDep = call.dep() == null ? null : start + call.dep() + s.delay();
        if (call.arr() != null) b.append(",\"gbttBookedArrival\":").append(q(hhmm(start + call.arr())));
        if (call.dep() != null) b.append(",\"gbttBookedDeparture\":").append(q(hhmm(start + call.dep())));
        if (!cancelled && rtArr != null) b.append(",\"realtimeArrival\":").append(q(hhmm(rtArr)))
                .append(",\"realtimeArrivalActual\":").append(today && now >= rtArr);
        if (!cancelled && rtDep != null) b.append(",\"realtimeDeparture\":").append(q(hhmm(rtDep)))
                .append(",\"realtimeDepartureActual\":").append(today && now >= rtDep);
        b.append(",\"isCall\":").append(!cancelled);
        if (!call.platform().isEmpty()) b.append(",\"platform\":").append(q(call.platform()))
                .append(",\"platformConfirmed\":").append(today && now >= start + booked(call) - 30)
                .append(",\"platformChanged\":false");
        b.append(",\"displayAs\":").append(q(cancelled ? "CANCELLED_CALL" : c == 0 ? "ORIGIN" : c == last ? "DESTINATION" : "CALL"));
        if (today && !cancelled) {
            int arrive = rtArr == null ? rtDep : rtArr;
            String where = now >= arrive - 5 && now < arrive - 1 ? "APPR_STAT" : now >= arrive - 1 && now < arrive ? "APPR_PLAT"
                    : now >= arrive && now < (rtDep == null ? arrive + 2 : rtDep) ? "AT_PLAT" : null;
            if (where != null) b.append(",\"serviceLocation\":").append(q(where));
        }
        if (cancelled) b.append(",\"cancelReasonCode\":").append(q(s.cancel()[2])).append(",\"cancelReasonShortText\":")
                .append(q(s.cancel()[3])).append(",\"cancelReasonLongText\":").append(q(s.cancel()[4]));
        return b.append(",\"origin\":[").append(place(s, start, 0)).append("],\"destination\":[")
                .append(place(s, start, last)).append("]}").toString();
    }

    static String place(Service s, int start, int c) {
        Call call = s.calls().get(c);
        return "{\"tiploc\":" + q(call.station().tiploc()) + ",\"description\":" + q(call.station().name())
                + ",\"publicTime\":" + q(hhmm(start + booked(call))) + "}";
    }

    // line/{id}/stoppoints: the line's stations, each with every line through it.
    static String stopPoints(String lineId) {
        Line line = lines.get(lineId.toLowerCase());
        List<String> rows = new ArrayList<>();
        for (String id : line == null ? new String[0] : line.stops()) {
            List<String> through = new ArrayList<>();
            for (Line l : lines.values()) {
                if (List.of(l.stops()).contains(id)) through.add("{\"id\":" + q(l.id()) + ",\"name\":" + q(l.name()) + "}");
            }
            rows.add("{\"naptanId\":" + q(id) + ",\"commonName\":" + q(stops.get(id)) + ",\"lines\":[" + String.join(",", through) + "]}");
        }
        return "[" + String.join(",", rows) + "]";
    }

    // StopPoint/{id}/arrivals: trains in the next 30 minutes, each way, on each line; two minutes
    // between stations, the first train each way leaving its end at midnight UTC.
    static String arrivals(String naptanId) {
        String id = naptanId.toUpperCase();
        if (!stops.containsKey(id)) return null;
        long now = Instant.now().getEpochSecond();
        List<String> rows = new ArrayList<>();
        for (Line line : lines.values()) {
            int index = List.of(line.stops()).indexOf(id);
            for (int way = 0; way < 2 && index >= 0; way++) {
                int n = line.stops().length;
                int along = way == 0 ? index : n - 1 - index;
                if (along == n - 1) continue;
                String end = line.stops()[way == 0 ? n - 1 : 0];
                long every = line.every() * 60L;
                long offset = along * 120L + way * every / 2;
                for (long t = Math.floorDiv(now - offset, every) * every + every + offset; t < now + 1800; t += every) {
                    rows.add("{\"naptanId\":" + q(id) + ",\"stationName\":" + q(stops.get(id)) + ",\"lineId\":" + q(line.id())
                            + ",\"lineName\":" + q(line.name()) + ",\"platformName\":" + q(line.directions()[way] + " - Platform " + (way + 1))
                            + ",\"direction\":" + q(way == 0 ? "outbound" : "inbound") + ",\"destinationNaptanId\":" + q(end)
                            + ",\"destinationName\":" + q(stops.get(end)) + ",\"towards\":" + q(stops.get(end).replace(" Underground Station", ""))
                            + ",\"currentLocation\":" + q(along > 0 && t - now < 120
                            ? "Approaching " + stops.get(line.stops()[way == 0 ? index - 1 : index + 1]).replace(" Underground Station", "") : "")
                            + ",\"vehicleId\":" + q(String.valueOf((t - offset) / every % 1000)) + ",\"timeToStation\":" + (t - now)
                            + ",\"expectedArrival\":" + q(DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochSecond(t).truncatedTo(ChronoUnit.SECONDS))) + "}");
                }
            }
        }
        return "[" + String.join(",", rows) + "]";
    }

    static int booked(Call call) {
        return call.dep() != null ? call.dep() : call.arr();
    }

    static String uid(Service s, int start) {
        return s.prefix() + hhmm(start);
    }

    static String identity(Service s, int start) {
        return s.headcode() + String.format("%02d", (start - s.first()) / s.every() % 100);
    }

    static Integer number(String text) {
        return text.isEmpty() ? null : Integer.valueOf(text);
    }

    static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(2, 4));
    }

    static String hhmm(int minutes) {
        return String.format("%02d%02d", minutes / 60 % 24, minutes % 60);
    }

    static String q(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
