package valdaria.android.metar.utils.enums;

/**
 * For cases, when there is no information, DEPTH_DEFAULT is used;
 * that means not significant or measurable.
 * Each number (except default) tells deposit depth case.
 */
public enum RunwayDepositDepth {
    DEPTH_00("00", "less than 1mm"),
    DEPTH_91("91", "---"),
    DEPTH_92("92", "10cm"),
    DEPTH_93("93", "15cm"),
    DEPTH_94("94", "20cm"),
    DEPTH_95("95", "25cm"),
    DEPTH_96("96", "30cm"),
    DEPTH_97("97", "35cm"),
    DEPTH_98("98", "40cm or more"),
    DEPTH_99("99", "non operational due to snow or clearance"),
    DEPTH_DEFAULT("//", "not significant or measurable"),

    // 01-90 depth measurements not real enum, depth value will be read and converted to String
    DEPTH_GENERIC("", "");

    private String number;
    private String value;

    RunwayDepositDepth(String number, String value) {
        this.number = number;
        this.value = value;
    }

    public String getString() {
        return this.value;
    }

    /**
     * Fixed codes ("00", "91" to "99" and "//") are checked first, so they keep their own meaning
     * and "//" never reaches Integer.valueOf.
     */
    public static RunwayDepositDepth fromString(String number) {
        if (number != null) {
            for (RunwayDepositDepth depth : RunwayDepositDepth.values()) {
                if (number.equalsIgnoreCase(depth.number)) {
                    return depth;
                }
            }

            // Any other two-digit code is a depth in millimetres: "05" becomes "05mm", with the
            // leading zero kept. Null returns DEPTH_DEFAULT.
            int depth = Integer.valueOf(number);
            if (depth > 1 || depth < 91) {
                DEPTH_GENERIC.number = number;
                DEPTH_GENERIC.value = number + "mm";

                return DEPTH_GENERIC;
            }
        }
        return RunwayDepositDepth.DEPTH_DEFAULT;
    }
}
