package valdaria.android.metar.utils.network;

import valdaria.android.metar.utils.Patterns;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Basic downloader class
 *
 */
public class Downloader {

	// URIs to download
	protected static final String aviationMetarRequest = "https://www.aviationweather.gov/adds/dataserver_current/" +
			"httpparam?dataSource=metars&requestType=retrieve&format=xml&hoursBeforeNow=5&mostRecentForEachStation=true&stationString=";
	/**
	 * Positional format: %1$s takes the station code, %2$d the number of hours and must be given
	 * an integer.
	 */
	protected static final String aviationMetarHistoryRequest = "https://www.aviationweather.gov/adds/dataserver_current/" +
			"httpparam?dataSource=metars&requestType=retrieve&format=xml&stationString=%1$s&hoursBeforeNow=%2$d";
	protected static final String aviationTafRequest = "https://www.aviationweather.gov/adds/dataserver_current/" +
			"httpparam?dataSource=tafs&requestType=retrieve&format=xml&hoursBeforeNow=5&mostRecentForEachStation=true&stationString=";
	protected static final String upAviationCsv = "http://www.aviationweather.gov/adds/dataserver_current/current/metars.cache.csv";
	protected static final String upStationsTxt = "http://www.aviationweather.gov/static/adds/metars/stations.txt";
	protected static final String upStationsTxtBackup = "http://weather.rap.ucar.edu/surface/stations.txt";
	protected static final String earthToolsTimezoneUri = "http://www.earthtools.org/timezone-1.1/12.1352/60.2423";
	/**
	 * %1$s takes the ICAO code of the airport.
	 */
	protected static final String notamsRequest = "https://pilotweb.nas.faa.gov/PilotWeb/notamRetrievalByICAOAction.do?method=displayByICAOs&retrieveLocId=%1$s&actionType=notamRetrievalByICAOs&reportType=RAW&formatType=ICAO";
	protected static final String wikipediaLinksPage = "http://en.wikipedia.org/wiki/List_of_airports_by_ICAO_code:_";
	public static final String upOurAirports = "http://www.ourairports.com/airports/%1$s/pilot-info.html";
	/**
	 * Five positional placeholders; the fifth uses %d and must be given an integer.
	 */
	public static final String flightstatsDeparturesArrivals = "http://mobile.flightstats.com/go/Mobile/flightStatusByAirport.do?&airlineCode=%1$s&airportCode=%2$s&airportQueryDate=%3$s&airportQueryTimePeriod=%4$s&airportQueryType=%5$d";
	public static final String upFlugzeug = "http://www.flugzeuginfo.net/table_airportcodes_country-location_en.php";
	public static final String upFlightStats = "http://www.flightstats.com/go/Airport/airportDetails.do?airportCode=%1$s";
	
	/**
	 * Checks if ICAO is correct using regular expressions
	 * 
	 * @param icao - ICAO code
	 * @return true if ICAO is correct, false otherwise
	 */
	protected static boolean checkICAO(String icao) {
		// find() accepts a match anywhere in the string, unless the pattern itself is anchored. A
		// null icao throws NullPointerException.
		return Patterns.icaoPattern.matcher(icao).find();
	}

	/**
	 * Points an address at the server named by the system property metar.server, the original
	 * host becoming the first path segment; without the property the address is returned as is.
	 *
	 * @param address - URI address to download
	 * @return address to ask
	 */
	public static String serverAddress(String address) {
		String server = System.getProperty("metar.server");
		return server == null ? address : server + "/" + address.replaceFirst("^https?://", "");
	}

	/**
	 * Opens connection and returns input stream
	 * 
	 * @param address - URI address to download
	 * @return InputStream to download
	 */
	protected static InputStream getUrl(String address) throws IOException {
		URL url = new URL(serverAddress(address));
		// For https addresses the connection is an HttpsURLConnection, a subclass, so this cast
		// holds for both schemes.
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		// The request is sent here; an HTTP error status surfaces as IOException. The caller owns
		// the returned stream and must close it.
		return con.getInputStream();
	}
	
	/**
	 * Downloads content from input stream
	 * 
	 * @param inputStream - input stream to download
	 * @return String with content, or null when reading fails
	 */
	protected static String getContent(InputStream inputStream) {
		BufferedReader bufferedReader;
		StringBuilder sBuilder = new StringBuilder();
		try {
			bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"),8);
			String str;
			while ((str = bufferedReader.readLine()) != null) {
				sBuilder.append(str + "\n");
			}
			// Reached only when reading finished without error.
			inputStream.close();
		} catch (Exception e) {
			return null;
		}
		return sBuilder.toString();
	}

}
