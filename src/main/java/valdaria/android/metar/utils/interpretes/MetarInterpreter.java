/*
 * Fills a Metar from its raw report text. It matches groups with regular expressions from
 * Patterns, converts values through the inherited mUnitsConverter, and turns runway groups and
 * remarks into localized text. The constructor normalizes the text and loads the string resources.
 * processBasics then removes the remark, BECMG and TEMPO parts from the working copy mRawCut and
 * parses the core groups. process adds the secondary groups, runway texts, cloud levels and
 * translated remarks. mRawCut shrinks as groups are consumed, and isRemarksFound carries state
 * from processBasics to process, so processBasics must run first.
 */
package valdaria.android.metar.utils.interpretes;

import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;

import valdaria.android.metar.R;
import valdaria.android.metar.model.metar.Cloud;
import valdaria.android.metar.model.metar.Metar;
import valdaria.android.metar.model.metar.Runway;
import valdaria.android.metar.model.metar.Visibility;
import valdaria.android.metar.model.metar.WeatherType;
import valdaria.android.metar.utils.Patterns;
import valdaria.android.metar.utils.RemarkDictionary;
import valdaria.android.metar.utils.enums.NatoColorCode;
import valdaria.android.metar.utils.enums.RunwayContamination;
import valdaria.android.metar.utils.enums.RunwayDeposit;
import valdaria.android.metar.utils.enums.RunwayDepositDepth;
import valdaria.android.metar.utils.enums.RunwayDesignator;
import valdaria.android.metar.utils.enums.RunwayFrictionOrBraking;
import valdaria.android.metar.utils.enums.units.HeightUnit;
import valdaria.android.metar.utils.enums.units.PressureUnit;
import valdaria.android.metar.utils.enums.units.TemperatureUnit;
import valdaria.android.metar.utils.enums.units.VisibilityUnit;

import java.util.ArrayList;
import java.util.regex.Matcher;

/**
 * Relies on WeatherInterpreter for mUnitsConverter and for the check and pressure helpers called
 * below.
 */
public class MetarInterpreter extends WeatherInterpreter {
    /**
     * 10000 m as returned by mUnitsConverter.height, in whatever unit it returns; checkCloudsLevel
     * divides this into ten levels of HEIGHT_OF_LEVEL each.
     */
    protected final double MAX_HEIGHT_OF_CLOUDS;
    protected final double HEIGHT_OF_LEVEL;

    /**
     * Localized format strings, loaded once in the constructor by getStringResources.
     */
    private String mResPrefixLess;
    private String mResPrefixGreater;
    private String mResFormatVarying;
    private String mResFormatSimple;

    private String mResTendencyUp;
    private String mResTendencyDown;
    private String mResTendencyNochange;

    private String mResRunwayDeposits;
    private String mResRunwayClrd;
    private String mResRunwayDesignator;
    private String mResRunwayCovering;
    private String mResRunwayDepositDepth;
    private String mResRunwayFrictionCoefficient;

    private String mResRemarkSeaLevelPressure;
    private String mResRemarkPressure;
    private String mResRemarkWindShift;

    private Context mContext;
    private Metar mMetar;

    /**
     * Set by checkRemarksOccurrence during processBasics and read in process to decide whether
     * checkRemarks runs.
     */
    private boolean isRemarksFound;

    /**
     * mRaw stays the whole normalized report, while mRawCut is a working copy from which matched
     * groups are removed so that later patterns cannot match them again.
     */
    private String mRaw;
    private String mRawCut;

    /**
     * Filled by checkRemarks in token order; getComplexRemark searches the entries added so far
     * for the word "wind".
     */
    private ArrayList<String> mTranslatedRemarks = new ArrayList<>();


    public MetarInterpreter(Context context, Metar metar) {
        super(context);
        mContext = context;
        mMetar = metar;

        Pair<Double, HeightUnit> maxCloudsHeight =
                mUnitsConverter.height(10000, HeightUnit.M, true);
        MAX_HEIGHT_OF_CLOUDS = maxCloudsHeight.first;
        HEIGHT_OF_LEVEL = MAX_HEIGHT_OF_CLOUDS / 10;

        mRaw = metar.getRaw();
        // Each pair of spaces becomes one in a single pass, so three spaces still leave two;
        // newlines become spaces so the groups are matched as one line.
        mRaw = mRaw.replace("  ", " ").replace("\n", " ");

        // Starts as the full text until the check methods below cut groups out of it.
        mRawCut = mRaw;

        // Needs mContext, which is why it runs after the field is assigned.
        getStringResources();
    }

