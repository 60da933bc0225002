/*
 * Rates a METAR or a TAF forecast as VFR, MVFR, IFR or LIFR from its visibility and its cloud
 * ceiling or vertical value. Each constructor stores one model and loads nine thresholds from the
 * default shared preferences. Both process methods first convert the model's visibility through
 * UnitsConverter and write it back, then walk the same decision tree, in which later checks
 * overwrite earlier ones; processForecast also stores the result on the Forecast, while
 * processMetar only returns it.
 */
package valdaria.android.metar.utils.interpretes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Pair;

import valdaria.android.metar.model.metar.Metar;
import valdaria.android.metar.model.metar.Visibility;
import valdaria.android.metar.model.taf.Forecast;
import valdaria.android.metar.utils.UnitsConverter;
import valdaria.android.metar.utils.enums.CloudCover;
import valdaria.android.metar.utils.enums.FlightRule;
import valdaria.android.metar.utils.enums.units.HeightUnit;
import valdaria.android.metar.utils.enums.units.VisibilityUnit;

public class FlightRuleInterpreter {

    /**
     * Only one of these two is set, by whichever constructor ran, so processMetar needs an
     * instance built with a Metar and processForecast one built with a Forecast.
     */
    private Metar mMetar;
    private Forecast mForecast;
    private UnitsConverter mUnitsConverter;
    private SharedPreferences mPrefs;
    /**
     * Each threshold holds the number UnitsConverter returns for the stored feet or mil value, and
     * is compared directly with model values.
     */
    private double MIN_CEILING_LIFR;
    private double MIN_VISIBILITY_LIFR;
    private double MAX_CEILING_IFR;
    private double MAX_VISIBILITY_IFR;
    private double MIN_VISIBILITY_IFR;
    private double MIN_CEILING_MVFR;
    private double MIN_VISIBILITY_MVFR;
    private double MIN_CEILING_VFR;
    private double MIN_VISIBILITY_VFR;

    public FlightRuleInterpreter(Context context, Metar metar) {
        mMetar = metar;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mUnitsConverter = new UnitsConverter(context);
        getUserPrefs();
    }

    public FlightRuleInterpreter(Context context, Forecast forecast) {
        mForecast = forecast;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mUnitsConverter = new UnitsConverter(context);
        getUserPrefs();
    }

    /**
     * Stored values are strings; each is parsed, tagged as FT for ceilings or MIL for visibility,
     * and passed through mUnitsConverter, keeping only the number from the returned Pair. A stored
     * string that is not a number makes Double.parseDouble throw NumberFormatException out of the
     * constructor. Defaults are 500, 1000, 1000 and 3000 ft and 1, 3, 1, 3 and 5 mil.
     */
    private void getUserPrefs() {
        final HeightUnit UNIT_CEILING = HeightUnit.FT;
        final VisibilityUnit UNIT_VISIBILITY = VisibilityUnit.MIL;

        double threshold = Double.parseDouble(mPrefs.getString("pref_key_categories_ceiling_lifr_below", "500"));
        MIN_CEILING_LIFR = mUnitsConverter.height(threshold, UNIT_CEILING).first;

        threshold = Double.parseDouble(mPrefs.getString("pref_key_categories_visibility_lifr_below", "1"));
        MIN_VISIBILITY_LIFR = mUnitsConverter.visibility(threshold, UNIT_VISIBILITY).first;

        threshold = Double.parseDouble(mPrefs.getString("pref_key_categories_ceiling_ifr_below", "1000"));
        MAX_CEILING_IFR = mUnitsConverter.height(threshold, UNIT_CEILING).first;

        threshold = Double.parseDouble(mPrefs.getString("pref_key_categories_visibility_ifr_below", "3"));
        MAX_VISIBILITY_IFR = mUnitsConverter.visibility(threshold, UNIT_VISIBILITY).first;

        // This lower IFR bound is read only in the branch with no clouds and no vertical value.
        threshold = Double.parseDouble(mPrefs.getString("pref_key_categories_visibility_ifr_over", "1"));
        MIN_VISIBILITY_IFR = mUnitsConverter.visibility(threshold, UNIT_VISIBILITY).first;

        threshold = Double.parseDouble(mPrefs.getString("pref_key_categories_ceiling_mvfr_over", "1000"));
        MIN_CEILING_MVFR = mUnitsConverter.height(threshold, UNIT_CEILING).first;

        threshold = Double.parseDouble(mPrefs.getString("pref_key_categories_visibility_mvfr_over", "3"));
        MIN_VISIBILITY_MVFR = mUnitsConverter.visibility(threshold, UNIT_VISIBILITY).first;

        threshold = Double.parseDouble(mPrefs.getString("pref_key_categories_ceiling_vfr_over", "3000"));
        MIN_CEILING_VFR = mUnitsConverter.height(threshold, UNIT_CEILING).first;

        threshold = Double.parseDouble(mPrefs.getString("pref_key_categories_visibility_vfr_over", "5"));
        MIN_VISIBILITY_VFR = mUnitsConverter.visibility(threshold, UNIT_VISIBILITY).first;
    }

