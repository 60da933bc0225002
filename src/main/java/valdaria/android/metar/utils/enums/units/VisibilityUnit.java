/*
 * Lists visibility units with a short symbol and a long name; fromString maps the long name back,
 * ignoring case, and returns M for null or unknown text.
 */
package valdaria.android.metar.utils.enums.units;

public enum VisibilityUnit {

    M("m", "meters"),
    FT("ft", "feet"),
    KM("km", "km"),
    MIL("mil", "mil");

    private String shortValue;
    private String value;

    private VisibilityUnit(String shortValue, String value){
        this.shortValue = shortValue;
        this.value = value;
    }

    public String getShortString(){
        return shortValue;
    }

    public String getString(){
        return value;
    }

    public static VisibilityUnit getDefault(){
        return M;
    }

    /**
     * Because only the long name is checked, "ft" returns M while "feet" returns FT; for KM and
     * MIL both strings are the same.
     */
    public static VisibilityUnit fromString(String text) {
        if (text != null) {
            for (VisibilityUnit unit : VisibilityUnit.values()) {
                if (text.equalsIgnoreCase(unit.value))
                    return unit;
            }
        }
        return VisibilityUnit.getDefault();
    }
}