    private void getStringResources() {
        mResPrefixLess = mContext.getString(R.string.runway_less);
        mResPrefixGreater = mContext.getString(R.string.runway_greater);
        mResFormatVarying = mContext.getString(R.string.runway_format_varying);
        mResFormatSimple = mContext.getString(R.string.runway_format_simple);
        mResTendencyUp = mContext.getString(R.string.runway_tendency_up);
        mResTendencyDown = mContext.getString(R.string.runway_tendency_down);
        mResTendencyNochange = mContext.getString(R.string.runway_tendency_nochange);
        mResRunwayDeposits = mContext.getString(R.string.runway_state_group_deposits);
        mResRunwayClrd = mContext.getString(R.string.runway_state_group_clrd);
        mResRunwayDesignator = mContext.getString(R.string.runway_state_group_designator);
        mResRunwayCovering = mContext.getString(R.string.runway_state_group_covering);
        mResRunwayDepositDepth = mContext.getString(R.string.runway_state_group_deposit_depth);
        mResRunwayFrictionCoefficient =
                mContext.getString(R.string.runway_state_group_friction_coefficient);
        mResRemarkSeaLevelPressure = mContext.getString(R.string.remark_sea_level_pressure);
        mResRemarkPressure = mContext.getString(R.string.remark_pressure);
        mResRemarkWindShift = mContext.getString(R.string.remark_wind_shift);
    }

    /**
     * This method process basic METAR group which should be done as soon as possible, in order
     * to present aggregate of data before deep processing across every symbol in METAR string.
     *
     * @return Object representation of given METAR report with its basic data.
     */
    public Metar processBasics() {
        // The remark, BECMG and TEMPO sections are removed from mRawCut first, so the core parsers
        // below do not read trend or remark values as current ones.
        checkRemarksOccurrence();
        checkBecmg();
        checkTempo();
        checkICAO();

        // These calls, like most checks below, read mRawCut rather than mRaw.
        mMetar.setObservationDate(checkDate(mRawCut));
        mMetar.setWind(checkWind(mRawCut));

        mMetar.setVisibility(checkVisibility(mRawCut));

        checkTemperature();
        checkPressure();

        mMetar.setPhenomenons(checkPhenomenons(mRawCut));
        mMetar.setClouds(checkClouds(mRawCut));

        checkVerticalVisibility();

        // A CAVOK match replaces the visibility set by checkVisibility above; with no match, that
        // visibility stays.
        Visibility cavokVisibility = checkCavok(mRawCut);
        if (cavokVisibility != null) {
            mMetar.setVisibility(cavokVisibility);
        }
        // This reads the phenomena and visibility, so it must run after checkPhenomenons,
        // checkVisibility and the CAVOK check.
        checkWeatherDrawable();

        return mMetar;
    }

    /**
     * This method runs {@link #processBasics()} and then completes entire object data.
     *
     * @return Complete object representation of given METAR report.
     */
    public Metar process() {
        // The checks below use state from processBasics: the wind object, the clouds,
        // isRemarksFound and the trimmed mRawCut.
        processBasics();
        // The NATO color code and sea level pressure checks read mRaw, so they also find groups
        // that sit inside the remark section.
        checkNatoColorCode();
        checkSeaLevelPressure();
        checkSpecial();
        checkAutomatedObservation();
        checkCorrectedObservation();
        // Writes the varying range into the wind object that checkWind set in processBasics.
        checkWindVarying();
        checkRunway();
        // Runs after checkClouds has filled the list; with an empty list it returns at once.
        checkCloudsLevel();
        if (isRemarksFound)
            checkRemarks();

        return mMetar;
    }


    private void checkRemarksOccurrence() {
        // Searches the full text; String.replace then removes every occurrence of the matched
        // remark text from the copy.
        Matcher matcher = Patterns.remarksPattern.matcher(mRaw);

        if (matcher.find()) {
            String match = matcher.group();
            // mRawCut is rebuilt from mRaw here, which is why this check must come before
            // checkBecmg and checkTempo.
            mRawCut = mRaw.replace(match, "");
            isRemarksFound = true;
        } else {
            isRemarksFound = false;
        }
    }

