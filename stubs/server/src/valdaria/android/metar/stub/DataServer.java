package valdaria.android.metar.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the data servers the app asks (not their code): the aviationweather.gov data server
 * (METAR and TAF queries, metars.cache.csv, stations.txt), the ucar stations.txt mirror, the
 * pilotweb NOTAM search, the flugzeuginfo airport code table, OurAirports pilot pages and
 * FlightStats airport pages. The app asks it when the system property metar.server holds its base
 * URL; the first path segment is then the original host.
 *
 * It answers from a data folder, read on each request (lines starting with # are comments):
 * metars.txt - one raw METAR per line; tafs.txt - one raw TAF per line; notams.txt - NOTAMs in the
 * ICAO format, blocks separated by blank lines, the A) field naming the station; airports.csv -
 * icao,iata,name,city,region,country,latitude,longitude,elevation in metres,type,frequencies
 * (separated by ;),webpage (fields hold no commas).
 *
 * Report times: a report's time is its first DDHHMMZ group, the station the word before it; the
 * day numbers in the files must not run past a month's end. On each request every time group of every report
 * (DDHHMMZ, FMDDHHMM, DDHH/DDHH, TX../DDHHZ) is moved by the same whole number of hours, so that the
 * newest report of the folder falls within the last hour; the moved reports are what is served and
 * filtered (stations, hoursBeforeNow, newest per station). NOTAMs are served as written.
 */
public class DataServer {

    private static final Pattern TIME = Pattern.compile("(\\S{4}) (\\d{2})(\\d{2})(\\d{2})Z");
    private static final Pattern GROUP = Pattern.compile("(?<=^|\\s)(?:(FM)?(\\d{2})(\\d{2})(\\d{2})(Z?)"
            + "|(\\d{2})(\\d{2})/(\\d{2})(\\d{2})|(T[XN]M?\\d{2}/)(\\d{2})(\\d{2})Z)(?=\\s|$)");
    private static final Pattern OURAIRPORTS = Pattern.compile("/www\\.ourairports\\.com/airports/(\\w{4})/pilot-info\\.html");
    private static final Pattern NOTAM_STATION = Pattern.compile("A\\)\\s+(\\w{4})");
    private static final String ADDS = "/www.aviationweather.gov/adds/dataserver_current/";

    private final HttpServer mServer;
    private final Path mFolder;

    /** One report as served: station, raw text and time, all after the shift. */
    private static class Report {
        String station;
        String raw;
        ZonedDateTime time;
    }

