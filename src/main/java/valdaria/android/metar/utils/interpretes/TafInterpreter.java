/*
 * Splits a raw TAF into its forecast parts, fills a Forecast for each part and stores the list
 * back on the Taf it was given. The constructor flattens line breaks and paired spaces. process()
 * then walks the tafPartPattern matches. It carries each match's second group forward as the head
 * of the next part, and it holds back a one-token part so that it can prefix the next one. Each
 * part runs through processForecast, which mixes the shared WeatherInterpreter parsers with
 * TAF-only checks; all of them read and write the fields mRawForecast and mCurrentForecast. The
 * day of the first validity period, kept in mValidFromDay, decides through setDay which later days
 * fall in the next month.
 */
package valdaria.android.metar.utils.interpretes;

import android.content.Context;
import android.util.Pair;

import valdaria.android.metar.model.metar.Pressure;
import valdaria.android.metar.model.metar.Visibility;
import valdaria.android.metar.model.taf.Forecast;
import valdaria.android.metar.model.taf.Icing;
import valdaria.android.metar.model.taf.Taf;
import valdaria.android.metar.model.taf.Turbulence;
import valdaria.android.metar.model.taf.WindShear;
import valdaria.android.metar.utils.Patterns;
import valdaria.android.metar.utils.enums.ForecastIcing;
import valdaria.android.metar.utils.enums.ForecastTurbulence;
import valdaria.android.metar.utils.enums.ForecastType;
import valdaria.android.metar.utils.enums.units.HeightUnit;
import valdaria.android.metar.utils.enums.units.PressureUnit;
import valdaria.android.metar.utils.enums.units.SpeedUnit;
import valdaria.android.metar.utils.enums.units.TemperatureUnit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;

public class TafInterpreter extends WeatherInterpreter {

    private Taf mTaf;
    private String mRaw;

    /**
     * The part being filled. The check methods write into it, so a new one is made before each
     * processForecast call.
     */
    private Forecast mCurrentForecast;
    /**
     * Raw text that no part has claimed yet. Whatever is left after the loop in process becomes
     * the last part.
     */
    private String mRawCut;

    /**
     * Second group of the previous match. The next part's text is this value followed by that
     * match's first group.
     */
    private String mAppendFromLast;
    /**
     * Full text of the part being parsed; every check method reads it.
     */
    private String mRawForecast;

    /**
     * A one-token part waiting to be put in front of the next part, or empty when none is held.
     */
    private String mAppendProb;

    /**
     * The day the first validity period starts; 0 until it is read.
     */
    private int mValidFromDay;

    public TafInterpreter(Context context, Taf taf) {
        super(context);

        this.context = context;

        mTaf = taf;
        mRaw = taf.getRaw();

        // Each replace turns a pair of spaces into one, and line breaks become spaces. This lets
        // the space test in process and the split on single spaces in checkForecastType work on
        // one flat line.
        mRaw = mRaw.replace("  ", " ").replace("\n", " ");
        mRawCut = mRaw;

        mAppendFromLast = "";
        mAppendProb = "";

        getStringResources();
    }

    private void getStringResources() {
    }

    public Taf process() {
        // The matcher stays bound to the text as it is now. Reassigning mRawCut inside the loop
        // shortens the leftover without moving the search.
        Matcher matcher = Patterns.tafPartPattern.matcher(mRawCut);
        ArrayList<Forecast> forecastList = new ArrayList<Forecast>();

        while (matcher.find()) {
            // Cutting out the part together with the head carried from the previous match leaves
            // only unclaimed text. The current match's second group stays behind because it opens
            // the next part.
            mRawCut = mRawCut.replace(mAppendFromLast + matcher.group(1), "");
            mRawForecast = mAppendProb + mAppendFromLast + matcher.group(1);
            mCurrentForecast = new Forecast(mRawForecast);
            mAppendFromLast = matcher.group(2);

            if (mRawForecast.trim().contains(" ")) {
                processForecast();
                forecastList.add(mCurrentForecast);
                // Cleared so that a held token prefixes exactly one part.
                mAppendProb = "";
            } else {
                // A lone token (e.g. a probability group) is prepended to the next part
                mAppendProb = mRawForecast;
            }
        }

        // The leftover starts with the last match's second group, so mAppendFromLast is not added
        // again here. If nothing matched at all, the whole raw text becomes a single part.
        if (mRawCut.length() > 0) {
            mRawForecast = mAppendProb + mRawCut;
            mCurrentForecast = new Forecast(mRawForecast);
            processForecast();
            forecastList.add(mCurrentForecast);
        }

        // When no part was built, the Taf keeps the forecasts it already had.
        if (!forecastList.isEmpty()) {
            mTaf.setForecasts(forecastList);
        }

        return mTaf;
    }

