package valdaria.android.metar.utils.enums;

/**
 * Intensities of weather phenomenon, present in the full weather report.
 */
public enum PhenomenonIntensity {
    /**
     * There is no parser here; the caller maps the report's intensity prefix to a constant.
     */
    LIGHT("light"),
    MODERATE("moderate"),
    HEAVY("heavy");

    private String value;

    PhenomenonIntensity(String stringValue) {
        this.value = stringValue;
    }

    public String getString() {
        return this.value;
    }
}
