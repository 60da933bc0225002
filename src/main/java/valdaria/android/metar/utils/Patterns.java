/*
 * Holds compiled regular expressions for METAR, TAF and NOTAM text and for two sources of airport
 * data. Most are unanchored and meant for find(), so they match anywhere in a report. Several
 * include a leading \s or trailing (\s|$) so that a code only matches as a whole token. The
 * weather and NOTAM patterns are assembled from smaller pieces that are also exposed on their own.
 */
package valdaria.android.metar.utils;

import java.util.regex.Pattern;

/**
 * Regular expressions for parsing METAR, TAF and NOTAM reports.
 */
public class Patterns {

    public static Pattern specialPattern = Pattern.compile("SPECI\\s");

    /**
     * Unanchored, so find() also matches the first four letters or digits inside a longer word.
     */
    public static Pattern icaoPattern = Pattern.compile("([A-Za-z0-9]{4})");

    /**
     * "121450Z" matches as day 12, hour 14, minute 50, and day 00 or 32 and hour 24 are rejected.
     */
    public static Pattern datePattern = Pattern.compile(
            "((0[1-9])|([1-2]\\d)|(3[01]))" +  //day
                    "(([01]\\d)|(2[0-3]))" +               //hours
                    "([0-5]\\d)" +                        //minutes
                    "Z");

    /**
     * Needs whitespace on both sides, so AUTO as the very last token does not match.
     */
    public static Pattern automatedObservationPattern = Pattern.compile("\\sAUTO\\s");

    public static Pattern correctedObservationPattern = Pattern.compile("\\sCOR\\s");

    /**
     * "27015G25KT " gives direction 270, speed 15, gust G25 and unit KT. For "36010KT", 360 is
     * reached only after [0-2]\d\d and 3[0-5]\d fail.
     */
    public static Pattern windPattern = Pattern.compile

            ("((VRB)|([0-2]((\\d){2}))|(3[0-5]\\d)|(360))" +
                    "(\\d{2,3})" +
                    "((G\\d{2,3})?)" +
                    "(KT|MPS|KPH)(\\s|$)");

    /**
     * "240V300" matches, and each bound is limited to 000–360.
     */
    public static Pattern windVaryingPattern = Pattern.compile("(([012]\\d{2})|(3[0-5]\\d)|(360))V(([012]\\d{2})|(3[0-5]\\d)|(360))");

    /**
     * Only the first alternative needs a leading space. The others match "P6SM", "9999NDV" or "1
     * 1/2SM" anywhere.
     */
    public static Pattern visibilityPattern = Pattern.compile("\\s((\\d{4}|(\\d/)?\\d{1,2}SM)(\\s|$))|(P\\d{1,2}SM)|(\\d{4}NDV)|(\\d+\\s\\d+/\\d+SM)");

    public static Pattern cavokPattern = Pattern.compile(".*CAVOK.*");

    public static Pattern verticalVisibilityPattern = Pattern.compile("\\sVV(\\d{3})(\\s|$)");

    /**
     * " R24/290155" gives runway 24, deposit 2, extent 9, depth 01 and friction 55, while "CLRD"
     * takes the place of the three deposit fields.
     */
    public static Pattern runwayStateGroupPattern = Pattern.compile("\\s(R)?" +
            "(\\d{2})" +                          //Runway number
            "([RLC]{1})?/?" +                     //RLC if there's >1 parallel runways
            "((\\d{1}|//)(\\d{1}|/)(\\d{2}|//)|CLRD)" +  //Type, extent and depth of deposit, or cleared
            "(\\d{2}|//)" +                       //Friction coefficient
            "(?=\\s|$)");                          //The next group keeps its leading space

    /**
     * "R24L/1200V1800FT/U " gives runway 24, side L, 1200 to 1800 feet, tendency U, while P or M
     * may precede either distance.
     */
    public static Pattern runwayVisualRangePattern = Pattern.compile("R(\\d{2})" +       //Runway number
            "([RLC]{1})?/" +                         //RLC if there's >1 parallel runways
            "([PM]{1})?(\\d{4})V?([PM]{1})?" +       //Most and least distance of visual range or just one distance
            "(\\d{4})?/?(FT)?/?([UDN]{1})?" +       //Upper distance, feet unit and tendency
            "(\\s|$)");

    private static String intensityOrProximity = "((\\-)|(\\+)|(VC)|(DSNT))";
    private static String description = "((BC)|(BL)|(DR)|(FZ)|(MI)|(PR)|(SH)|(TS))";
    private static String precipitation = "((DZ)|(GR)|(GS)|(IC)|(PL)|(RA)|(SG)|(SN)|(UP))";
    private static String obscuration = "((BR)|(FG)|(FU)|(VA)|(DU)|(SA)|(HZ)|(PY))";
    private static String other = "((PO)|(SQ)|(FC)|(SS)|(DS))";
    /**
     * An optional intensity is followed by one or more units, each an optional descriptor plus one
     * phenomenon, so " -SHRA" gives -, SH and RA.
     */
    private static String weather = "\\s" + intensityOrProximity + "?" +
            "(" + description + "?" +
            "(" + precipitation + "|" + obscuration + "|" + other + ")){1,}";

    /**
     * The pieces are compiled separately so a caller can pick each part out of a token matched by
     * phenomenonsPattern.
     */
    public static Pattern intensityOrProximityPattern = Pattern.compile(intensityOrProximity);

    public static Pattern descriptionPattern = Pattern.compile(description);

    public static Pattern precipitationPattern = Pattern.compile(precipitation);

    public static Pattern obscurationPattern = Pattern.compile(obscuration);

    public static Pattern otherPattern = Pattern.compile(other);