    /**
     * The order matters. checkValidTimes sets mValidFromDay, which the setDay calls in
     * checkForecastType and checkTemperatures compare against. An FM group then overwrites the
     * start time that checkValidTimes set. CAVOK runs last so it can replace the visibility found
     * earlier.
     */
    private void processForecast() {
        checkNsw();
        mCurrentForecast.setDate(checkDate(mRawForecast));
        checkValidTimes();
        checkForecastType();
        mCurrentForecast.setWind(checkWind(mRawForecast));
        mCurrentForecast.setVisibility(checkVisibility(mRawForecast));
        mCurrentForecast.setClouds(checkClouds(mRawForecast));
        mCurrentForecast.setPhenomenons(checkPhenomenons(mRawForecast));
        checkWindShear();
        mCurrentForecast.setIcing(checkIcing());
        mCurrentForecast.setTurbulences(checkTurbulence());
        mCurrentForecast.setAltimeter(checkAltimeter());
        checkTemperatures();

        Visibility cavokVisibility = checkCavok(mRawForecast);
        if (cavokVisibility!= null) {
            mCurrentForecast.setVisibility(cavokVisibility);
        }
    }

    private void checkNsw() {
        // isMatch requires the whole part to fit the pattern, not just to contain it.
        if (isMatch(mRawForecast, Patterns.tafNswPattern)) {
            mCurrentForecast.setNsw(true);
        }
    }

    private void checkRmk() {
    }

    /**
     * The slice is "DDHH/DDHH". For example, 1512/1618 gives day 15 at 12:00 to day 16 at 18:00.
     * Month and year come from the current UTC clock, and minutes are zeroed. An end day before the
     * start day, as in 3012/0112, falls in the next month (see setDay).
     */
    private void checkValidTimes() {
        Matcher matcher = Patterns.tafValidTimesPattern.matcher(mRawForecast);
        if (matcher.find()) {
            String slice = matcher.group().trim();
            Calendar periodStart = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            periodStart.set(Calendar.MINUTE, 0);
            periodStart.set(Calendar.SECOND, 0);
            periodStart.set(Calendar.MILLISECOND, 0);
            Calendar periodEnd = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            periodEnd.set(Calendar.MINUTE, 0);
            periodEnd.set(Calendar.SECOND, 0);
            periodEnd.set(Calendar.MILLISECOND, 0);

            int startDay = Integer.valueOf(slice.substring(0, 2));
            int startHour = Integer.valueOf(slice.substring(2, 4));
            // Only the first validity group read sets this day; every later part is compared
            // against it.
            if (mValidFromDay == 0)
                mValidFromDay = startDay;
            // The hour is set after setDay because set(year, month, day) leaves the time fields as
            // they were.
            setDay(periodStart, startDay);
            periodStart.set(Calendar.HOUR_OF_DAY, startHour);

            int endDay = Integer.valueOf(slice.substring(5, 7));
            int endHour = Integer.valueOf(slice.substring(7, 9));
            setDay(periodEnd, endDay);
            periodEnd.set(Calendar.HOUR_OF_DAY, endHour);

            mCurrentForecast.setPeriodStart(periodStart);
            mCurrentForecast.setPeriodEnd(periodEnd);
        }
    }

