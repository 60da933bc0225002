package valdaria.android.metar.utils.enums;

/**
 * Types of TAF forecast conditions.
 * By comparing this type you are able to classify the type of forecast provided by the report.
 */
public enum ForecastType {
    /**
     * There is no parser here, so callers pick the constant themselves when they classify a
     * forecast group.
     */
    STANDARD("Standard"),
    BECOMING("Becoming"),
    TEMPORARY("Temporary"),
    FROM("From"),
    PROBABLE("Probable");

    private String value;

    ForecastType(String stringValue) {
        this.value = stringValue;
    }

    public String getString() {
        return this.value;
    }
}
