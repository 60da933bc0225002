/*
 * Decodes one weather group into a phenomenon type, intensity, descriptor and proximity. The
 * string constructor copies the text into a builder, and interprete() strips a leading sign and
 * then feeds two-character pairs to decode() until one sets a type or the text runs out. decode()
 * tries the precipitation, obscuration and other patterns in that order and falls back to the
 * descriptor pattern. It carries a DS pair over to the next call through isDsOccured. The no-arg
 * constructor decodes nothing, so type stays null.
 */
package valdaria.android.metar.model.metar;

import valdaria.android.metar.utils.Patterns;
import valdaria.android.metar.utils.enums.PhenomenonDescription;
import valdaria.android.metar.utils.enums.PhenomenonIntensity;
import valdaria.android.metar.utils.enums.PhenomenonProximity;
import valdaria.android.metar.utils.enums.PhenomenonType;
import valdaria.android.metar.utils.interpretes.WeatherInterpreter;

import java.util.regex.Matcher;

public class WeatherType {
    private PhenomenonType mType = null;
    private PhenomenonIntensity mIntensity = PhenomenonIntensity.MODERATE;
    private PhenomenonDescription mDescription = PhenomenonDescription.NONE;
    private PhenomenonProximity mProximity = PhenomenonProximity.NONE;
    /**
     * Set when the previous pair was DS, so the next pair decides between a DSNT proximity and a
     * DS type.
     */
    private boolean isDsOccured = false;
    private StringBuilder mWeatherBuilder;

    public WeatherType() {
        mWeatherBuilder = new StringBuilder();
    }

    public WeatherType(String weather) {
        mWeatherBuilder = new StringBuilder(weather);
        interprete();
    }

    private void interprete() {
        // Only the first character is removed, so the sign is expected at the front; with neither
        // sign, intensity keeps MODERATE.
        if (mWeatherBuilder.toString().contains("-")) {
            setIntensity(PhenomenonIntensity.LIGHT);
            mWeatherBuilder.deleteCharAt(0);
        } else if (mWeatherBuilder.toString().contains("+")) {
            setIntensity(PhenomenonIntensity.HEAVY);
            mWeatherBuilder.deleteCharAt(0);
        }

        // Consume two-letter codes until a phenomenon type is found
        while (mWeatherBuilder.length() != 0 && mType == null) {
            // Each pass reads and drops two characters; a pair that decode() pushes back is
            // removed again by this delete.
            decode(mWeatherBuilder.toString().substring(0, 2));
            mWeatherBuilder.delete(0, 2);
            // Covers a group ending right after a DS that matched no type pattern, e.g. "DS"
            // alone: no pair follows to settle the flag, so DS becomes the type.
            if (mWeatherBuilder.length() == 0 && isDsOccured && mType == null) {
                mType = PhenomenonType.DS;
                isDsOccured = false;
            }
        }
    }

    private void decode(String string) {
        if (WeatherInterpreter.isMatch(string, Patterns.precipitationPattern)) {
            Matcher matcher = Patterns.precipitationPattern.matcher(string);
            if (matcher.matches()) {
                mType = PhenomenonType.fromString(matcher.group(0));
            }
        } else if (WeatherInterpreter.isMatch(string, Patterns.obscurationPattern)) {
            Matcher matcher = Patterns.obscurationPattern.matcher(string);
            if (matcher.matches()) {
                mType = PhenomenonType.fromString(matcher.group(0));
            }
        } else if (WeatherInterpreter.isMatch(string, Patterns.otherPattern)) {
            Matcher matcher = Patterns.otherPattern.matcher(string);
            if (matcher.matches()) {
                mType = PhenomenonType.fromString(matcher.group(0));
            }
        } else {
            // A pair matching no type pattern clears the type, and if it is not a descriptor
            // either it resets the descriptor to NONE, erasing an earlier one.
            mType = null;
            Matcher matcher = Patterns.descriptionPattern.matcher(string);
            if (matcher.matches()) {
                mDescription = PhenomenonDescription.fromString(matcher.group(1));
            } else {
                mDescription = PhenomenonDescription.NONE;
            }
        }

        if (isDsOccured) {
            if (string.equals("NT")) {
                isDsOccured = false;
                mProximity = PhenomenonProximity.DSNT;
            } else {
                mType = PhenomenonType.DS;
                // Trace for "DSXX" with XX not NT: the second pass sets type DS and reinserts XX,
                // and interprete's delete then removes it, ending the loop with "XX" left in the
                // builder.
                mWeatherBuilder.insert(0, string);
            }
        } else if (string.equals("DS")) {
            isDsOccured = true;
        } else if (string.equals("VC")) {
            mProximity = PhenomenonProximity.VC;
        }
    }

    public PhenomenonType getType() {
        return mType;
    }

    public void setType(PhenomenonType type) {
        mType = type;
    }

    public PhenomenonIntensity getIntensity() {
        return mIntensity;
    }

    public void setIntensity(PhenomenonIntensity intensity) {
        mIntensity = intensity;
    }

    public PhenomenonDescription getDescription() {
        return mDescription;
    }

    public void setDescription(PhenomenonDescription description) {
        mDescription = description;
    }

    public PhenomenonProximity getProximity() {
        return mProximity;
    }

    public void setProximity(PhenomenonProximity proximity) {
        this.mProximity = proximity;
    }
}