    private void checkBecmg() {
        Matcher matcher = Patterns.becmgPattern.matcher(mRawCut);

        if (matcher.find()) {
            mMetar.setBecoming(matcher.group());
            // String.replace removes every occurrence of the matched text, not only the one that
            // was found.
            mRawCut = mRawCut.replace(matcher.group(), "");
        }
    }

    private void checkTempo() {
        Matcher matcher = Patterns.tempoPattern.matcher(mRawCut);

        if (matcher.find()) {
            mMetar.setTemporary(matcher.group());
            mRawCut = mRawCut.replace(matcher.group(), "");
        }
    }

    private void checkNatoColorCode() {
        Matcher matcher = Patterns.natoColorCodePattern.matcher(mRaw);
        ArrayList<NatoColorCode> codes = new ArrayList<>();

        // Collects every match, trimmed of surrounding spaces before the enum lookup.
        while (matcher.find()) {
            codes.add(NatoColorCode.fromString(matcher.group().trim()));
        }

        // With no match, the Metar keeps whatever codes it already had.
        if (!codes.isEmpty()) mMetar.setNatoColorCodes(codes);
    }

    private void checkSpecial() {
        // Only ever sets the flag to true; it is never cleared here.
        boolean special = isMatch(mRawCut, Patterns.specialPattern);

        if (special)
            mMetar.setSpecial(true);
    }

    private void checkICAO() {
        Matcher matcher = Patterns.icaoPattern.matcher(mRawCut);

        // Only the first match is used.
        if (matcher.find())
            mMetar.setICAO(matcher.group().trim());
    }

    private void checkAutomatedObservation() {
        boolean automatedObservation = isMatch(mRawCut, Patterns.automatedObservationPattern);
        if (automatedObservation)
            mMetar.setAutomatedObservation(true);
    }

    private void checkCorrectedObservation() {
        boolean correctedObservation = isMatch(mRawCut, Patterns.correctedObservationPattern);
        if (correctedObservation)
            mMetar.setCorrectedObservation(true);
    }

    private void checkWindVarying() {
        Matcher matcher = Patterns.windVaryingPattern.matcher(mRawCut);
        String slice;

        // For a slice such as "350V050", the first three characters give 350 as the bottom and
        // everything from index 4 gives 50 as the top.
        if (matcher.find()) {
            slice = matcher.group();
            mMetar.getWind().setVaryingBottom(Integer.valueOf(slice.substring(0, 3)));
            mMetar.getWind().setVaryingTop(Integer.valueOf(slice.substring(4)));
        }
    }

    private void checkVerticalVisibility() {
        Matcher matcher = Patterns.verticalVisibilityPattern.matcher(mRawCut);
        if (matcher.find()) {
            try {
                // The vertical visibility group is given in hundreds of feet, so VV003 gives
                // 300 ft, kept in the height unit as the cloud heights are. A value that cannot be
                // parsed leaves the field unset.
                mMetar.getVisibility().setVerticalValue(mUnitsConverter.height(
                        Double.parseDouble(matcher.group(1)) * 100, HeightUnit.FT).first);
            } catch (NumberFormatException e) {
            }
        }
    }

