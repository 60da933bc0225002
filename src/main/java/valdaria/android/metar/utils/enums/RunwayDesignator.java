package valdaria.android.metar.utils.enums;

/**
 * Runway designator
 * Normal values 01 to 36
 * Full list of values:
 * 88 all runways
 * 99 repetition of the last message as no new information received
 * <p>
 * For different actual directions (left, center, right), single "letter" is added at the end of designator
 */
public enum RunwayDesignator {
    DESIGNATOR_88("88", "all runways"),
    DESIGNATOR_99("99", "repetition of the last message as no new information received"),
    DESIGNATOR_GENERIC("", "--");

    private String number;
    private String value;

    RunwayDesignator(String number, String value) {
        this.number = number;
        this.value = value;
    }

    public String getString() {
        return this.value;
    }

    /**
     * A three-character input is split into a two-digit code and a side letter. For example, "27L"
     * becomes "27" plus " left".
     */
    public static RunwayDesignator fromString(String number) {
        if (number != null) {
            String sideString = "";
            if (number.length() == 3) {
                sideString = getSide(number.substring(2));
                number = number.substring(0, 2);
            }

            // Fixed codes are checked after the side letter is removed, so "88L" still gives
            // DESIGNATOR_88. The generic entry keeps the last number read and is not a fixed code.
            for (RunwayDesignator designator : RunwayDesignator.values()) {
                if (designator != DESIGNATOR_GENERIC && number.equalsIgnoreCase(designator.number)) {
                    return designator;
                }
            }

            // A non-numeric two-character code makes Integer.valueOf throw NumberFormatException.
            int designatorCode = Integer.valueOf(number);

            // codes above 50 denote the right runway of designator code - 50
            String runwayName;
            // Any side letter is ignored here. For example, "76" gives 76 % 50 = 26, so the result
            // is "runway 26 right".
            if (designatorCode > 50) {
                runwayName = (designatorCode % 50) + " right";
            } else {
                runwayName = number + sideString;
            }

            DESIGNATOR_GENERIC.number = number;
            DESIGNATOR_GENERIC.value = "runway " + runwayName;

            return DESIGNATOR_GENERIC;
        }

        return DESIGNATOR_GENERIC;
    }

    /**
     * Case-insensitive. Any letter other than L, R or C adds no side text.
     */
    private static String getSide(String letter) {
        if (letter.equalsIgnoreCase("L")) {
            return " left";
        } else if (letter.equalsIgnoreCase("R")) {
            return " right";
        } else if (letter.equalsIgnoreCase("C")) {
            return " center";
        } else {
            return "";
        }
    }
}
