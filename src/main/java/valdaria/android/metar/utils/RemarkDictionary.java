/*
 * Holds a fixed table from METAR remark abbreviations to English phrases, filled once by a static
 * block when the class loads and read through the public map.
 */
package valdaria.android.metar.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * METAR remark abbreviations and their English words. MetarInterpreter translates a remark token
 * found here directly, and puts the words in place of the letter parts of other tokens.
 */
public class RemarkDictionary {

    /**
     * Keys match as written, upper case and case-sensitive; a HashMap keeps no order, so iterating
     * it gives entries in no set sequence.
     */
    public static Map<String, String> map = new HashMap<>();

    static {
        // As a whole remark token, AO2 becomes its full phrase; the airport screen test checks RMK
        // AO2 this way.
        map.put("AO1", "automated station without precipitation discriminator");
        map.put("AO2", "automated station with precipitation discriminator");
        map.put("PK", "peak");
        map.put("WND", "wind");
        map.put("FROPA", "frontal passage");
        map.put("TWR", "tower");
        map.put("SFC", "surface");
        // VIS and VSBY are two spellings with the same phrase.
        map.put("VIS", "visibility");
        map.put("VSBY", "visibility");
        map.put("CIG", "ceiling");
        map.put("PRESRR", "pressure rising rapidly");
        map.put("PRESFR", "pressure falling rapidly");
        map.put("SLPNO", "sea level pressure not available");
        map.put("PNO", "precipitation amount not available");
        map.put("RVRNO", "runway visual range not available");
        map.put("TSNO", "thunderstorm information not available");
        map.put("FZRANO", "freezing rain information not available");
        map.put("PWINO", "precipitation identifier not available");
        map.put("CHINO", "ceiling height indicator not available");
        map.put("VISNO", "visibility indicator not available");
        map.put("$", "station needs maintenance");
        // LTG and its longer forms are separate keys, so LTGIC finds its own phrase rather than
        // the plain lightning one.
        map.put("LTG", "lightning");
        map.put("LTGIC", "lightning in cloud");
        map.put("LTGCG", "lightning cloud to ground");
        map.put("LTGCC", "lightning cloud to cloud");
        map.put("OCNL", "occasional");
        map.put("FRQ", "frequent");
        map.put("VC", "in the vicinity");
        map.put("DSNT", "distant");
        map.put("OHD", "overhead");
        map.put("ALQDS", "all quadrants");
        map.put("MOV", "moving");
        map.put("STNRY", "stationary");
        map.put("VIRGA", "virga");
        map.put("ACC", "altocumulus castellanus");
        map.put("CB", "cumulonimbus");
        map.put("TCU", "towering cumulus");
        map.put("CBMAM", "cumulonimbus mammatus");
        map.put("ACSL", "standing lenticular altocumulus");
        map.put("SCSL", "standing lenticular stratocumulus");
        map.put("CCSL", "standing lenticular cirrocumulus");
        map.put("NOSIG", "no significant change");
        // This and the began/ended phrases end with a space, so when the letters of a token such
        // as RAB15 are replaced, the number follows after a gap: rain began at 15.
        map.put("QFE", "pressure at aerodrome elevation ");
        map.put("RAB", "rain began at ");
        map.put("RAE", "rain ended at ");
        map.put("SNB", "snow began at ");
        map.put("SNE", "snow ended at ");
        map.put("TSB", "thunderstorm began at ");
        map.put("TSE", "thunderstorm ended at ");
        map.put("DZB", "drizzle began at ");
        map.put("DZE", "drizzle ended at ");
    }
}