    /**
     * Mutates the Metar: its visibility value and unit are replaced by the converted ones before
     * any comparison, so callers see the converted visibility afterwards.
     */
    public FlightRule processMetar() {
        // Stays UNKNOWN when no branch assigns a category.
        FlightRule category = FlightRule.UNKNOWN;

        Pair<Double, VisibilityUnit > pair = mUnitsConverter.visibility(
                mMetar.getVisibility().getValue(),
                mMetar.getVisibility().getUnit());
        mMetar.getVisibility().setValue(pair.first);
        mMetar.getVisibility().setUnit(pair.second);

        // SPECIAL CASE: CAVOK
        if (mMetar.getClouds().isEmpty()) {
            // No cloud layers: the rating comes from visibility and, when present, the vertical
            // value reported with it.
            Visibility visibility = mMetar.getVisibility();

            // A negative vertical value means none was reported, so visibility alone decides; zero
            // visibility is treated as no data and gives UNKNOWN.
            if (visibility.getVerticalValue() < 0) {
                // (VA, VV)
                if (visibility.getValue() == 0.0) {
                    category = FlightRule.UNKNOWN;
                } else if (visibility.getValue() >= MIN_VISIBILITY_VFR) {
                    // The cascade uses >=, so equal values take the better category; with
                    // thresholds of 5, 3 and 1, visibility 4 gives MVFR and 0.5 gives LIFR.
                    category = FlightRule.VFR;
                } else if (visibility.getValue() >= MIN_VISIBILITY_MVFR) {
                    category = FlightRule.MVFR;
                } else if (visibility.getValue() >= MIN_VISIBILITY_IFR) {
                    category = FlightRule.IFR;
                } else {
                    category = FlightRule.LIFR;
                }
            } else {
                // cavok (cy, vs, sky)

                if (visibility.getVerticalValue() > MIN_CEILING_VFR &&
                        visibility.getValue() > MIN_VISIBILITY_VFR) {
                    // VFR needs both values strictly above the VFR minima; equal values fall into
                    // the checks below.
                    category = FlightRule.VFR;
                } else {
                    // The three checks run in order and each may overwrite the previous one, so
                    // the worst category met wins; if none holds, UNKNOWN remains. Example with
                    // ceilings 3000/1000/1000/500 and visibilities 5/3/3/1: vertical 800 and
                    // visibility 6 set MVFR, then IFR because 800 < 1000, and LIFR is not reached.
                    if (visibility.getVerticalValue() >= MIN_CEILING_MVFR ||
                            visibility.getValue() >= MIN_VISIBILITY_MVFR)
                    { category = FlightRule.MVFR; }

                    if (visibility.getVerticalValue() < MAX_CEILING_IFR ||
                            visibility.getValue() < MAX_VISIBILITY_IFR)
                    { category = FlightRule.IFR; }

                    if (visibility.getVerticalValue() < MIN_CEILING_LIFR ||
                            visibility.getValue() < MIN_VISIBILITY_LIFR)
                    { category = FlightRule.LIFR; }

                }

            }
        }
        else {
            // DEFAULT CASE
            Visibility visibility = mMetar.getVisibility();

            // (Ceiling, Visibility)
            if (visibility.getValue() == 0.0) {
                // (VA, vsbycy)
                double ceiling = -1.0;
                // Keeps the lowest OVC or BKN layer. A value of -1.0 means no ceiling was found.
                for (int i = 0; i < mMetar.getClouds().size(); i++) {
                    // Layers with any other cover are ignored.
                    if (mMetar.getClouds().get(i).getCover() == CloudCover.OVC ||
                            mMetar.getClouds().get(i).getCover() == CloudCover.BKN)
                        ceiling = ceiling < 0 ? mMetar.getClouds().get(i).getHeight()
                                : Math.min(ceiling, mMetar.getClouds().get(i).getHeight());

                }

                // With zero visibility and no BKN or OVC layer, the result is VFR rather than
                // UNKNOWN.
                if (ceiling == -1.0) {
                    category = FlightRule.VFR;
                } else {
                    // The ceiling alone decides here: with thresholds 3000, 1000, 1000 and 500, a
                    // ceiling of 2000 gives MVFR, 700 gives IFR and 400 gives LIFR.
                    if (ceiling > MIN_CEILING_VFR) { category = FlightRule.VFR; }
                    else if (ceiling >= MIN_CEILING_MVFR) { category = FlightRule.MVFR; }
                    // These two checks are not chained with else, so they override a VFR or MVFR
                    // set just above.
                    if (ceiling < MAX_CEILING_IFR) { category = FlightRule.IFR; }
                    if (ceiling < MIN_CEILING_LIFR) { category = FlightRule.LIFR; }
                }
            }  else {
                double ceiling = -1.0;
                // Same ceiling search as above: the lowest OVC or BKN layer wins, and -1.0 means
                // none.
                for (int i = 0; i < mMetar.getClouds().size(); i++) {
                    if (mMetar.getClouds().get(i).getCover() == CloudCover.OVC ||
                            mMetar.getClouds().get(i).getCover() == CloudCover.BKN)
                        ceiling = ceiling < 0 ? mMetar.getClouds().get(i).getHeight()
                                : Math.min(ceiling, mMetar.getClouds().get(i).getHeight());
                }


                // Clouds exist but none is BKN or OVC, so the vertical value stands in for a
                // ceiling when one was reported.
                if (ceiling < 0) {
                    // (VA, vsby)
                    // A negative vertical value means none was reported.
                    boolean hasVertical = visibility.getVerticalValue() >= 0;
                    // VFR here depends on visibility alone, strictly above the VFR minimum; the
                    // vertical value is not checked.
                    if (visibility.getValue() > MIN_VISIBILITY_VFR) {
                        category = FlightRule.VFR;
                    } else {
                        if (visibility.getVerticalValue() >= MIN_CEILING_MVFR || visibility.getValue() >= MIN_VISIBILITY_MVFR)
                        { category = FlightRule.MVFR; }

                        // && binds tighter than ||, so this reads (hasVertical && vertical <
                        // MAX_CEILING_IFR) || visibility < MAX_VISIBILITY_IFR; without a vertical
                        // value only visibility can set IFR, and the LIFR check below works the
                        // same way.
                        if (hasVertical && visibility.getVerticalValue() < MAX_CEILING_IFR || visibility.getValue() < MAX_VISIBILITY_IFR)
                        { category = FlightRule.IFR; }

                        if (hasVertical && visibility.getVerticalValue() < MIN_CEILING_LIFR || visibility.getValue() < MIN_VISIBILITY_LIFR)
                        { category = FlightRule.LIFR; }
                    }
                } else {
                    // (cy, vsbycy)
                    if (ceiling > MIN_CEILING_VFR && visibility.getValue() > MIN_VISIBILITY_VFR) {
                        // Same rule as the cloudless case with a vertical value, but the lowest
                        // BKN or OVC height takes the vertical value's place.
                        category = FlightRule.VFR;
                    } else {
                        if (ceiling >= MIN_CEILING_MVFR || visibility.getValue() >= MIN_VISIBILITY_MVFR)
                        { category = FlightRule.MVFR; }

                        // Either a low ceiling or low visibility suffices: with ceilings
                        // 3000/1000/1000/500 and visibilities 5/3/3/1, ceiling 4000 and visibility
                        // 2 first set MVFR, then IFR because 2 < 3.
                        if (ceiling < MAX_CEILING_IFR || visibility.getValue() < MAX_VISIBILITY_IFR)
                        { category = FlightRule.IFR; }

                        if (ceiling < MIN_CEILING_LIFR || visibility.getValue() < MIN_VISIBILITY_LIFR)
                        { category = FlightRule.LIFR; }

                    }
                }
            }

        }
        // The category is only returned; it is not stored on the Metar.
        return category;
    }

