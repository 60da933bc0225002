/*
 * Maps two-letter weather phenomenon codes from a report, such as RA or FG, to readable text.
 */
package valdaria.android.metar.utils.enums;

/**
 * Short descriptions of weather phenomenon type, present in the full weather report.
 */
public enum PhenomenonType {
    DZ("drizzle"),
    GR("hail"),
    GS("snow pellets"),
    IC("ice crystal"),
    PL("ice pellets"),
    RA("rain"),
    SG("snow grains"),
    SN("snow"),
    UP("unknown precipitation"),
    BR("mist"),
    DU("widespread dust"),
    FG("fog"),
    FU("smoke"),
    HZ("haze"),
    PY("spray"),
    SA("sand"),
    VA("volcanic ash"),
    DS("duststorm"),
    FC("funnel cloud"),
    PO("dust whirls"),
    SQ("squalls"),
    SS("sandstorm");

    private String value;

    PhenomenonType(String stringValue) {
        this.value = stringValue;
    }

    public String getString() {
        return this.value;
    }

    /**
     * Compares against constant names ignoring case, so "ra" gives RA; there is no fallback
     * constant, so null or an unknown code such as "XX" returns null and callers must check for
     * it.
     */
    public static PhenomenonType fromString(String text) {
        if (text != null) {
            for (PhenomenonType type : PhenomenonType.values()) {
                if (text.equalsIgnoreCase(type.name())) {
                    return type;
                }
            }
        }

        return null;
    }
}
