package valdaria.android.metar.utils.network;

import java.io.IOException;
import java.io.InputStream;

/**
 * Downloader class specific for app remote updating
 *
 */
public class UpdateDownloader extends Downloader {

	/**
	 * Downloads metars.cache.csv from aviationweather.gov server
	 * 
	 * @return csv file with all METARs
	 */
	public static String getAviationCsv() {
		// null means the connection or the reading failed.
		String content = null;
		try {
			InputStream inputStream = getUrl(upAviationCsv);
			content = getContent(inputStream);
			inputStream.close();
		} catch (IOException e) {
		}
		return content;
	}

	/**
	 * Downloads stations.txt containing most of ICAO presented with METAR/TAF
	 * 
	 * @return file content or null
	 */
	public static String getStationsTxt() {
		String content = null;
		try {
			InputStream inputStream = getUrl(upStationsTxt);
			content = getContent(inputStream);
			inputStream.close();
		} catch (IOException e) {
		}
		return content;
	}

	/**
	 * Downloads stations.txt from mirror
	 * 
	 * @return file content or null
	 */
	public static String getStationsTxtBackup() {
		String content = null;
		try {
			InputStream inputStream = getUrl(upStationsTxtBackup);
			content = getContent(inputStream);
			inputStream.close();
		} catch (IOException e) {
		}
		return content;
	}
        
	/** 
	 * Downloads flugzeuginfo airport codes page from web
	 * 
	 * @return page content or null
	 */
	public static String getFlugzeugInfo() {
		return getFileContent(upFlugzeug);
	}
        
	/**
	 * Same pattern as the getters above: null when the connection or the reading fails.
	 */
	private static String getFileContent(String url) {
		String response = null;
		try {
			InputStream inputStream = getUrl(url);
			response = getContent(inputStream);
			inputStream.close();
		} catch (IOException e) {
		}
		return response;
	}

}
