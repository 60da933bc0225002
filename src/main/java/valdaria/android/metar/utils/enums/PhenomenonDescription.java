package valdaria.android.metar.utils.enums;

/**
 * Descriptors of weather phenomenon, present in the full weather report
 * as a two letter code, each with a readable form.
 */
public enum PhenomenonDescription {
    BC("patches"),
    BL("blowing"),
    DR("low drifting"),
    FZ("freezing"),
    MI("shallow"),
    PR("partial"),
    SH("shower"),
    TS("thunderstorms"),
    NONE("");

    private String value;

    PhenomenonDescription(String stringValue) {
        this.value = stringValue;
    }

    public String getString() {
        return this.value;
    }

    /**
     * Only the two-letter codes, plus the word "none", are recognised, in any case. Null or an
     * unknown code returns null, not NONE.
     */
    public static PhenomenonDescription fromString(String text) {
        if (text != null) {
            for (PhenomenonDescription description : PhenomenonDescription.values()) {
                if (text.equalsIgnoreCase(description.name())) {
                    return description;
                }
            }
        }

        return null;
    }
}
