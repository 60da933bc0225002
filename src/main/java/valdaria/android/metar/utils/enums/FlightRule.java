/*
 * Pairs each flight rule with a readable name and a color for display; there is no lookup from
 * text, so callers pick constants directly.
 */
package valdaria.android.metar.utils.enums;

import valdaria.android.metar.R;

/**
 * Flight rules, each with a readable name and a display color.
 */
public enum FlightRule {
    VFR("Visual Flight Rules", R.color.vfr),
    MVFR("Marginal Visual Flight Rules", R.color.mvfr),
    IFR("Instrument Flight Rules", R.color.ifr),
    LIFR("Low Intrument Flight Rules", R.color.lifr),
    UNKNOWN("Unknown", R.color.unknown);

    private String value;
    /**
     * Holds an Android R.color resource id, not an ARGB value, so it must be resolved before
     * drawing.
     */
    private int color;

    FlightRule(String stringValue, int color) {
        this.color = color;
        this.value = stringValue;
    }

    public String getString() {
        return this.value;
    }

    public int getColor() {
        return this.color;
    }
}
