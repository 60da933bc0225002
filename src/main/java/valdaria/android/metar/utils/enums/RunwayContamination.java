package valdaria.android.metar.utils.enums;

/**
 * For cases, when there is no information, CONTAMINATION_DEFAULT is used; that means not reported.
 * Each number (except default) tells the portion of the runway that is contaminated.
 */
public enum RunwayContamination {
    /**
     * Only the codes 1, 2, 5 and 9 are defined. Any other digit, for example "3", is treated as
     * not reported.
     */
    CONTAMINATION_1("1", "10% or less"),
    CONTAMINATION_2("2", "11% to 25%"),
    CONTAMINATION_5("5", "26% to 50%"),
    CONTAMINATION_9("9", "51% to 100%"),
    CONTAMINATION_DEFAULT("/", "not reported");

    private String number;
    private String value;

    RunwayContamination(String number, String value) {
        this.number = number;
        this.value = value;
    }

    public String getString() {
        return this.value;
    }

    /**
     * The match is on the single-character code. Null or an unlisted code returns
     * CONTAMINATION_DEFAULT, "not reported".
     */
    public static RunwayContamination fromString(String number) {
        if (number != null) {
            for (RunwayContamination contamination : RunwayContamination.values()) {
                if (number.equalsIgnoreCase(contamination.number)) {
                    return contamination;
                }
            }
        }

        return RunwayContamination.CONTAMINATION_DEFAULT;
    }
}
