package valdaria.android.metar.utils.enums;

/**
 * Types of forecast Icing found in forecast weather conditions.
 * Similar to turbulence you get values ranging from 0-9. Values start off at 0,
 * which means no icing and go all the way to 9, which indicate severe icing.
 *
 * @see ForecastTurbulence
 */
public enum ForecastIcing {
    ICE0("0", "Trace Icing or None"),
    ICE1("1", "Light Mixed Icing"),
    ICE2("2", "Light Rime Icing In Cloud"),
    ICE3("3", "Light Clear Icing In Precipitation"),
    ICE4("4", "Moderate Mixed Icing"),
    ICE5("5", "Moderate Rime Icing In Cloud"),
    ICE6("6", "Moderate Clear Icing In Precipitation"),
    ICE7("7", "Severe Mixed Icing"),
    ICE8("8", "Severe Rime Icing In Cloud"),
    ICE9("9", "Severe Clear Icing In Precipitation");

    private String shortValue;
    private String value;

    ForecastIcing(String shortValue, String value) {
        this.shortValue = shortValue;
        this.value = value;
    }

    public String getString() {
        return this.value;
    }

    /**
     * The match is on the digit code. Null or an unlisted code returns ICE0, so a missing value
     * reads as "Trace Icing or None", the same as an explicit "0".
     */
    public static ForecastIcing fromString(String text) {
        if (text != null) {
            for (ForecastIcing icing : ForecastIcing.values()) {
                if (text.equalsIgnoreCase(icing.shortValue)) {
                    return icing;
                }
            }
        }
        return ICE0;
    }
}
