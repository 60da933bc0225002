/*
 * Parses a NOTAM's raw text line by line and writes the fields it recognises back into the Notam
 * it was given. process feeds each line to parseLine, which keeps a flag and a buffer between
 * calls because field E may run over several lines; the joined text is stored only after the last
 * line is read. getDate turns the date groups into UTC Calendar values.
 */
package valdaria.android.metar.utils.interpreters;

import android.content.Context;

import valdaria.android.metar.model.Notam;
import valdaria.android.metar.utils.Patterns;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;

public class NotamInterpreter {

    private Notam mNotam;
    /**
     * Set by an E) line and cleared by an F) or G) line; while it is set, unprefixed lines are
     * appended to field E.
     */
    private boolean isFill = false;
    private StringBuilder mFieldE;

    public NotamInterpreter(Context context, Notam notam) {
        mNotam = notam;
    }

    public Notam process() {
        BufferedReader bufReader = new BufferedReader(new StringReader(mNotam.getRaw()));
        String line = null;
        // Reset on each call so E text from an earlier run is not carried over.
        mFieldE = new StringBuilder();
        try {
            while ((line = bufReader.readLine()) != null) {
                parseLine(line);
            }
        } catch (IOException ignored) {}

        // Without any E text, the Notam's field E is left unchanged.
        if (mFieldE.length() > 0) {
            mNotam.setFieldE(mFieldE.toString());
        }

        return mNotam;
    }

    private void parseLine(String line) {
        Matcher matcherABC = Patterns.notamsABCPattern.matcher(line);
        Matcher matcherBC = Patterns.notamsBCPattern.matcher(line);
        Matcher matcherB = Patterns.notamsBPattern.matcher(line);
        Matcher matcherC = Patterns.notamsCPattern.matcher(line);

        // Q) is tested before the regexes and E), F) and G) after them, so a line matching an ABC
        // or BC pattern is never taken as continuation text.
        if (line.startsWith("Q)")) {
            mNotam.setFieldQ(line.substring(3, line.length()));
        } else if (matcherABC.matches()) { // full set
            mNotam.setLocalization(matcherABC.group(1));
            if (matcherABC.group(3) != null) {
                mNotam.setBeginDate(getDate(matcherABC.group(3)));
            }
            // The end is marked permanent when group 10 or 11 matched or group 6 is absent;
            // otherwise group 6 is parsed as the end date.
            if (matcherABC.group(10) != null || matcherABC.group(11) != null || matcherABC.group(6) == null) {
                mNotam.setEndDatePerm(true);
            } else {
                mNotam.setEndDate(getDate(matcherABC.group(6)));
            }
        } else if (matcherBC.matches()) {
            if (matcherBC.group(2) != null) {
                mNotam.setBeginDate(getDate(matcherBC.group(2)));
            }
            if (matcherBC.group(9) != null || matcherBC.group(10) != null || matcherBC.group(4) == null) {
                mNotam.setEndDatePerm(true);
            } else {
                mNotam.setEndDate(getDate(matcherBC.group(5)));
                mNotam.setEndDatePerm(false);
            }
        } else if (line.startsWith("E)") && line.length() > 3) {
            // Drops the three-character prefix, so "E) RWY CLSD" adds "RWY CLSD".
            mFieldE.append(line.substring(3, line.length()));
            isFill = true;
        } else if (line.startsWith("F)") && line.length() > 3) {
            mNotam.setFieldF(line.substring(3, line.length()));
            isFill = false;
        } else if (line.startsWith("G)") && line.length() > 3) {
            mNotam.setFieldG(line.substring(3, line.length()));
            isFill = false;
        } else if (isFill){
            mFieldE.append(" ").append(line);
        }
    }

    /**
     * Takes two digits each for year, month, day, hour and minute, starting at offset 2 for a
     * 12-character input. Example: "2403151200" gives 2024-03-15 12:00 UTC, with month 3 stored as
     * Calendar index 2. On a short or non-numeric part the exception is swallowed and the current
     * time is returned.
     */
    private Calendar getDate(String field) { // should look like: YYMMDDhhmm
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int year;
        int month;
        int day;
        int hour;
        int min;
        int start = 0;
        int end = 0;

        // in case of YYYY..
        if (field.length() == 12) {
            start += 2;
            end += 2;
        }

        try {
            year = Integer.parseInt(field.substring(start, end + 2)) + 2000;
            start += 2;
            end += 2;
            month = Integer.parseInt(field.substring(start, end + 2));
            start += 2;
            end += 2;
            day = Integer.parseInt(field.substring(start, end + 2));
            start += 2;
            end += 2;
            hour = Integer.parseInt(field.substring(start, end + 2));
            start += 2;
            end += 2;
            min = Integer.parseInt(field.substring(start, end + 2));
            date.set(year, month - 1, day, hour, min);
        } catch (StringIndexOutOfBoundsException| NumberFormatException e) {}
        return date;
    }

}
