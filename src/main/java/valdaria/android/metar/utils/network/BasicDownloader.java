package valdaria.android.metar.utils.network;

import valdaria.android.metar.cluster.InputPoint;
import valdaria.android.metar.model.Airport;
import valdaria.android.metar.model.MarkerData;
import valdaria.android.metar.model.Notam;
import valdaria.android.metar.model.metar.Metar;
import valdaria.android.metar.model.taf.Taf;
import valdaria.android.metar.utils.exceptions.MetarNotFoundException;
import valdaria.android.metar.utils.exceptions.NotamNotFoundException;
import valdaria.android.metar.utils.exceptions.TafNotFoundException;
import valdaria.android.metar.utils.parsers.ParserHtml;
import valdaria.android.metar.utils.parsers.ParserXml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Static helpers that build aviationweather.gov queries from ICAO codes and parse the XML reply.
 * Every failure, including an empty result, becomes the matching NotFound exception.
 */
public class BasicDownloader extends Downloader {

	/*
	 * METARS
	 */
	/**
	 * Downloads METARs from given list of airports
	 * 
	 * @param airportList - list of airports to download METARs
	 * @return set of METARs
	 */
	public static LinkedList<Metar> getMetars(ArrayList<Airport> airportList) throws MetarNotFoundException {
		LinkedList<Metar> metarList = new LinkedList<Metar>();
		StringBuilder str = new StringBuilder();
		for (Airport airport : airportList) {
			String icao = airport.getInfo().getICAO();
			// Codes failing checkICAO are dropped, so a list of only invalid codes leaves str
			// empty.
			if (checkICAO(icao)) {
				str.append(icao + ",");
			}
		}
		try {
			// Removes the trailing comma, e.g. "EFHK,ESSA," becomes "EFHK,ESSA". On an empty
			// builder the index is -1 and this throws, which here means no request is made.
			str.deleteCharAt(str.length()-1);
		} catch (StringIndexOutOfBoundsException e) {
			throw new MetarNotFoundException();
		}
		try {
			// The comma-separated codes become the stationString value.
			String requestURI = aviationMetarRequest + str;
			InputStream inputStream = getUrl(requestURI);
			ParserXml parser = new ParserXml(inputStream);
			metarList = parser.parseMetars();
			inputStream.close();
		} catch (IOException e) {
			throw new MetarNotFoundException();
		} catch (SAXException e) {
			e.printStackTrace();
			throw new MetarNotFoundException();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw new MetarNotFoundException();
		}

		// A reply without any METAR ends the same way as a network failure.
		if (metarList.isEmpty()) {
			throw new MetarNotFoundException();
		}
		
		return metarList;
	}
		
	/**
	 * Downloads list of METARs from list of ICAO for currently visible markers on map
	 * 
	 * @param airportList - list of airports tagged with ICAO
	 * @return set of METARs
	 */
	public static LinkedList<Metar> getMetarsForMarkers(ArrayList<InputPoint> airportList) throws MetarNotFoundException {
		LinkedList<Metar> metarList = new LinkedList<Metar>();
		StringBuilder str = new StringBuilder();
		for (InputPoint airport : airportList) {
			// Every point's tag must be a MarkerData; any other tag throws ClassCastException,
			// which is not caught here.
			String icao = ((MarkerData) airport.getTag()).getICAO();
			if (checkICAO(icao)) {
				str.append(icao + ",");
			}
		}
		try {
			str.deleteCharAt(str.length()-1);
		} catch(StringIndexOutOfBoundsException e) {
			// no valid ICAO, the request is sent with an empty station list
		}
		// Load metars from aviationweather.gov
		try {
			String requestURI = aviationMetarRequest + str;
			InputStream inputStream = getUrl(requestURI);
			ParserXml parser = new ParserXml(inputStream);
			metarList = parser.parseMetars();
			inputStream.close();
		} catch (IOException | SAXException | ParserConfigurationException e) {
			throw new MetarNotFoundException();
		}
		
		if (metarList.isEmpty()) {
			throw new MetarNotFoundException();
		}
		
		return metarList;
	}
        
	/**
	 * Downloads METAR from ADDS server
	 * 
	 * @param airport - airport to download METAR
	 * @return downloaded metar
	 */
	public static Metar getMetar(Airport airport) throws MetarNotFoundException {
		String icao = airport.getInfo().getICAO();
		return getMetar(icao);
	}

