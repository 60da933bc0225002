package valdaria.android.metar.utils.enums;

/**
 * For cases, when there is no information, DEPOSIT_DEFAULT is used; that means not reported.
 * Each number (except default) tells the type of deposit on the runway.
 */
public enum RunwayDeposit {
    /**
     * One code per deposit type, 0 through 9, plus "/" for not reported.
     */
    DEPOSIT_0("0", "clear and dry"),
    DEPOSIT_1("1", "damp"),
    DEPOSIT_2("2", "wet or water patches"),
    DEPOSIT_3("3", "rime or frost covered"),
    DEPOSIT_4("4", "dry snow"),
    DEPOSIT_5("5", "wet snow"),
    DEPOSIT_6("6", "slush"),
    DEPOSIT_7("7", "ice"),
    DEPOSIT_8("8", "compacted or rolled snow"),
    DEPOSIT_9("9", "frozen ruts or ridges"),
    DEPOSIT_DEFAULT("/", "not reported");

    private String number;
    private String value;

    RunwayDeposit(String number, String value) {
        this.number = number;
        this.value = value;
    }

    public String getString() {
        return this.value;
    }

    /**
     * The match is on the single-character code. Null or any other input returns DEPOSIT_DEFAULT,
     * so missing data is never shown as "clear and dry".
     */
    public static RunwayDeposit fromString(String number) {
        if (number != null) {
            for (RunwayDeposit deposit : RunwayDeposit.values()) {
                if (number.equalsIgnoreCase(deposit.number)) {
                    return deposit;
                }
            }
        }

        return RunwayDeposit.DEPOSIT_DEFAULT;
    }
}