    /**
     * Works in two passes, visual range groups first and runway state groups second; both kinds go
     * into one list, and each matched group is removed from mRawCut.
     */
    private void checkRunway() {
        ArrayList<Runway> list = new ArrayList<>();
        Matcher matcherVisualRange = Patterns.runwayVisualRangePattern.matcher(mRawCut);

        while (matcherVisualRange.find()) {
            String raw = matcherVisualRange.group().trim();
            StringBuilder translated = new StringBuilder();

            String runwayDesignator = matcherVisualRange.group(1);
            // An optional second part is appended to the designator, for example "24" plus "L".
            if (matcherVisualRange.group(2) != null) {
                runwayDesignator += matcherVisualRange.group(2);
            }

            RunwayDesignator designator = RunwayDesignator.fromString(runwayDesignator);

            translated.append(String.format(mResRunwayDesignator, designator.getString()));

            // Groups 3 to 8 are passed to getReportableValue as the minimum prefix, minimum,
            // maximum prefix, maximum, feet marker and tendency.
            String reportableValue = getReportableValue(matcherVisualRange.group(3),
                    matcherVisualRange.group(4), matcherVisualRange.group(5),
                    matcherVisualRange.group(6), matcherVisualRange.group(7), // feet
                    matcherVisualRange.group(8)); // tendency
            translated.append(reportableValue);

            list.add(new Runway(raw, translated.toString()));
            // The matcher keeps scanning the string it was created on, so shortening mRawCut does
            // not disturb this loop.
            mRawCut = mRawCut.replace(matcherVisualRange.group(), "");
        }

        // Runs on mRawCut after the visual range groups have been removed, so the same text is
        // never matched twice.
        Matcher matcherStateGroup = Patterns.runwayStateGroupPattern.matcher(mRawCut);

        while (matcherStateGroup.find()) {
            String raw = matcherStateGroup.group().trim();
            StringBuilder translated = new StringBuilder();

            String runwayDesignator = matcherStateGroup.group(2);
            if (matcherStateGroup.group(3) != null) {
                runwayDesignator += matcherStateGroup.group(3);
            }

            RunwayDesignator designator = RunwayDesignator.fromString(runwayDesignator);
            RunwayDeposit deposit = RunwayDeposit.fromString(matcherStateGroup.group(5));
            RunwayContamination contamination = RunwayContamination
                    .fromString(matcherStateGroup.group(6));
            RunwayDepositDepth depth = RunwayDepositDepth.fromString(matcherStateGroup.group(7));
            RunwayFrictionOrBraking fob = RunwayFrictionOrBraking
                    .fromString(matcherStateGroup.group(8));

            // A cleared runway gets the CLRD text before the designator and skips the deposit,
            // covering and depth texts.
            if (matcherStateGroup.group(4).contains("CLRD"))
                translated.append(mResRunwayClrd);
            translated.append(String.format(mResRunwayDesignator, designator.getString()));
            if (!matcherStateGroup.group(4).contains("CLRD")) {
                translated.append(String.format(mResRunwayDeposits, deposit.getString()));
                translated.append(String.format(mResRunwayCovering, contamination.getString()));
                translated.append(String.format(mResRunwayDepositDepth, depth.getString()));
            }
            // Only FRICTION_GENERIC uses the friction coefficient format; every other value uses
            // the braking action format, which is read from resources here.
            if (fob == RunwayFrictionOrBraking.FRICTION_GENERIC)
                translated.append(String.format(mResRunwayFrictionCoefficient, fob.getString()));
            else
                translated.append(String
                        .format(mContext.getString(
                                R.string.runway_state_group_braking_action), fob.getString()));

            list.add(new Runway(raw, translated.toString()));
            mRawCut = mRawCut.replace(matcherStateGroup.group(), "");
        }

        // The field is only set when at least one group of either kind was found.
        if (!list.isEmpty())
            mMetar.setRunwayVisualRange(list);
    }

    private void checkTemperature() {
        Matcher matcher = Patterns.temperaturePattern.matcher(mRawCut);
        String slice;

        if (matcher.find()) {
            slice = matcher.group();

            // Parsed values are treated as being in the default unit and passed through the
            // converter.
            TemperatureUnit temperatureUnit = TemperatureUnit.getDefault();

            // Every M becomes a minus sign, so "M05/M12" gives air -5.0 and dewpoint -12.0.
            slice = slice.replace("M", "-");
            String[] temperatures = slice.split("/");

            double airTemperature = Double.valueOf(temperatures[0]);
            double dewpointTemperature = Double.valueOf(temperatures[1]);

            Pair<Double, TemperatureUnit> air =
                    mUnitsConverter.temperature(airTemperature, temperatureUnit);
            Pair<Double, TemperatureUnit> dewpoint =
                    mUnitsConverter.temperature(dewpointTemperature, temperatureUnit);

            mMetar.getTemperatureAir().setValue(air.first);
            mMetar.getTemperatureAir().setUnit(air.second);

            mMetar.getTemperatureDewpoint().setValue(dewpoint.first);
            mMetar.getTemperatureDewpoint().setUnit(dewpoint.second);
        }
    }

    private void checkPressure() {
        Matcher matcher = Patterns.pressurePattern.matcher(mRawCut);

        if (matcher.find()) {
            // The whole matched group is passed to getPressure, which returns the value and its
            // unit.
            Pair<Double, PressureUnit> pressure = getPressure(matcher.group());

            mMetar.getPressure().setValue(pressure.first);
            mMetar.getPressure().setUnit(pressure.second);
        }
    }

