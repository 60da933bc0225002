package valdaria.android.metar.utils.enums;

/**
 * Types of cloud cover stated in cloud weather conditions in reports.
 * It's presented in the report either as its name or as shortValue.
 */
public enum CloudCover {
    /**
     * CLR and SKC both read as "sky clear". Only NONE carries a short code; every other shortValue
     * is "".
     */
    CLR("sky clear"),
    SKC("sky clear"),
    NSC("no significant"),
    OVC("overcast"),
    BKN("broken"),
    FEW("few"),
    SCT("scattered"),
    NONE("///", "state of sky obscured");

    private String shortValue = "";
    private String value;

    CloudCover(String stringValue) {
        this.value = stringValue;
    }

    CloudCover(String shortValue, String value) {
        this.shortValue = shortValue;
        this.value = value;
    }

    public String getString() {
        return this.value;
    }

    /**
     * Names match in any case and the short code matches exactly. Because the other shortValues
     * are "", an empty string returns CLR. Null or unknown text falls back to NONE.
     */
    public static CloudCover fromString(String text) {
        if (text != null) {
            for (CloudCover cover : CloudCover.values()) {
                if (text.equalsIgnoreCase(cover.name()) || text.equals(cover.shortValue)) {
                    return cover;
                }
            }
        }
        return CloudCover.NONE;
    }
}
