/*
 * Lists speed units, each with a short symbol and a long name; fromString looks up the long name
 * case-insensitively and defaults to M_S.
 */
package valdaria.android.metar.utils.enums.units;

public enum SpeedUnit {

    KM_H("km/h", "km/h"),
    MPH("mph", "mph"),
    M_S("m/s", "m/s"),
    KT ("kt", "knots");

    private String shortValue;
    private String value;

    private SpeedUnit(String shortValue, String value){
        this.shortValue = shortValue;
        this.value = value;
    }

    public String getShortString(){
        return shortValue;
    }

    public String getString(){
        return value;
    }

    public static SpeedUnit getDefault(){
        return M_S;
    }

    /**
     * Only the long name is compared, so "kt" falls back to M_S while "knots" gives KT; the other
     * three match either way because both strings are equal.
     */
    public static SpeedUnit fromString(String text) {
        if (text != null) {
            for (SpeedUnit unit : SpeedUnit.values()) {
                if (text.equalsIgnoreCase(unit.value))
                    return unit;
            }
        }
        return SpeedUnit.getDefault();
    }
}
