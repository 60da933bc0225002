/*
 * Maps a cloud type code such as TCU or CB to readable text, with NONE as the fallback for other
 * input.
 */
package valdaria.android.metar.utils.enums;

/**
 * Types of cloud stated in cloud weather conditions.
 */
public enum CloudType {
    TCU("towering cumulus "),
    CB("cumulonimbus"),
    NONE("");

    private String value;

    CloudType(String stringValue) {
        this.value = stringValue;
    }

    public String getString() {
        return this.value;
    }

    /**
     * Matches constant names ignoring case, so "cb" gives CB; null or unmatched text returns NONE,
     * whose text is empty.
     */
    public static CloudType fromString(String text) {
        if (text != null) {
            for (CloudType type : CloudType.values()) {
                if (text.equalsIgnoreCase(type.name())) {
                    return type;
                }
            }
        }
        return CloudType.NONE;
    }
}
