package valdaria.android.metar.utils.enums;

/**
 * Proximity of weather phenomenon, present in the full weather report,
 * in relation to the airport.
 */
public enum PhenomenonProximity {
    /**
     * NONE has empty text, so appending getString() for a phenomenon with no proximity adds
     * nothing.
     */
    NONE(""),
    VC("in vicinity"),
    DSNT("in distant");

    private String value;

    PhenomenonProximity(String stringValue) {
        this.value = stringValue;
    }

    public String getString() {
        return this.value;
    }
}