    private void checkSeaLevelPressure() {
        // Reads mRaw, so a match inside the remark section, which mRawCut no longer contains, is
        // still found.
        Matcher matcher = Patterns.seaLevelPressurePattern.matcher(mRaw);

        if (matcher.find()) {
            Pair<Double, PressureUnit> pressure = getPressure(matcher.group());

            mMetar.getPressure().setSeaLevelValue(pressure.first);
            // This overwrites the unit that checkPressure stored for the same pressure object.
            mMetar.getPressure().setUnit(pressure.second);
        }
    }

    private void checkRemarks() {
        // Matches again on mRaw because the remark text was removed from mRawCut.
        Matcher matcher = Patterns.remarksPattern.matcher(mRaw);
        String group;

        if (matcher.find()) {
            group = matcher.group();
            // Each space-separated token except RMK is translated in order, first by dictionary
            // lookup and then through getComplexRemark, which can depend on the translations
            // already added.
            for (String key : group.split(" ")) {
                if (!key.equals("RMK")) {
                    String value = RemarkDictionary.map.get(key);
                    if (value != null) {
                        mTranslatedRemarks.add(value);
                    } else {
                        mTranslatedRemarks.add(getComplexRemark(key));
                    }
                }
            }
            mMetar.getRemark().setRaw(group);
            mMetar.getRemark().setTranslated(mTranslatedRemarks);
        }
    }

    /**
     * Picks the weather icon after CAVOK and phenomena are known.
     */
    private void checkWeatherDrawable() {
        ArrayList<WeatherType> phenomenons = mMetar.getPhenomenons();
        int drawable = R.drawable.weather_na;

        // An empty raw report gets the unavailable icon and nothing else is checked.
        if (mMetar.getRaw().length() == 0) {
            mMetar.setWeatherDrawable(drawable);
            return;
        }
        // CAVOK wins over any phenomena.
        if (mMetar.getVisibility().isCavok()) {
            drawable = R.drawable.weather_cavok;
        } else if (!phenomenons.isEmpty()) {
            // Only the first phenomenon decides the icon, so a list such as RA then BR shows
            // weather_ra.
            WeatherType weatherType = phenomenons.get(0);

            // A phenomenon without a type counts as normal weather, while a type that has no case
            // below gets weather_na.
            if (weatherType.getType() != null) {
                switch (weatherType.getType()) {
                    case RA:
                        drawable = R.drawable.weather_ra;
                        break;
                    case DZ:
                        drawable = R.drawable.weather_dz;
                        break;
                    case SN:
                        drawable = R.drawable.weather_sn;
                        break;
                    case SG:
                        drawable = R.drawable.weather_sg;
                        break;
                    case IC:
                        drawable = R.drawable.weather_ic;
                        break;
                    case PL:
                        drawable = R.drawable.weather_pl;
                        break;
                    case GS:
                    case GR:
                        drawable = R.drawable.weather_gsgr;
                        break;
                    case BR:
                    case FG:
                        drawable = R.drawable.weather_brfg;
                        break;
                    case FU:
                        drawable = R.drawable.weather_fu;
                        break;
                    case VA:
                        drawable = R.drawable.weather_va;
                        break;
                    case DS:
                    case DU:
                        drawable = R.drawable.weather_dsdu;
                        break;
                    case SA:
                        drawable = R.drawable.weather_sa;
                        break;
                    case HZ:
                        drawable = R.drawable.weather_hz;
                        break;
                    case PO:
                        drawable = R.drawable.weather_po;
                        break;
                    case SQ:
                        drawable = R.drawable.weather_sq;
                        break;
                    case FC:
                        drawable = R.drawable.weather_fc;
                        break;
                    case SS:
                        drawable = R.drawable.weather_ss;
                        break;
                    default:
                        drawable = R.drawable.weather_na;
                        break;
                }
            } else {
                drawable = R.drawable.weather_normal;
            }
        } else {
            drawable = R.drawable.weather_normal;
        }

        mMetar.setWeatherDrawable(drawable);
    }

