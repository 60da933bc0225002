package valdaria.android.metar.utils.parsers;

import valdaria.android.metar.model.AirportInfo;
import valdaria.android.metar.model.Notam;
import valdaria.android.metar.utils.enums.AirportType;
import valdaria.android.metar.utils.network.Downloader;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Class designated to parse html pages and
 * save results into objects
 *
 */
public class ParserHtml {

	private Document mDocument;

	/**
	 * Constructor of HTML parser
	 * 
	 * @param uri - URI to web query
	 */
	public ParserHtml(String uri) throws IOException {
		this(uri, false);
	}

	/**
	 * The page is fetched and parsed here; an I/O or HTTP failure throws before any parse method
	 * runs.
	 */
	public ParserHtml(String uri, boolean useDifferentUseragent) throws IOException {
		uri = Downloader.serverAddress(uri);
		if(useDifferentUseragent) {
			// Sends a fixed desktop browser user agent instead of jsoup's default.
			mDocument = Jsoup.connect(uri).userAgent("Mozilla/5.0 (Windows; U; " +
					"WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
					.get();
		} else {
			mDocument = Jsoup.connect(uri).get();
		}
	}

	/**
	 * Parses HTML page to find and return NOTAMs
	 * 
	 * @return set of NOTAMs
	 */
	public ArrayList<Notam> parseNotams() {
		ArrayList<Notam> notamList = new ArrayList<Notam>();
		// first() gives null when the page lacks div#resultsHomeLeft, as an error page does; such
		// a page holds no NOTAMs.
		Element body = mDocument.select("div#resultsHomeLeft").first();
		if (body == null)
			return notamList;
		Elements spanElements = body.select("div#resultsHomeLeft div#notamRight span pre");
		for (Element span : spanElements) {
			// Each pre inside a span is one NOTAM; wholeText() keeps its line breaks, which
			// NotamInterpreter reads line by line.
			Notam notam = new Notam(span.wholeText());
			notamList.add(notam);
		}
		return notamList;
	}

	/**
	 * Parses given HTML page from ourairports.com generated for specified airport,
	 * and gets name, city, country, IATA code, type, coordinates and frequencies
	 * 
	 * @param info - output airport info object
	 */
	public void parseFromOurAirports(AirportInfo info) {
		String content = mDocument.select("p.airport-info").text();
		// Drops the space after commas so the split below yields clean fields, e.g. "Helsinki,
		// Uusimaa, Finland" gives three parts.
		content = content.replaceAll(", ", ",");
		// The name is the text before the em dash. Without a dash only one part exists and the
		// next line throws ArrayIndexOutOfBoundsException.
		String[] nameAndRest = content.split("—");
		String name = nameAndRest[0];
		String[] restSplit = nameAndRest[1].trim().split(",");
		String city = "", country = "", airportType = "", ident = "";
		double lat = 0, lon = 0;
		// With three parts the middle one is skipped; any count other than two or three leaves
		// city and country empty.
		if(restSplit.length == 3) {
			city = restSplit[0];
			country = restSplit[2];
		} else if(restSplit.length == 2) {
			city = restSplit[0];
			country = restSplit[1];
		}
		
		Element details = mDocument.select("#general").first();
		Elements dt = details.select("dt");
		Elements dd = details.select("dd");
		// dt and dd are paired by index, so each label needs exactly one value.
		for(int i = 0; i < dt.size(); i++) {
			if (dt.get(i).text().equals("Airport codes")) {
				// Only the first space-separated code is kept and stored as IATA.
				ident = dd.get(i).text().split(" ")[0];
			} else if(dt.get(i).text().equals("Type")) {
				airportType = dd.get(i).text();
			} else if(dt.get(i).text().equals("Latitude")) {
				// " | " is a regular expression matching one space, so only the text before the
				// first space is parsed, e.g. "60.3172 ..." gives 60.3172.
				lat = Double.valueOf((dd.get(i).text().split(" | "))[0]);
			} else if(dt.get(i).text().equals("Longitude")) {
				lon = Double.valueOf((dd.get(i).text().split(" | "))[0]);
			}
		}
		
		Element frequency = mDocument.select("#comm").first();
		StringBuilder frequencyBuilder = new StringBuilder();
		if(!frequency.text().contains("No communications frequencies known for")) {
			Elements frequencies = frequency.select("section");
			// Starts at 1, skipping the first section.
			for(int i = 1; i < frequencies.size(); i++) {
				Element section = frequencies.get(i);
				frequencyBuilder.append(section.text());
				frequencyBuilder.append("\n");
			}
		} else {
			frequencyBuilder.append("");
		}
		
		info.setContinent("N/A");
		info.setCountry(country);
		info.setName(name);
		info.setCity(city);
		info.setIATA(ident);
		info.setType(AirportType.fromString(airportType));
		info.setLatitude(lat);
		info.setLongitude(lon);
		info.setFrequency(frequencyBuilder.toString());
	}

	/**
	 * Parses given HTML page from flightstats.com generated for specified airport,
	 * and gets webpage if available
	 * 
	 * @param info - output airport info object
	 */
	public void parseFromFlightStats(AirportInfo info) {
		Elements links = mDocument.select("div#overviewDetails div.overviewDetailsTable div.airportOverviewDetailsColumn");
		// Needs at least two columns, because the link is searched in the sibling after the first
		// one.
		if(links != null) {
			if(links.size() > 1) {
				Element previous = links.first();
				Elements currentLinks = previous.nextElementSibling().select("a");
				for(Element link : currentLinks) {
					if(link.hasClass("airportLink")) {
						info.setWebpage(link.attr("href"));
						break;
					}
				}						
			}
		}
	}

}