    private DataServer(Path folder, int port) throws IOException {
        mFolder = folder;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /**
     * Starts a server on 127.0.0.1
     *
     * @param folder - data folder
     * @param port - port, 0 for a free one
     * @return the running server
     */
    public static DataServer start(Path folder, int port) throws IOException {
        return new DataServer(folder, port);
    }

    /** @return base URL, the value for metar.server */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Arguments: data folder, port. */
    public static void main(String[] args) throws IOException {
        System.out.println(start(Paths.get(args[0]), Integer.parseInt(args[1])).getUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        if (exchange.getRequestURI().getQuery() != null) {
            for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        String type = "text/html; charset=UTF-8";
        String body = null;
        Matcher ourAirports = OURAIRPORTS.matcher(path);
        if (path.equals(ADDS + "httpparam")) {
            type = "text/xml; charset=UTF-8";
            body = reports(query);
        } else if (path.equals(ADDS + "current/metars.cache.csv")) {
            type = "text/plain; charset=UTF-8";
            body = csv();
        } else if (path.equals("/www.aviationweather.gov/static/adds/metars/stations.txt")
                || path.equals("/weather.rap.ucar.edu/surface/stations.txt")) {
            type = "text/plain; charset=UTF-8";
            body = stations();
        } else if (path.equals("/pilotweb.nas.faa.gov/PilotWeb/notamRetrievalByICAOAction.do")) {
            body = notams(query.get("retrieveLocId"));
        } else if (path.equals("/www.flugzeuginfo.net/table_airportcodes_country-location_en.php")) {
            body = flugzeug();
        } else if (ourAirports.matches()) {
            body = ourAirports(ourAirports.group(1));
        } else if (path.equals("/www.flightstats.com/go/Airport/airportDetails.do")) {
            body = flightStats(query.get("airportCode"));
        }
        byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private List<String> lines(String file) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(mFolder.resolve(file), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#")) {
                lines.add(line);
            }
        }
        return lines;
    }

    /** Minutes from the start of the month for a day, hour and minute group. */
    private static int minutes(String day, String hour, String minute) {
        return (Integer.parseInt(day) * 24 + Integer.parseInt(hour)) * 60 + Integer.parseInt(minute);
    }

    /**
     * Reads METARs (metars.txt) or TAFs (tafs.txt), moved as told at the top, newest first.
     */
    private List<Report> load(String file) throws IOException {
        int newest = 0;
        List<String> all = lines("metars.txt");
        all.addAll(lines("tafs.txt"));
        for (String line : all) {
            Matcher m = TIME.matcher(line);
            if (m.find()) {
                newest = Math.max(newest, minutes(m.group(2), m.group(3), m.group(4)));
            }
        }
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MINUTES);
        ZonedDateTime anchor = now.withMinute(newest % 60);
        if (anchor.isAfter(now)) {
            anchor = anchor.minusHours(1);
        }
        // the moment that minute 0 of the files' month is moved to
        ZonedDateTime base = anchor.minusMinutes(newest);
        DateTimeFormatter dayHour = DateTimeFormatter.ofPattern("ddHH");
        List<Report> reports = new ArrayList<>();
        for (String line : lines(file)) {
            Matcher m = GROUP.matcher(line.trim());
            StringBuffer raw = new StringBuffer();
            while (m.find()) {
                String text;
                if (m.group(2) != null) {
                    text = (m.group(1) == null ? "" : "FM") + base.plusMinutes(minutes(m.group(2), m.group(3), m.group(4)))
                            .format(DateTimeFormatter.ofPattern("ddHHmm")) + m.group(5);
                } else if (m.group(6) != null) {
                    text = base.plusMinutes(minutes(m.group(6), m.group(7), "0")).format(dayHour) + "/"
                            + base.plusMinutes(minutes(m.group(8), m.group(9), "0")).format(dayHour);
                } else {
                    text = m.group(10) + base.plusMinutes(minutes(m.group(11), m.group(12), "0")).format(dayHour) + "Z";
                }
                m.appendReplacement(raw, text);
            }
            m.appendTail(raw);
            Matcher time = TIME.matcher(line);
            if (time.find()) {
                Report report = new Report();
                report.station = time.group(1);
                report.raw = raw.toString();
                report.time = base.plusMinutes(minutes(time.group(2), time.group(3), time.group(4)));
                reports.add(report);
            }
        }
        reports.sort(Comparator.comparing((Report r) -> r.time).reversed());
        return reports;
    }

    /**
     * Answers a METAR or TAF query: the reports of the stations in stationString within
     * hoursBeforeNow, only the newest of each with mostRecentForEachStation=true.
     */
    private String reports(Map<String, String> query) throws IOException {
        String element = query.get("dataSource").equals("tafs") ? "TAF" : "METAR";
        Set<String> stations = new HashSet<>(Arrays.asList(query.get("stationString").toUpperCase().split("[,\\s+]+")));
        ZonedDateTime from = ZonedDateTime.now(ZoneOffset.UTC).minusMinutes(
                Math.round(Double.parseDouble(query.get("hoursBeforeNow")) * 60));
        Set<String> served = new HashSet<>();
        StringBuilder data = new StringBuilder();
        int count = 0;
        for (Report report : load(element.equals("TAF") ? "tafs.txt" : "metars.txt")) {
            if (stations.contains(report.station) && !report.time.isBefore(from)
                    && (!"true".equals(query.get("mostRecentForEachStation")) || served.add(report.station))) {
                data.append("<").append(element).append(">\n<raw_text>").append(report.raw)
                        .append("</raw_text>\n<station_id>").append(report.station)
                        .append(element.equals("TAF") ? "</station_id>\n<issue_time>" : "</station_id>\n<observation_time>")
                        .append(report.time.format(DateTimeFormatter.ISO_INSTANT))
                        .append(element.equals("TAF") ? "</issue_time>\n" : "</observation_time>\n")
                        .append("</").append(element).append(">\n");
                count++;
            }
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response version=\"1.2\">\n<data_source name=\""
                + query.get("dataSource") + "\"/>\n<data num_results=\"" + count + "\">\n" + data + "</data>\n</response>\n";
    }

    /** Airport records by ICAO, in file order. */
    private Map<String, String[]> airports() throws IOException {
        Map<String, String[]> airports = new LinkedHashMap<>();
        for (String line : lines("airports.csv")) {
            String[] fields = line.split(",", -1);
            if (fields.length == 12 && !fields[0].equals("icao")) {
                airports.put(fields[0], fields);
            }
        }
        return airports;
    }

    /** The newest METAR of each station, in the data server's csv layout. */
    private String csv() throws IOException {
        Map<String, String[]> airports = airports();
        Set<String> served = new HashSet<>();
        StringBuilder lines = new StringBuilder();
        for (Report report : load("metars.txt")) {
            if (served.add(report.station)) {
                String[] a = airports.getOrDefault(report.station, new String[12]);
                lines.append(report.raw).append(',').append(report.station).append(',')
                        .append(report.time.format(DateTimeFormatter.ISO_INSTANT)).append(',')
                        .append(a[6] == null ? "" : a[6]).append(',').append(a[7] == null ? "" : a[7]).append('\n');
            }
        }
        return "No errors\nNo warnings\n1 ms\ndata source=metars\n" + served.size() + " results\n"
                + "raw_text,station_id,observation_time,latitude,longitude\n" + lines;
    }

    /** Degrees and minutes as in stations.txt, e.g. "52 10N" or "020 58E". */
    private static String degrees(String value, int width, String positive, String negative) {
        long minutes = Math.round(Math.abs(Double.parseDouble(value)) * 60);
        return String.format("%0" + width + "d %02d%s", minutes / 60, minutes % 60,
                value.startsWith("-") ? negative : positive);
    }

    /** A fixed-column station list of all airport records. */
    private String stations() throws IOException {
        StringBuilder text = new StringBuilder("! Stand-in station list\n"
                + "CD  STATION         ICAO  IATA  SYNOP   LAT     LONG   ELEV   M  N  V  U  A  C\n");
        for (String[] a : airports().values()) {
            String name = a[2].toUpperCase();
            text.append(String.format("   %-16s %-4s  %-3s          %s  %s %4s   X     T          7\n",
                    name.substring(0, Math.min(16, name.length())), a[0], a[1],
                    degrees(a[6], 2, "N", "S"), degrees(a[7], 3, "E", "W"), a[8]));
        }
        return text.toString();
    }

    /** The NOTAM search page for one station; an unknown station gets the page without NOTAMs. */
    private String notams(String station) throws IOException {
        StringBuilder page = new StringBuilder("<html><body>\n<div id=\"resultsHomeLeft\">\n");
        String text = String.join("\n", lines("notams.txt"));
        for (String notam : text.split("\n\\s*\n")) {
            Matcher m = NOTAM_STATION.matcher(notam);
            if (m.find() && m.group(1).equalsIgnoreCase(station)) {
                page.append("<div id=\"notamRight\"><span><pre>").append(notam.trim()).append("</pre></span></div>\n");
            }
        }
        return page.append("</div>\n</body></html>\n").toString();
    }

    /** The airport code table: IATA, ICAO, city, name, country. */
    private String flugzeug() throws IOException {
        StringBuilder page = new StringBuilder("<html><body><table>\n"
                + "<tr><th>IATA</th><th>ICAO</th><th>Location</th><th>Airport</th><th>Country</th></tr>\n");
        int row = 0;
        for (String[] a : airports().values()) {
            page.append("<tr bgcolor='").append(row++ % 2 == 0 ? "#FFFFFF" : "#EEEEEE").append("'>");
            for (int i : new int[] {1, 0, 3, 2, 5}) {
                page.append("<td style='text-align:left'>").append(a[i]).append("</td>");
            }
            page.append("</tr>\n");
        }
        return page.append("</table></body></html>\n").toString();
    }

    /** The pilot page of one airport, null (404) for an unknown one. */
    private String ourAirports(String icao) throws IOException {
        String[] a = airports().get(icao);
        if (a == null) {
            return null;
        }
        StringBuilder page = new StringBuilder("<html><body>\n<p class=\"airport-info\">" + a[2] + " \u2014 " + a[3]
                + ", " + a[4] + ", " + a[5] + "</p>\n<div id=\"general\"><dl>\n"
                + "<dt>Airport codes</dt><dd>" + (a[1] + " " + a[0]).trim() + "</dd>\n"
                + "<dt>Type</dt><dd>" + a[9] + "</dd>\n"
                + "<dt>Latitude</dt><dd>" + a[6] + "</dd>\n"
                + "<dt>Longitude</dt><dd>" + a[7] + "</dd>\n"
                + "<dt>Elevation</dt><dd>" + a[8] + " m</dd>\n</dl></div>\n<div id=\"comm\">\n");
        if (a[10].isEmpty()) {
            page.append("<p>No communications frequencies known for ").append(icao).append(".</p>\n");
        } else {
            page.append("<section><h2>Communications</h2></section>\n");
            for (String frequency : a[10].split(";")) {
                page.append("<section>").append(frequency).append("</section>\n");
            }
        }
        return page.append("</div>\n</body></html>\n").toString();
    }

    /** The details page of one airport, null (404) for an unknown one. */
    private String flightStats(String code) throws IOException {
        String[] a = airports().get(code);
        if (a == null) {
            return null;
        }
        return "<html><body>\n<div id=\"overviewDetails\"><div class=\"overviewDetailsTable\">\n"
                + "<div class=\"airportOverviewDetailsColumn\"><p>" + a[2] + "</p><p>" + a[3] + ", " + a[5] + "</p></div>\n"
                + "<div class=\"airportOverviewDetailsColumn\">"
                + (a[11].isEmpty() ? "" : "<a class=\"airportLink\" href=\"" + a[11] + "\">" + a[11] + "</a>")
                + "</div>\n</div></div>\n</body></html>\n";
    }
}
