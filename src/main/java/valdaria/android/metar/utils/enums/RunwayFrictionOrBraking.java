package valdaria.android.metar.utils.enums;

/**
 * Friction coefficient or braking action of the runway.
 * Codes not listed here are read as a friction coefficient of 0.xx.
 * For cases, when there is no information, FOB_DEFAULT is used; that means not reported.
 */
public enum RunwayFrictionOrBraking {
    /**
     * The listed codes 91 to 99 and "//" are braking actions or markers. Any other two digits are
     * a friction coefficient.
     */
    FRICTION_GENERIC("", ""),
    BRAKING_91("91", "poor"),
    BRAKING_92("92", "medium or poor"),
    BRAKING_93("93", "medium or good"),
    BRAKING_95("95", "good"),
    BRAKING_99("99", "figures unreliable"),
    FOB_DEFAULT("//", "not reported");

    private String number;
    private String value;

    RunwayFrictionOrBraking(String number, String value) {
        this.number = number;
        this.value = value;
    }

    public String getString() {
        return this.value;
    }

    /**
     * Fixed codes are matched first. Any other non-null code becomes a coefficient, for example
     * "45" gives "0.45". Null returns FOB_DEFAULT.
     */
    public static RunwayFrictionOrBraking fromString(String number) {
        if (number != null) {
            for (RunwayFrictionOrBraking braking : RunwayFrictionOrBraking.values()) {
                if (number.equalsIgnoreCase(braking.number)) {
                    return braking;
                }
            }

            FRICTION_GENERIC.number = number;
            FRICTION_GENERIC.value = "0." + number;

            return FRICTION_GENERIC;
        }

        return RunwayFrictionOrBraking.FOB_DEFAULT;
    }
}
