package valdaria.android.metar.utils.parsers;

import valdaria.android.metar.model.metar.Metar;
import valdaria.android.metar.model.taf.Taf;
import valdaria.android.metar.utils.exceptions.MetarNotFoundException;
import valdaria.android.metar.utils.exceptions.TafNotFoundException;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Class allows parsing XMLs got from input stream into METAR and/or TAF objects
 *
 */
public class ParserXml {

	private Document mDocument;

	/**
	 * Constructor of XML parser. Sets document to parse
	 * 
	 * @param inputStream - stream of XML document
	 */
	public ParserXml(InputStream inputStream) throws IOException, SAXException, ParserConfigurationException {
		try {
			DocumentBuilderFactory docBuildFactory = DocumentBuilderFactory.newInstance();
			// Coalescing merges CDATA into the neighbouring text, so a value arrives as one text
			// node, which getTagValue relies on by reading only the first child.
			docBuildFactory.setCoalescing(true);
			// reject DOCTYPE declarations where the parser supports it
			try {
				docBuildFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
			}
			DocumentBuilder docBuilder = docBuildFactory.newDocumentBuilder();
			mDocument = docBuilder.parse(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
			// Logs and rethrows the original exception; the finally block still closes the stream.
			throw e;
		} finally {
			// Runs on success and failure alike, so callers always get the stream back closed.
			if(inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Parses document to find and return LinkedList of METARs
	 * 
	 * @return set of METARs
	 */
	public LinkedList<Metar> parseMetars() {
		LinkedList<Metar> metarList = new LinkedList<Metar>();
		// getElementsByTagName searches all descendants, so METAR elements at any depth are
		// collected in document order.
		NodeList nList = mDocument.getElementsByTagName("METAR");
		for (int i = 0; i < nList.getLength(); i++) {
			Node node = nList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) node;
				String icaoText = getTagValue("station_id", element);
				String rawMetar = getTagValue("raw_text", element);
				Metar metar = new Metar(icaoText, rawMetar);
				metarList.add(metar);
			}
		}
		return metarList;
	}
	
	/**
	 * Parses document to find and return first METAR in given XML
	 * 
	 * @return single METAR
	 */
	public Metar parseMetar() throws MetarNotFoundException {
		NodeList nList = mDocument.getElementsByTagName("METAR");
		// item(0) is null when the reply has no METAR; the resulting NullPointerException is
		// turned into MetarNotFoundException below.
		Node node = nList.item(0);
		// Returned as is only if the first node is not an element.
		Metar metar = new Metar();
		try {
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) node;
				String icaoText = getTagValue("station_id", element);
				String rawMetar = getTagValue("raw_text", element);
				metar = new Metar(icaoText, rawMetar);
			}
		} catch(NullPointerException e) {
			throw new MetarNotFoundException();
		}
		return metar;
	}

	/**
	 * Parses document to find and return LinkedList of TAFs
	 * 
	 * @return set of TAFs
	 */
	public LinkedList<Taf> parseTafs() {
		LinkedList<Taf> tafList = new LinkedList<Taf>();
		NodeList nList = mDocument.getElementsByTagName("TAF");
		for (int i = 0; i < nList.getLength(); i++) {
			Node node = nList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) node;
				String icaoText = getTagValue("station_id", element);
				String rawTaf = getTagValue("raw_text", element);
				Taf taf = new Taf(icaoText, rawTaf);
				tafList.add(taf);
			}
		}
		return tafList;
	}
	
	/**
	 * Parses document to find and return first TAF in given XML
	 * 
	 * @return single TAF
	 */
	public Taf parseTaf() throws TafNotFoundException {
		NodeList nList = mDocument.getElementsByTagName("TAF");
		Taf taf = new Taf();
		try {
			// item(0) is null when the reply has no TAF; the resulting NullPointerException is
			// turned into TafNotFoundException below.
			Node node = nList.item(0);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) node;
				String rawTaf = getTagValue("raw_text", element);
				String icaoText = getTagValue("station_id", element);
				taf = new Taf(icaoText, rawTaf);
			}
		} catch(NullPointerException e) {
			throw new TafNotFoundException();
		}
		return taf;
	}

	/**
	 * Get chosen as sTag tag of given element
	 * 
	 * @param sTag - tag to get
	 * @param eElement - element to check
	 * @return tag's content or null, if the tag has no content
	 */
	private String getTagValue(String sTag, Element eElement) {
		// item(0) is null when the element has no sTag child, so this line throws
		// NullPointerException; only parseMetar and parseTaf turn that into a not-found exception.
		NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
		if (eElement.getNodeType() == Node.ELEMENT_NODE && nlList != null && (nlList.getLength() > 0)) {
			Node nValue = nlList.item(0);
			// Returns the value of the first child only; text gives its content, while an element
			// child would give null.
			return nValue.getNodeValue();
		}
		return null;
	}

}