    /**
     * Gives each cloud a level number in which level k covers heights up to k times
     * HEIGHT_OF_LEVEL. No two clouds share a level, and levels stay ordered by height.
     */
    private void checkCloudsLevel() {
        if (mMetar.getClouds().isEmpty())
            return;

        Cloud currentCloud;
        Cloud cloudToInsert;
        ArrayList<Cloud> cloudsList = mMetar.getClouds();
        int keyFree;
        int keyToUpdate;
        SparseArray<Cloud> levels = new SparseArray<>();

        // Iterates from the last cloud to the first.
        for (int i = cloudsList.size() - 1; i >= 0; i--) {
            cloudToInsert = cloudsList.get(i);
            keyToUpdate = 1;

            // The first level whose upper bound reaches the height. With HEIGHT_OF_LEVEL 1000, a
            // height of 2500 ends at level 3, and a height of 0 stays at level 1.
            while (cloudToInsert.getHeight() > keyToUpdate * HEIGHT_OF_LEVEL)
                keyToUpdate++;

            currentCloud = levels.get(keyToUpdate);

            if (currentCloud == null) {
                levels.put(keyToUpdate, cloudToInsert);
                cloudToInsert.setLevel(keyToUpdate);
            } else {
                // Example: level 3 holds 2800, 2500 arrives and level 4 is free. 2500 takes level
                // 3, 2800 is carried and placed at keyFree 4.
                keyFree = keyToUpdate;

                // First free level above the occupied one
                while (levels.get(++keyFree) != null)
                    ;

                // Keep levels ordered by height, shifting higher clouds up
                if (currentCloud.getHeight() > cloudToInsert.getHeight()) {
                    levels.put(keyToUpdate, cloudToInsert);
                    cloudToInsert.setLevel(keyToUpdate);
                    cloudToInsert = currentCloud;
                }

                // Every level between keyToUpdate and keyFree is occupied, so currentCloud is
                // never null here; the carried cloud swaps with any taller resident so that the
                // order by height holds.
                for (int i2 = keyToUpdate + 1; i2 < keyFree; i2++) {
                    currentCloud = levels.get(i2);
                    if (currentCloud.getHeight() > cloudToInsert.getHeight()) {
                        levels.put(i2, cloudToInsert);
                        cloudToInsert.setLevel(i2);
                        cloudToInsert = currentCloud;
                    }
                }

                levels.put(keyFree, cloudToInsert);
                cloudToInsert.setLevel(keyFree);
            }
        }
    }

    /**
     * Handles tokens that have no direct dictionary entry. Because && binds tighter than ||, it
     * matches SLP of any length, or A or Q tokens of exactly five characters such as "Q1013".
     */
    public String getComplexRemark(String slice) {
        StringBuilder windRemark = new StringBuilder();
        if (slice.startsWith("SLP") || (slice.startsWith("A") || slice.startsWith("Q")) &&
                slice.length() == 5) {

            Pair<Double, PressureUnit> pressure = getPressure(slice);

            if (slice.startsWith("SLP"))
                slice = String.format(mResRemarkSeaLevelPressure, pressure.first,
                        pressure.second.getString());
            else
                slice = String.format(mResRemarkPressure, pressure.first,
                        pressure.second.getString());
        } else if (slice.startsWith("WSHFT")) {
            slice = getWindShift(slice);
        } else if (slice.startsWith("QFE")) {
            // For example "QFE750" gives the dictionary text for QFE followed by "750".
            slice = RemarkDictionary.map.get("QFE") + slice.replace("QFE", "");
        } else if (mTranslatedRemarks.toString().contains("wind")) {
            try {
                windRemark.append(slice.substring(0, 3));
                windRemark.append(" at " + slice.substring(3, 6) + " knots ");
                windRemark.append("occurred at " + slice.substring(6, 8));
                try {
                    windRemark.append(":" + slice.substring(8, 10) + " UTC ");
                } catch (IndexOutOfBoundsException ioobe) {
                    // With only eight characters, "31003042" ends as "...occurred at 42 minutes
                    // past the hour."
                    windRemark.append(" minutes past the hour.");
                }
                slice = windRemark.toString();
            } catch (IndexOutOfBoundsException ioobe) {
            }
        } else {
            slice = getAbbreviations(slice);
        }

        return slice;
    }