    public static Pattern phenomenonsPattern = Pattern.compile(weather);

    /**
     * An M prefix marks a negative value, so "12/M03" matches a temperature of 12 and a dew point
     * of -3.
     */
    public static Pattern temperaturePattern = Pattern.compile("M?\\d{2}/M?\\d{2}(\\s|$)");

    /**
     * Q accepts 0950–1059 and A accepts 2700–3299, with no decimal point.
     */
    public static Pattern pressurePattern = Pattern.compile("((Q((09[5-9]\\d)|(10[0-5]\\d)))|(A((2[789])|(3[012]))\\d{2}))");	//QNH in hPa or altimeter in inHg

    public static Pattern seaLevelPressurePattern = Pattern.compile("SLP(\\d{3})");

    /**
     * Runs from the first " TEMPO " to the end of the string, so every later group is included.
     * becmgPattern, remarksPattern and tafInterTafPattern also run to the end.
     */
    public static Pattern tempoPattern = Pattern.compile("\\sTEMPO .*$");

    public static Pattern becmgPattern = Pattern.compile("\\sBECMG .*$");

    //BLU | WHT | GRN | YLO | AMB | RED | BLACK
    public static Pattern natoColorCodePattern = Pattern.compile("\\s((BLU)|(WHT)|(GRN)|(YLO)|(GRN)|(AMB)|(RED(?!Z))|(BLACK))");

    public static Pattern remarksPattern = Pattern.compile("RMK .*$");

    public static Pattern autoTypePattern = Pattern.compile("A0[1-2]");

    /**
     * Only the CLR/SKC/NSC/NCD alternative needs a leading space. "BKN025CB" gives cover BKN,
     * height 025 and type CB.
     */
    public static Pattern cloudsPattern = Pattern.compile("\\s(CLR|SKC|NSC|NCD)|((OVC|BKN|FEW|SCT|///)(\\d{3}|///)(CB|TCU)?)");

    /**
     * The lazy prefix stops at the nearest change marker, so repeated find() calls take the text
     * one segment at a time.
     */
    public static Pattern tafPartPattern = Pattern.compile("(.*?)(FM|BECMG|PROB\\d{2}|TEMPO)");

    /**
     * "1212/1312" runs from day 12 hour 12 to day 13 hour 12, and only the end hour may be 24.
     */
    public static Pattern tafValidTimesPattern = Pattern.compile(
            "((0[1-9])|([1-2]\\d)|(3[01]))" + //from day
                    "(([01]\\d)|(2[0-3]))" +          //from hour
                    "/" +
                    "((0[1-9])|([1-2]\\d)|(3[01]))" +    //to day
                    "(([01]\\d)|(2[0-4]))");          //to hour

    public static Pattern tafIcingPattern = Pattern.compile("6(\\d|X)\\d{4}(\\s|$)");

    public static Pattern tafTurbulencePattern = Pattern.compile("5(\\d|X)\\d{4}(\\s|$)");

    /**
     * "WS020/27045KT" gives height 020, direction 270 and speed 45, while "WSCONDS" matches on its
     * own.
     */
    public static Pattern tafWindShearPattern = Pattern.compile("WS((\\d{3}/\\d{5}((KT)|(KPH)|(MPS))?)|(CONDS))");

    public static Pattern tafMinimumAltimeterPattern = Pattern.compile("QNH\\d{4}INS");

    /**
     * "TXM03/1214Z" gives maximum, minus sign, 03, day 12 and hour 14, and the day here accepts
     * 00–31.
     */
    public static Pattern tafTemperaturePattern = Pattern.compile("T([XN])?(M)?(\\d{2})/" +
            "(([0-2]\\d)|(3[01]))" +
            "(([01]\\d)|(2[0-3]))" +
            "Z");

    public static Pattern tafInterTafPattern = Pattern.compile("INTER .*$");

    /**
     * NSW matches with whitespace on either side, so it is found at the start or end of a string
     * as well.
     */
    public static Pattern tafNswPattern = Pattern.compile("((\\sNSW)|(NSW\\s))");

    public static Pattern notamsAPattern = Pattern.compile("A\\)\\s+([A-Za-z0-9]{4})");

    public static Pattern notamsBPattern = Pattern.compile("B\\)\\s+(\\d{10,12})(\\s+EST)?");

    public static Pattern notamsCPattern = Pattern.compile("C\\)\\s+(((\\d{10,12})(\\s+EST)?)|(PERM)|(UFN))");

    /**
     * Pattern.toString returns the source regex, so these join the B) and C) expressions. Both are
     * optional, so this pattern can match an empty string, and nesting moves the group numbers.
     */
    public static Pattern notamsBCPattern = Pattern.compile("(" + notamsBPattern + ")?\\s?(" + notamsCPattern + ")?");

    /**
     * The A) part is required, while the B) and C) parts stay optional.
     */
    public static Pattern notamsABCPattern = Pattern.compile(notamsAPattern + "\\s?" + notamsBCPattern);

    /**
     * "1,ABCD,rest" gives 1 as group 1, ABCD as group 2 and rest as group 3. The lazy prefix stops
     * before the first comma that is followed by a four-character code and another comma.
     */
    public static Pattern aviationCsvPattern = Pattern.compile("(.*?)[,]" + icaoPattern + "[,](.*)");

    /**
     * DOTALL lets a row or cell span line breaks, and the lazy groups stop each match at the
     * nearest closing tag.
     */
    public static Pattern flugzeugRowPattern = Pattern.compile("<tr bgcolor='(.*?)'>(.*?)</tr>", Pattern.DOTALL);

    public static Pattern flugzeugCellPattern = Pattern.compile("<td style='(.*?)'>(.*?)</td>", Pattern.DOTALL);

}
