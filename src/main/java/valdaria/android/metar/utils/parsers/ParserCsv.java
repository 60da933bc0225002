/*
 * Reads CSV text with Patterns.aviationCsvPattern and takes group 2 of each match as an ICAO code.
 * One method collects the codes as a list and the other as AirportInfo objects keyed by code; null
 * content gives an empty result.
 */
package valdaria.android.metar.utils.parsers;

import valdaria.android.metar.model.AirportInfo;
import valdaria.android.metar.utils.Patterns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;

public class ParserCsv {

	private String mContent;

	public ParserCsv(String fileContent) {
		mContent = fileContent;
	}

	public HashMap<String, AirportInfo> parseAviationCsv() {	
		HashMap<String, AirportInfo> map = new HashMap<String, AirportInfo>();
		if(mContent != null) {
			Matcher matcher = Patterns.aviationCsvPattern.matcher(mContent);
			while (matcher.find()) {
				// Matches starting with "raw_text" are the header row, not a station.
				if(!matcher.group().startsWith("raw_text")) {
					String icao = matcher.group(2);
					AirportInfo airportInfo = new AirportInfo(icao);
					// A repeated ICAO replaces the earlier entry, while getIcaoList keeps every
					// repeat.
					map.put(icao, airportInfo);
				}
			}
		}
		return map;
	}
	
	public ArrayList<String> getIcaoList() {
		ArrayList<String> icaoList = new ArrayList<String>(4500);
		if(mContent != null) {
			Matcher matcher = Patterns.aviationCsvPattern.matcher(mContent);
			while (matcher.find()) {
				if(!matcher.group().startsWith("raw_text")) {
					icaoList.add(matcher.group(2));
				}
			}
		}
		return icaoList;
	}
        
}
