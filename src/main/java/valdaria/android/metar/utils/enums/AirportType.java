package valdaria.android.metar.utils.enums;

/**
 * Airport types.
 */
public enum AirportType {
    /**
     * Constants are listed from busiest to closed; fromString matches the readable text below
     * exactly, not the constant name.
     */
    MAJOR("major airport"),
    MAJOR_FREQUENT("major airport (frequent airline service)"),
    REGIONAL("regional airport"),
    LOCAL("local airport"),
    LOCAL_LIGHT("local airport(light traffic)"),
    HELIPORT("heliport/helipad"),
    SEAPLANE("seaplane base or dock"),
    CLOSED("closed airport"),
    UNKNOWN("N/A");

    private String value;

    AirportType(String stringValue) {
        this.value = stringValue;
    }

    public String getString() {
        return this.value;
    }

    /**
     * Initializes an AirportType by given string.
     *
     * @param text Readable value of the type, matched after trimming.
     * @return If matcher fails, then method returns UNKNOWN.
     */
    public static AirportType fromString(String text) {
        if (text != null) {
            for (AirportType type : AirportType.values()) {
                if (text.trim().equals(type.value)) {
                    return type;
                }
            }
        }
        return AirportType.UNKNOWN;
    }
}
