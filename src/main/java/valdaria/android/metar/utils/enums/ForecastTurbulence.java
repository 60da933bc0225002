package valdaria.android.metar.utils.enums;

/**
 * Types of forecast turbulence found in forecast weather conditions.
 * Turbulence is encoded as a single character: a value ranging from 0-9,
 * where 0 indicates none, or X for extreme turbulence.
 *
 * @see ForecastIcing
 */
public enum ForecastTurbulence {
    TUR0("0", "None"),
    TUR1("1", "Light turbulence"),
    TUR2("2", "Occasional moderate turbulence in clear air"),
    TUR3("3", "Frequent moderate turbulence in clear air"),
    TUR4("4", "Occasional moderate turbulence in cloud"),
    TUR5("5", "Frequent moderate turbulence in cloud"),
    TUR6("6", "Occasional severe turbulence in clear air"),
    TUR7("7", "Frequent severe turbulence in clear air"),
    TUR8("8", "Occasional severe turbulence in cloud"),
    TUR9("9", "Frequent severe turbulence in cloud"),
    TURX("X", "Extreme turbulence");

    private String shortValue;
    private String value;

    ForecastTurbulence(String shortValue, String value) {
        this.shortValue = shortValue;
        this.value = value;
    }

    public String getString() {
        return this.value;
    }

    /**
     * Because the match ignores case, "x" as well as "X" gives TURX. Null or any code outside 0-9
     * and X returns TUR0, "None", so missing data looks like no turbulence.
     */
    public static ForecastTurbulence fromString(String text) {
        if (text != null) {
            for (ForecastTurbulence turbulence : ForecastTurbulence.values()) {
                if (text.equalsIgnoreCase(turbulence.shortValue)) {
                    return turbulence;
                }
            }
        }
        return TUR0;
    }
}