    /**
     * Sets the day of a time in this TAF, in the current UTC month. A day before the day its first
     * validity period starts lies in the next month, as the 01 of 3012/0112, FM010300 or TX05/0112Z
     * does.
     */
    private void setDay(Calendar date, int day) {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // In December the month plus one is 12, which a lenient Calendar carries into January of
        // the next year. While mValidFromDay is still 0 no day is smaller, so the current month is
        // kept.
        date.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + (day < mValidFromDay ? 1 : 0), day);
    }

    private void checkForecastType() {
        // Only the first token decides the type. A part whose first token is TAF gets no type
        // here.
        String[] parts = mRawForecast.trim().split(" ");
        if (!parts[0].equals("TAF")) {
            if (parts[0].equals("BECMG")) {
                mCurrentForecast.setType(ForecastType.BECOMING);
            } else if (parts[0].startsWith("BECMG")) {
                mCurrentForecast.setType(ForecastType.PROBABLE);
                mCurrentForecast.setProbability(Integer.parseInt(getOnlyDigits(parts[0])));
            }

            if (parts[0].equals("TEMPO")) {
                mCurrentForecast.setType(ForecastType.TEMPORARY);
            } else if (parts[0].startsWith("TEMPO")) {
                mCurrentForecast.setType(ForecastType.PROBABLE);
                mCurrentForecast.setProbability(Integer.parseInt(getOnlyDigits(parts[0])));
            }


            // Only an eight-character token counts. FM151830 gives day 15 at 18:30 UTC, and this
            // start replaces the one the validity group set.
            if (parts[0].startsWith("FM") && parts[0].length() == 8) {
                mCurrentForecast.setType(ForecastType.FROM);

                Calendar periodStart = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

                int startDay = Integer.parseInt(parts[0].substring(2, 4));
                int startHour = Integer.parseInt(parts[0].substring(4, 6));
                int startMinute = Integer.parseInt(parts[0].substring(6, 8));

                setDay(periodStart, startDay);
                periodStart.set(Calendar.HOUR_OF_DAY, startHour);
                periodStart.set(Calendar.MINUTE, startMinute);

                mCurrentForecast.setPeriodStart(periodStart);
            } else if (parts[0].startsWith("PROB")) {
                mCurrentForecast.setType(ForecastType.PROBABLE);
                mCurrentForecast.setProbability(Integer.parseInt(getOnlyDigits(parts[0])));
            }
        }
    }

    /**
     * Only the first shear group is used. The indexes assume a layout like WS020/24045KT:
     * characters 2 to 4 give 020, times 100 is 2000 ft; characters 6 to 8 give direction 240;
     * characters 9 to 10 give speed 45, here in knots.
     */
    private void checkWindShear() {
        Matcher matcher = Patterns.tafWindShearPattern.matcher(mRawForecast);

        if (matcher.find()) {
            String slice = matcher.group();
            WindShear windShear = new WindShear();

            // WSCONDS only sets the conds flag and carries no height, direction or speed.
            if (!slice.equals("WSCONDS")) {
                HeightUnit unit = HeightUnit.FT;
                double heightFeet = Double.valueOf(slice.substring(2, 5)) * 100;
                Pair<Double, HeightUnit> height = mUnitsConverter.height(heightFeet, unit);

                windShear.setHeight(height.first);
                windShear.setHeightUnit(height.second);
                windShear.setDirection(Integer.valueOf(slice.substring(6, 9)));

                // Metres per second is the default unless the group names KT, KPH or KMH.
                SpeedUnit speedUnit = SpeedUnit.M_S;
                if (slice.contains("KT")) {
                    speedUnit = SpeedUnit.KT;
                } else if (slice.contains("KPH") || slice.contains("KMH")) {
                    speedUnit = SpeedUnit.KM_H;
                }

                double speedDouble = Double.valueOf(slice.substring(9, 11));
                Pair<Double, SpeedUnit> speed = mUnitsConverter.speed(speedDouble, speedUnit);

                windShear.setSpeed(speed.first);
                windShear.setSpeedUnit(speed.second);
            } else {
                windShear.setConds(true);
            }

            mCurrentForecast.setWindShear(windShear);
        }
    }

    /**
     * Every match adds one layer, and the list is empty when nothing matches. For the slice
     * 620304, character 1 gives intensity 2 and characters 2 to 4 give base 030 × 100 = 3000 ft.
     * The rest gives 4 × 1000, so setLayerDepth receives the top, 7000 ft.
     */
    private ArrayList<Icing> checkIcing() {
        Matcher matcher = Patterns.tafIcingPattern.matcher(mRawForecast);
        ArrayList<Icing> icings = new ArrayList<Icing>();

        while (matcher.find()) {
            String slice = matcher.group();
            Icing icing = new Icing();

            ForecastIcing intensity = ForecastIcing.fromString(slice.substring(1, 2));
            HeightUnit unit = HeightUnit.FT;
            double layerBase = Double.parseDouble(slice.substring(2, 5)) * 100;
            double layerDepth = layerBase + Double.parseDouble(slice.substring(5)) * 1000;

            Pair<Double, HeightUnit> pairLayerBase = mUnitsConverter.height(layerBase, unit);
            Pair<Double, HeightUnit> pairLayerDepth = mUnitsConverter.height(layerDepth, unit);

            icing.setIntensity(intensity);
            icing.setLayerBase(pairLayerBase.first);
            icing.setLayerDepth(pairLayerDepth.first);
            // The unit from converting the base is stored for both heights, which go through the
            // same converter with the same input unit.
            icing.setUnit(pairLayerBase.second);

            icings.add(icing);
        }

        return icings;
    }


    /**
     * Uses the same layout and arithmetic as checkIcing, with the intensity read as
     * ForecastTurbulence: base 020 and thickness 5 give 2000 ft up to 7000 ft.
     */
    private ArrayList<Turbulence> checkTurbulence() {
        Matcher matcher = Patterns.tafTurbulencePattern.matcher(mRawForecast);
        ArrayList<Turbulence> turbulences = new ArrayList<Turbulence>();

        while (matcher.find()) {
            String slice = matcher.group();
            Turbulence turbulence = new Turbulence();

            ForecastTurbulence intensity = ForecastTurbulence.fromString(slice.substring(1, 2));
            HeightUnit unit = HeightUnit.FT;
            double layerBase = Double.parseDouble(slice.substring(2, 5)) * 100;
            double layerDepth = layerBase + Double.parseDouble(slice.substring(5)) * 1000;

            Pair<Double, HeightUnit> pairLayerBase = mUnitsConverter.height(layerBase, unit);
            Pair<Double, HeightUnit> pairLayerDepth = mUnitsConverter.height(layerDepth, unit);

            turbulence.setIntensity(intensity);
            turbulence.setLayerBase(pairLayerBase.first);
            turbulence.setLayerDepth(pairLayerDepth.first);
            turbulence.setUnit(pairLayerBase.second);

            turbulences.add(turbulence);
        }

        return turbulences;
    }


    /**
     * Always returns a Pressure, which stays empty when no group matches. Characters 3 to 6 hold
     * hundredths of an inch, so 2992 gives 29.92 inHg; this value is not passed through
     * mUnitsConverter.
     */
    private Pressure checkAltimeter() {
        Matcher matcher = Patterns.tafMinimumAltimeterPattern.matcher(mRawForecast);
        Pressure altimeter = new Pressure();

        if (matcher.find()) {
            double inches = Double.valueOf(matcher.group().substring(3, 7)) / 100;
            altimeter.setValue(inches);
            altimeter.setUnit(PressureUnit.INHG);
        }

        return altimeter;
    }

    /**
     * Group 1 decides the slot, group 2 being present makes the value negative, group 3 holds
     * degrees Celsius, group 4 the day and group 7 the hour. Only the first maximum fills the max
     * slot. A second maximum, like every N group, goes to the min slot, where a later value
     * overwrites an earlier one.
     */
    private void checkTemperatures() {
        Matcher matcher = Patterns.tafTemperaturePattern.matcher(mRawForecast);
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);

        while (matcher.find()) {
            boolean max = false;

            // A null group 1 makes equals throw NullPointerException, which is caught so that an
            // unlabelled temperature counts as a maximum.
            try {
                if (!matcher.group(1).equals("N")) {
                    max = true;
                }
            } catch (NullPointerException e) {
                max = true;
            }

            int multi = 1;
            if (matcher.group(2) != null) {
                multi = -1;
            }

            // A multiplier of -1 from group 2 turns 05 into -5.0.
            double temperature = Double.parseDouble(matcher.group(3)) * multi;
            TemperatureUnit unit = TemperatureUnit.C;
            Pair<Double, TemperatureUnit> pairTemperature = mUnitsConverter.temperature(temperature, unit);

            // Each temperature gets its own Calendar, so TX and TN keep their own dates.
            date = (Calendar) date.clone();
            setDay(date, Integer.parseInt(matcher.group(4)));
            // Minutes, seconds and milliseconds stay zero from the base date, and the month
            // follows setDay.
            date.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group(7)));

            if (!mCurrentForecast.isMaxTemperatureOccurrence() && max) {
                mCurrentForecast.getMaxTemperature().setValue(pairTemperature.first);
                mCurrentForecast.getMaxTemperature().setUnit(pairTemperature.second);
                mCurrentForecast.setMaxTemperatureDate(date);
                mCurrentForecast.setMaxTemperatureOccurrence(true);
            } else {
                mCurrentForecast.getMinTemperature().setValue(pairTemperature.first);
                mCurrentForecast.getMinTemperature().setUnit(pairTemperature.second);
                mCurrentForecast.setMinTemperatureDate(date);
                mCurrentForecast.setMinTemperatureOccurrence(true);
            }
        }
    }

}