	/**
	 * Downloads METAR from ADDS server using ICAO code
	 * 
	 * @param icao - icao code of airport
	 * @return downloaded metar
	 */
	public static Metar getMetar(String icao) throws MetarNotFoundException {
		// Load metars from aviationweather.gov
		Metar metar;
		try {
			// The code is appended as given; only the list methods filter through checkICAO.
			String requestURI = aviationMetarRequest + icao;
			InputStream inputStream = getUrl(requestURI);
			ParserXml parser = new ParserXml(inputStream);
			// parseMetar throws MetarNotFoundException itself when the reply has no METAR element.
			metar = parser.parseMetar();
			inputStream.close();
			return metar;
		} catch (IOException | SAXException | ParserConfigurationException e) {
			throw new MetarNotFoundException();
		}
	}

	/**
	 * Downloads list of METARs for chosen airport for last 24 hours
	 * 
	 * @param airport - airport object to download its METAR history
	 * @return LinkedList of METARs
	 */
	public static LinkedList<Metar> getMetarHistory(Airport airport) throws MetarNotFoundException {
		LinkedList<Metar> metarList = new LinkedList<Metar>();
		// Load metars from aviationweather.gov
		try {
			// Fills %1$s with the ICAO and %2$d with 24, e.g.
			// "stationString=EFHK&hoursBeforeNow=24", so all reports of the last 24 hours come
			// back, not only the latest.
			String requestURI = String.format(aviationMetarHistoryRequest, airport.getInfo().getICAO(), 24);
			InputStream inputStream = getUrl(requestURI);
			ParserXml parser = new ParserXml(inputStream);
			metarList = parser.parseMetars();
			inputStream.close();
		} catch (IOException | ParserConfigurationException | SAXException e) {
			throw new MetarNotFoundException();
		}

		if(metarList.isEmpty()) {
			throw new MetarNotFoundException();
		}
		
		return metarList;
	}
       
	/*
	 * TAFS
	 */
	/**
	 * Downloads TAFs from given list of airports
	 * 
	 * @param airportList - list of airports to download TAFs
	 * @return LinkedList of TAFs
	 */
	public static LinkedList<Taf> getTafs(ArrayList<Airport> airportList) throws TafNotFoundException {
		LinkedList<Taf> tafList = new LinkedList<Taf>();
		StringBuilder str = new StringBuilder();
		for (Airport airport : airportList) {
			String icao = airport.getInfo().getICAO();
			if (checkICAO(icao)) {
				str.append(icao + ",");
			}
		}
		try {
			str.deleteCharAt(str.length()-1);
		} catch(StringIndexOutOfBoundsException e) {
			// no valid ICAO, the request is sent with an empty station list
		}

		// Load TAFs from aviationweather.gov
		try {
			String requestURI = aviationTafRequest + str;
			InputStream inputStream = getUrl(requestURI);
			ParserXml parser = new ParserXml(inputStream);
			tafList = parser.parseTafs();
			inputStream.close();
		} catch (IOException | SAXException | ParserConfigurationException e) {
			throw new TafNotFoundException();
		}
		
		// A reply without any TAF ends the same way as a network failure.
		if (tafList.isEmpty()) {
			throw new TafNotFoundException();
		}
		
		return tafList;
	}

	/**
	 * Downloads single TAF specific for one airport only
	 * 
	 * @param airport - airport object to download TAF
	 * @return downloaded TAF
	 */
	public static Taf getTaf(Airport airport) throws TafNotFoundException {
		// Load TAFs from aviationweather.gov
		Taf taf;
		try {
			String requestURI = aviationTafRequest + airport.getInfo().getICAO();
			InputStream inputStream = getUrl(requestURI);
			ParserXml parser = new ParserXml(inputStream);
			// parseTaf throws TafNotFoundException itself when the reply has no TAF element.
			taf = parser.parseTaf();
			inputStream.close();
		} catch (IOException | SAXException | ParserConfigurationException e) {
			throw new TafNotFoundException();
		}		
		return taf;
	}
        
	/*
	 * NOTAMS
	 */
	/**
	 * Downloads NOTAMs from pilotweb server for given airport using downloader-parser system
	 * 
	 * @param airport - airport object to download NOTAMs
	 * @return ArrayList of NOTAMs from one airport
	 */
	public static ArrayList<Notam> getNotams(Airport airport) throws NotamNotFoundException {
		ArrayList<Notam> notamList = new ArrayList<Notam>();
		try {
			// ParserHtml downloads the page in its constructor, so the IOException comes from
			// there.
			ParserHtml parser = new ParserHtml(String.format(notamsRequest, airport.getInfo().getICAO()));
			notamList = parser.parseNotams();
		} catch (IOException e) {
		}
		// A failed download leaves notamList empty and so ends in the same NotamNotFoundException
		// as a page without NOTAMs.
		if (notamList.isEmpty()) {
			throw new NotamNotFoundException();
		}

		return notamList;
	}
	
}