    /**
     * Mirrors processMetar branch for branch on the Forecast, so a change to the rating rules has
     * to be made in both methods.
     */
    public FlightRule processForecast() {
        FlightRule category = FlightRule.UNKNOWN;

        Pair<Double, VisibilityUnit > pair = mUnitsConverter.visibility(
                mForecast.getVisibility().getValue(),
                mForecast.getVisibility().getUnit());
        // Overwrites the Forecast's visibility with the converted value and unit, as processMetar
        // does for the Metar.
        mForecast.getVisibility().setValue(pair.first);
        mForecast.getVisibility().setUnit(pair.second);

        // SPECIAL CASE: CAVOK
        if (mForecast.getClouds().isEmpty()) {
            Visibility visibility = mForecast.getVisibility();

            // Zero visibility with no vertical value and no clouds yields UNKNOWN.
            if (visibility.getVerticalValue() < 0) {
                // (VA, VV)
                if (visibility.getValue() == 0.0) {
                    category = FlightRule.UNKNOWN;
                } else if (visibility.getValue() >= MIN_VISIBILITY_VFR) {
                    category = FlightRule.VFR;
                } else if (visibility.getValue() >= MIN_VISIBILITY_MVFR) {
                    category = FlightRule.MVFR;
                } else if (visibility.getValue() >= MIN_VISIBILITY_IFR) {
                    category = FlightRule.IFR;
                } else {
                    category = FlightRule.LIFR;
                }
            } else {
                // cavok (cy, vs, sky)

                if (visibility.getVerticalValue() > MIN_CEILING_VFR &&
                        visibility.getValue() > MIN_VISIBILITY_VFR) {
                    category = FlightRule.VFR;
                } else {
                    // Later checks overwrite earlier ones, so the worst category met is kept.
                    if (visibility.getVerticalValue() >= MIN_CEILING_MVFR ||
                            visibility.getValue() >= MIN_VISIBILITY_MVFR)
                    { category = FlightRule.MVFR; }

                    if (visibility.getVerticalValue() < MAX_CEILING_IFR ||
                            visibility.getValue() < MAX_VISIBILITY_IFR)
                    { category = FlightRule.IFR; }

                    if (visibility.getVerticalValue() < MIN_CEILING_LIFR ||
                            visibility.getValue() < MIN_VISIBILITY_LIFR)
                    { category = FlightRule.LIFR; }

                }

            }
        }
        else {
            // DEFAULT CASE
            Visibility visibility = mForecast.getVisibility();

            // (Ceiling, Visibility)
            if (visibility.getValue() == 0.0) {
                // (VA, vsbycy)
                double ceiling = -1.0;
                // The lowest OVC or BKN layer becomes the ceiling. A value of -1.0 means none was
                // found.
                for (int i = 0; i < mForecast.getClouds().size(); i++) {
                    if (mForecast.getClouds().get(i).getCover() == CloudCover.OVC ||
                            mForecast.getClouds().get(i).getCover() == CloudCover.BKN)
                        ceiling = ceiling < 0 ? mForecast.getClouds().get(i).getHeight()
                                : Math.min(ceiling, mForecast.getClouds().get(i).getHeight());

                }

                // No BKN or OVC layer with zero visibility rates VFR.
                if (ceiling == -1.0) {
                    category = FlightRule.VFR;
                } else {
                    if (ceiling > MIN_CEILING_VFR) { category = FlightRule.VFR; }
                    else if (ceiling >= MIN_CEILING_MVFR) { category = FlightRule.MVFR; }
                    // Not chained with else, so a low ceiling overrides VFR or MVFR.
                    if (ceiling < MAX_CEILING_IFR) { category = FlightRule.IFR; }
                    if (ceiling < MIN_CEILING_LIFR) { category = FlightRule.LIFR; }
                }
            }  else {
                double ceiling = -1.0;
                for (int i = 0; i < mForecast.getClouds().size(); i++) {
                    if (mForecast.getClouds().get(i).getCover() == CloudCover.OVC ||
                            mForecast.getClouds().get(i).getCover() == CloudCover.BKN)
                        ceiling = ceiling < 0 ? mForecast.getClouds().get(i).getHeight()
                                : Math.min(ceiling, mForecast.getClouds().get(i).getHeight());
                }


                // Clouds without a BKN or OVC layer: visibility leads, and the vertical value is
                // used when reported.
                if (ceiling < 0) {
                    // (VA, vsby)
                    // A negative vertical value means none was reported.
                    boolean hasVertical = visibility.getVerticalValue() >= 0;
                    if (visibility.getValue() > MIN_VISIBILITY_VFR) {
                        category = FlightRule.VFR;
                    } else {
                        if (visibility.getVerticalValue() >= MIN_CEILING_MVFR || visibility.getValue() >= MIN_VISIBILITY_MVFR)
                        { category = FlightRule.MVFR; }

                        // Parsed as (hasVertical && vertical < MAX_CEILING_IFR) || visibility <
                        // MAX_VISIBILITY_IFR, because && binds tighter than ||.
                        if (hasVertical && visibility.getVerticalValue() < MAX_CEILING_IFR || visibility.getValue() < MAX_VISIBILITY_IFR)
                        { category = FlightRule.IFR; }

                        if (hasVertical && visibility.getVerticalValue() < MIN_CEILING_LIFR || visibility.getValue() < MIN_VISIBILITY_LIFR)
                        { category = FlightRule.LIFR; }
                    }
                } else {
                    // (cy, vsbycy)
                    if (ceiling > MIN_CEILING_VFR && visibility.getValue() > MIN_VISIBILITY_VFR) {
                        // Both ceiling and visibility must be strictly above the VFR minima.
                        category = FlightRule.VFR;
                    } else {
                        if (ceiling >= MIN_CEILING_MVFR || visibility.getValue() >= MIN_VISIBILITY_MVFR)
                        { category = FlightRule.MVFR; }

                        if (ceiling < MAX_CEILING_IFR || visibility.getValue() < MAX_VISIBILITY_IFR)
                        { category = FlightRule.IFR; }

                        // Runs last, so LIFR overrides any category set above.
                        if (ceiling < MIN_CEILING_LIFR || visibility.getValue() < MIN_VISIBILITY_LIFR)
                        { category = FlightRule.LIFR; }

                    }
                }
            }

        }
        // Unlike processMetar, the category is written to the model before it is returned.
        mForecast.setFlightRule(category);

        return category;
    }
}
