/*
 * Pairs each height unit with a short symbol and a long name; fromString resolves only the long
 * name, ignoring case, and returns M for null or unknown text.
 */
package valdaria.android.metar.utils.enums.units;

public enum HeightUnit {

    M("m", "meters"),
    FT("ft", "feet");

    private String shortValue;
    private String value;

    private HeightUnit(String shortValue, String value){
        this.shortValue = shortValue;
        this.value = value;
    }

    public String getShortString(){
        return shortValue;
    }
    public String getString(){
        return value;
    }

    public static HeightUnit getDefault(){
        return M;
    }

    /**
     * Symbols are not compared, so "ft" falls through to the default M while "FEET" gives FT.
     */
    public static HeightUnit fromString(String text) {
        if (text != null) {
            for (HeightUnit unit : HeightUnit.values()) {
                if (text.equalsIgnoreCase(unit.value))
                    return unit;
            }
        }
        return HeightUnit.getDefault();
    }
}
