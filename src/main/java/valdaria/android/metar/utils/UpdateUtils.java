/*
 * Fills in AirportInfo records for a map keyed by ICAO code from two downloaded sources, and finds
 * which codes are new. The fixed-column station text supplies names, IATA codes, coordinates and
 * elevation. Rows of the HTML table overwrite the IATA code and name and add city and country. The
 * methods change the passed AirportInfo objects in place, so the order of the calls decides which
 * source's values remain.
 */
package valdaria.android.metar.utils;

import android.util.Pair;

import valdaria.android.metar.model.AirportInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;

public class UpdateUtils
{
	public static void fillInfoFromStationsTxt(HashMap<String, AirportInfo> allAirports, String stationTxtStr)
	{
		Iterator<Map.Entry<String, AirportInfo>> iter = allAirports.entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry<String, AirportInfo> entry = iter.next();
			String icao = entry.getKey();
			AirportInfo info = entry.getValue();
			
			// A code can occur elsewhere in the text, so a match is accepted only with spaces at
			// offsets -1, +4, +25 and +46 and a digit at +19, which is where the latitude field
			// starts. Failing matches are skipped by searching again from index + 1.
			int index = stationTxtStr.indexOf(icao);
			if(index != -1)
			{
				while(true)
				{
					if((stationTxtStr.charAt(index - 1) == ' ' && stationTxtStr.charAt(index + 4) == ' ' &&
							stationTxtStr.charAt(index + 25) == ' ' && stationTxtStr.charAt(index + 46) == ' ') &&
							Character.isDigit(stationTxtStr.charAt(index + 19)))
						break;
					
					index = stationTxtStr.indexOf(info.getICAO(), index + 1);
					if(index == -1)
						break;
				}
			}
			
			// Airports with no accepted match are left untouched.
			if(index > 0)
			{
				// Fields are cut at fixed offsets from the match position p: name p-17 to p-2,
				// IATA p+6 to p+8, latitude p+19 to p+24, longitude p+27 to p+33, elevation p+35
				// to p+38.
				final String name = stationTxtStr.substring(index - 17, index - 17 + 16);
				final String iata = stationTxtStr.substring(index - 17 + 23, index - 17 + 26);
				final String latitudeStr = stationTxtStr.substring(index - 17 + 36, index - 17 + 42);
				final String longitudeStr = stationTxtStr.substring(index - 17 + 44, index - 17 + 51);
				final String elevation = stationTxtStr.substring(index - 17 + 52, index - 17 + 56);
				final Pair<Double, Double> coordinates = UnitsConverter.convertCoordinates(latitudeStr, longitudeStr);
				
				info.setIATA(iata);
				info.setLatitude(coordinates.first);
				info.setLongitude(coordinates.second);
				info.setName(name);
				info.setElevation(elevation);
			}
		}
	}
	
	public static void fillInfoFromFlugZeug(HashMap<String, AirportInfo> allAirports, String flugZeugStrHtml)
	{
		// A failed download (null) leaves the airports as they are.
		if(flugZeugStrHtml == null)
			return;
		Matcher rowMatcher = Patterns.flugzeugRowPattern.matcher(flugZeugStrHtml);
		while(rowMatcher.find())
		{
			String row = rowMatcher.group(2);
			
			Matcher cellMatcher = Patterns.flugzeugCellPattern.matcher(row);
			
			// Cells fill the array in order: IATA, then ICAO as the map key, city, name and
			// country. A row with more than five cells throws ArrayIndexOutOfBoundsException, and
			// rows whose ICAO is not in the map are skipped.
			String[] results = new String[5];
			int c = 0;
			while(cellMatcher.find())
			{
				results[c++] = cellMatcher.group(2);
			}
			
			AirportInfo info = allAirports.get(results[1]);
			if(info != null)
			{
				info.setIATA(results[0]);
				info.setCity(results[2]);
				info.setName(results[3]);
				info.setCountry(results[4]);
			}
		}
	}
	
	/**
	 * Builds a fresh AirportInfo for each code in newIcaos that oldIcaos lacks; duplicate new
	 * codes collapse into one map entry.
	 */
	public static HashMap<String, AirportInfo> getAddedAirports(ArrayList<String> oldIcaos, ArrayList<String> newIcaos)
	{
		HashMap<String, AirportInfo> allNewAirportsInfos = new HashMap<String, AirportInfo>();
		for(String newIcao : newIcaos)
		{
			if(!oldIcaos.contains(newIcao))
				allNewAirportsInfos.put(newIcao, new AirportInfo(newIcao));
		}
		
		return allNewAirportsInfos;
	}
}
