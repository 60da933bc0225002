/*
 * Enumerates 12- and 24-hour clock formats, each tied to a label; fromString maps a label back to
 * its constant, ignoring case, and falls back to C24H.
 */
package valdaria.android.metar.utils.enums.units;

public enum ClockUnit {

    C12H ("12h"),
    C24H("24h");

    private String value;

    private ClockUnit(String value){
        this.value = value;
    }

    public String getString(){
        return value;
    }

    public static ClockUnit getDefault(){
        return C24H;
    }

    /**
     * Null or unmatched text, such as "13h", yields C24H rather than null.
     */
    public static ClockUnit fromString(String text) {
        if (text != null) {
            for (ClockUnit unit : ClockUnit.values()) {
                if (text.equalsIgnoreCase(unit.value))
                    return unit;
            }
        }
        return ClockUnit.getDefault();
    }
}