    private String getWindShift(String slice) {
        try {
            // Takes the two characters after WSHFT, so "WSHFT30" formats with "30"; a shorter
            // token is returned unchanged.
            slice = String.format(mResRemarkWindShift, slice.substring(5, 7));
        } catch (IndexOutOfBoundsException ioobe) {
            // Leave untouched slice
        }
        return slice;
    }

    private String getAbbreviations(String slice) {
        // Splits on digit runs, so "RAB15E30" gives the pieces "RAB" and "E".
        String[] abbreviations = slice.split("(\\d+)");

        // Each pass first applies the fixed replacements, so "RAB15E30" becomes "rain began at 15
        // ended at 30" in the first pass.
        for (String abbr : abbreviations) {
            try {
                slice = slice.replace("RAB", "rain began at ");
                slice = slice.replace("TSB", "thunderstorm began at ");
                slice = slice.replace("SNB", "snow began at ");
                slice = slice.replace("RAE", "rain ended at ");
                slice = slice.replace("TSE", "thunderstorm ended at ");
                slice = slice.replace("SNE", "snow ended at ");
                if (slice.contains("rain"))
                    slice = slice.replace("SH", " shower ");
                if (slice.contains("began") && !slice.contains("ended"))
                    slice = slice.replace("E", " ended at ");
                // String.replace throws NullPointerException for a null replacement, so a piece
                // with no dictionary entry is caught below and the text keeps its earlier
                // replacements.
                slice = slice.replace(abbr, RemarkDictionary.map.get(abbr));
            } catch (NullPointerException npe) {
                // Exception suppressed.
            }
        }

        // Trimming removes the spaces that the inserted texts add at the ends.
        return slice.trim();
    }

    /**
     * Builds the runway visual range text. The formats take the arguments in the order used below:
     * value, unit and prefix for one value, or min, max, unit and prefixes for a range.
     */
    private String getReportableValue(String prefixMin, String min, String prefixMax,
                                                       String max, String feet, String tendency) {
        VisibilityUnit visibilityUnit = VisibilityUnit.getDefault();
        double minimum;
        double maximum;

        StringBuilder reportableValue = new StringBuilder();

        // M and P become the less-than and more-than texts shown before their value.
        prefixMin = prefixMin == null ? "" : prefixMin.replace("M", mResPrefixLess)
                .replace("P", mResPrefixGreater);
        prefixMax = prefixMax == null ? "" : prefixMax.replace("M", mResPrefixLess)
                .replace("P", mResPrefixGreater);

        // A feet marker makes the values be read in feet; otherwise the default visibility unit is
        // used.
        if (feet != null)
            visibilityUnit = VisibilityUnit.FT;

        // These defaults keep the formats working when the minimum or maximum is missing, in which
        // case 0.0 is shown.
        Pair<Double, VisibilityUnit> outMin = new Pair<>(0.0, VisibilityUnit.getDefault());
        Pair<Double, VisibilityUnit> outMax = new Pair<>(0.0, VisibilityUnit.getDefault());

        try {
            // Double.valueOf throws NullPointerException on a missing group, which is how the
            // absence is detected here and below.
            minimum = Double.valueOf(min);
            outMin = mUnitsConverter.visibility(minimum, visibilityUnit);
        } catch (NullPointerException npe) {
            // Min group is empty. Discard.
        }

        // Stays null only when a maximum was parsed, which selects the varying format below.
        String readableValue = null;

        try {
            maximum = Double.valueOf(max);
            outMax = mUnitsConverter.visibility(maximum, visibilityUnit);
        } catch (NullPointerException npe) {
            readableValue = String.format(mResFormatSimple, outMin.first, outMin.second
                    .getShortString(), prefixMin);
        }

        if (readableValue == null) {
            // Both values are shown with the unit of the minimum.
            readableValue = String.format(mResFormatVarying, outMin.first, outMax.first, outMin
                    .second.getShortString(), prefixMin, prefixMax);
        }

        reportableValue.append(readableValue);

        try {
            // Each U, D and N is replaced by its localized tendency text; a missing tendency
            // throws NullPointerException, and nothing is appended.
            tendency = tendency.replace("U", mResTendencyUp).replace("D", mResTendencyDown)
                    .replace("N", mResTendencyNochange);
            reportableValue.append(tendency);
        } catch (NullPointerException npe) {
            // No tendency group, nothing to append.
        }

        return reportableValue.toString();
    }
}
