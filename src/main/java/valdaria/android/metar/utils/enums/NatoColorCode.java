package valdaria.android.metar.utils.enums;

/**
 * The NATO colour-coded system is a system for identifying weather conditions
 * by a colour code from BLACK, indicating that the airfield is not useable,
 * through RED, AMBER, GREEN, YELLOW, WHITE and up to BLUE, which indicates the best
 * ceiling and visibility.
 */
public enum NatoColorCode {
    /**
     * Order runs from best to worst conditions. Each band needs both the ceiling and the
     * visibility at or above its limits.
     */
    BLU("BLU: Ceiling at/above 2500 feet, visibility at/above 8000 meters"),
    WHT("WHT: Ceiling at/above 1500 feet, visibility at/above 5000 meters"),
    GRN("GRN: Ceiling at/above 700 feet, visibility at/above 3700 meters"),
    YLO("YLO: Ceiling at/above 300 feet, visibility at/above 1600 meters"),
    AMB("AMB: Ceiling at/above 200 feet, visibility at/above 800 meters"),
    RED("RED: Ceiling at less than 200 feet, visibility less than 800 meters"),
    BLACK("BLACK: Airfield not useable for reasons other than ceiling or visibility");

    private String value;

    NatoColorCode(String stringValue) {
        this.value = stringValue;
    }

    public String getString() {
        return this.value;
    }

    /**
     * Matches the constant name in any case, for example "blu" or "BLACK". Unlike most lookups in
     * this package, an unmatched code or null returns null, so callers must check for it.
     */
    public static NatoColorCode fromString(String text) {
        if (text != null) {
            for (NatoColorCode code : NatoColorCode.values()) {
                if (text.equalsIgnoreCase(code.name())) {
                    return code;
                }
            }
        }
        return null;
    }
}
