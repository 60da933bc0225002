/*
 * Shared parsers that turn groups in a raw weather report string into model objects, with values
 * passed through a UnitsConverter built from the Context. Each check method runs its own pattern
 * from Patterns over the text it receives. It returns a new object or list that is filled only
 * when something matches, except checkCavok, which returns null when there is no match. The
 * helpers at the end handle the numbers: getOnlyDigits, getFraction and getStatueMile serve
 * visibility and probability tokens, and getPressure turns an altimeter or sea-level pressure
 * group into a converted value.
 */
package valdaria.android.metar.utils.interpretes;

import android.content.Context;
import android.util.Pair;

import valdaria.android.metar.model.metar.Cloud;
import valdaria.android.metar.model.metar.Visibility;
import valdaria.android.metar.model.metar.WeatherType;
import valdaria.android.metar.model.metar.Wind;
import valdaria.android.metar.utils.Patterns;
import valdaria.android.metar.utils.UnitsConverter;
import valdaria.android.metar.utils.enums.CloudCover;
import valdaria.android.metar.utils.enums.CloudType;
import valdaria.android.metar.utils.enums.units.HeightUnit;
import valdaria.android.metar.utils.enums.units.PressureUnit;
import valdaria.android.metar.utils.enums.units.SpeedUnit;
import valdaria.android.metar.utils.enums.units.VisibilityUnit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherInterpreter {

    protected Context context;
    protected UnitsConverter mUnitsConverter;

    public WeatherInterpreter(Context context) {
        this.context = context;
        mUnitsConverter = new UnitsConverter(context);
    }

    /**
     * matches() needs the entire string to fit the pattern, whereas the check methods use find()
     * to locate a group anywhere in the text.
     */
    public static boolean isMatch(String s, Pattern pattern) {
        Matcher matcher = pattern.matcher(s);
        return matcher.matches();
    }


    /**
     * Reads the first DDHHMM group, so 151830 gives day 15 at 18:30 UTC. Month and year stay those
     * of the current UTC clock. With no match, the current instant is returned unchanged.
     */
    protected Calendar checkDate(String raw) {
        Matcher matcher = Patterns.datePattern.matcher(raw);
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        if (matcher.find()) {
            String slice = matcher.group();

            int day = Integer.valueOf(slice.substring(0, 2));
            int hour = Integer.valueOf(slice.substring(2, 4));
            int minute = Integer.valueOf(slice.substring(4, 6));

            date.set(Calendar.DAY_OF_MONTH, day);
            date.set(Calendar.HOUR_OF_DAY, hour);
            date.set(Calendar.MINUTE, minute);
            date.set(Calendar.SECOND, 0);
            date.set(Calendar.MILLISECOND, 0);
        }

        return date;
    }

    /**
     * Takes the first wind group. In 24015G25KT the first three characters give 240 degrees,
     * characters 3 to 4 give 15 and the two characters after G give a gust of 25, all in knots.
     * With VRB the direction is 0 and flagged variable, and the speed still comes from characters
     * 3 to 4 because VRB also takes three characters.
     */
    protected Wind checkWind(String raw) {
        Matcher matcher = Patterns.windPattern.matcher(raw);
        Wind wind = new Wind();

        if (matcher.find()) {
            String slice = matcher.group();

            SpeedUnit unit = SpeedUnit.M_S;
            if (slice.contains("KT")) {
                unit = SpeedUnit.KT;
            } else if (slice.contains("KPH") || slice.contains("KMH")) {
                unit = SpeedUnit.KM_H;
            }

            if (slice.contains("VRB")) {
                wind.setDirection(0);
                wind.setVariable(true);
            } else {
                wind.setDirection(Integer.valueOf(slice.substring(0, 3)));
            }

            if (slice.contains("G")) {
                int gustIndex = slice.indexOf("G");
                double gustDouble = Double.valueOf(slice.substring(gustIndex + 1, gustIndex + 3));

                Pair<Double, SpeedUnit> gust = mUnitsConverter.speed(gustDouble, unit);
                wind.getGust().setValue(gust.first);
                wind.setNoGusts(false);
            }

            double gaugeDouble = Double.valueOf(slice.substring(3, 5));
            Pair<Double, SpeedUnit> gauge = mUnitsConverter.speed(gaugeDouble, unit);

            wind.setValue(gauge.first);
            wind.setUnit(gauge.second);
        }

        return wind;
    }

    /**
     * SM marks statute miles, parsed by getStatueMile, so 1 1/2SM gives 1.5. Otherwise all digits
     * of the group are taken as metres, so 9999 gives 9999. Without a match, the returned
     * Visibility keeps its defaults and is not marked known.
     */
    protected Visibility checkVisibility(String raw) {
        Matcher matcher = Patterns.visibilityPattern.matcher(raw);
        Visibility visibility = new Visibility();

        if (matcher.find()) {
            String slice = matcher.group().trim();

            double gaugeDouble;

            VisibilityUnit unit = VisibilityUnit.M;
            if (slice.contains("SM")) {
                gaugeDouble = getStatueMile(slice);
                unit = VisibilityUnit.MIL;
            } else {
                gaugeDouble = Double.valueOf(getOnlyDigits(slice));
            }

            Pair<Double, VisibilityUnit> gauge = mUnitsConverter.visibility(gaugeDouble, unit);

            visibility.setValue(gauge.first);
            visibility.setUnit(gauge.second);
            visibility.setUnknown(false);
        }

        return visibility;
    }

    protected ArrayList<WeatherType> checkPhenomenons(String raw) {
        Matcher matcher = Patterns.phenomenonsPattern.matcher(raw);
        ArrayList<WeatherType> weatherTypes = new ArrayList<WeatherType>();

        while (matcher.find()) {
            weatherTypes.add(new WeatherType(matcher.group().trim()));
        }

        return weatherTypes;
    }

    /**
     * When group 1 is present it carries only a cover. Otherwise group 3 is the cover, group 5 the
     * type and group 4 the height in hundreds of feet, so 025 becomes 2500 ft before conversion.
     */
    protected ArrayList<Cloud> checkClouds(String raw) {
        Matcher matcher = Patterns.cloudsPattern.matcher(raw);
        ArrayList<Cloud> clouds = new ArrayList<Cloud>();

        while (matcher.find()) {
            Cloud cloud = new Cloud(matcher.group().trim());

            if (matcher.group(1) != null) {
                cloud.setCover(CloudCover.fromString(matcher.group(1)));
            } else {
                cloud.setCover(CloudCover.fromString(matcher.group(3)));
                cloud.setType(CloudType.fromString(matcher.group(5)));

                // A height that fails to parse as a number is skipped, leaving the cloud with
                // cover and type only.
                try {
                    double height = Double.parseDouble(matcher.group(4)) * 100;
                    HeightUnit unit = HeightUnit.FT;
                    Pair<Double, HeightUnit> heightPair = mUnitsConverter.height(height, unit);
                    cloud.setHeight(heightPair.first);
                    cloud.setUnit(heightPair.second);
                } catch (NumberFormatException ignored) {}
            }

            clouds.add(cloud);
        }

        return clouds;
    }

    /**
     * Returns null unless the whole text fits the CAVOK pattern, and the TAF caller replaces the
     * visibility only in that case. The value 9999.0 is stored without setting a unit.
     */
    protected Visibility checkCavok(String raw) {
        Visibility visibility = null;
        if (isMatch(raw, Patterns.cavokPattern)) {
            visibility = new Visibility();
            visibility.setValue(9999.0);
            visibility.setCavok(true);
            visibility.setUnknown(false);
        }

        return visibility;
    }



    /**
     * A2992 gives 29.92 inHg and Q1013 gives 1013 hPa. SLP holds tenths of a hectopascal without
     * the leading digits: below 500 adds 1000, otherwise 900, so SLP132 is 1013.2 and SLP982 is
     * 998.2. Any other prefix converts 0 in the default unit.
     */
    protected Pair<Double, PressureUnit> getPressure(String slice) {
        PressureUnit unit = PressureUnit.getDefault();
        double press = 0;

        if (slice.startsWith("A")) {
            // inch
            press = Double.valueOf(slice.substring(1)) / 100;
            unit = PressureUnit.INHG;
        } else if (slice.startsWith("Q")) {
            // hectopascal
            press = Double.valueOf(slice.substring(1));
            unit = PressureUnit.HPA;
        } else if (slice.startsWith("SLP")) {
            press = Double.valueOf(slice.substring(3));

            if (press < 500) {
                press = press / 10 + 1000;
            } else {
                press = press / 10 + 900;
            }
            unit = PressureUnit.HPA;
        }

        return mUnitsConverter.pressure(press, unit);
    }

    /**
     * Handles three shapes: a whole number and a fraction separated by a space, a bare fraction
     * such as 3/4SM giving 0.75, or a whole number such as 10SM giving 10.
     */
    protected double getStatueMile(String slice) {
        double d;

        if (slice.contains(" ")) {
            String[] parts = slice.split(" ");
            String[] fraction = parts[1].split("/");

            double first = Double.valueOf(parts[0]);
            double numerator = Double.valueOf(fraction[0]);
            // Only the denominator is stripped to digits, which drops the trailing SM from a token
            // such as 4SM.
            double denominator = Double.valueOf(getOnlyDigits(fraction[1]));

            d = (first * denominator + numerator) / denominator;
            // ex. 1 1/4 : 1*4 + 1 / 4  1.25 ou 5 / 4
        } else if (slice.contains("/")) {
            d = getFraction(slice);
        } else {
            d = Double.valueOf(getOnlyDigits(slice));
        }

        return d;
    }

    /**
     * Both sides keep only their digits. Because this is double division, a zero denominator gives
     * Infinity or NaN instead of throwing.
     */
    protected double getFraction(String slice) {
        String[] parts = slice.split("/");
        double numerator = Double.valueOf(getOnlyDigits(parts[0]));
        double denominator = Double.valueOf(getOnlyDigits(parts[1]));

        return numerator / denominator;
    }

    /**
     * Removes every non-digit character, so M1/4 would give 14.
     */
    protected String getOnlyDigits(String slice) {
        return slice.replaceAll("[^\\d]", "");
    }

}
