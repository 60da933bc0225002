/*
 * Pairs each temperature unit with a display symbol and a long name; fromString resolves the long
 * name, ignoring case, and defaults to C.
 */
package valdaria.android.metar.utils.enums.units;

public enum TemperatureUnit {

    C("°C", "Celsius"),
    F("F", "Fahrenheits");

    private String shortValue;
    private String value;

    private TemperatureUnit(String shortValue, String value){
        this.shortValue = shortValue;
        this.value = value;
    }

    public String getShortString(){
        return shortValue;
    }

    public String getString(){
        return value;
    }

    public static TemperatureUnit getDefault(){
        return C;
    }

    /**
     * The symbol is never compared: "celsius" gives C, but "F" matches no long name and also
     * returns the default C.
     */
    public static TemperatureUnit fromString(String text) {
        if (text != null) {
            for (TemperatureUnit unit : TemperatureUnit.values()) {
                if (text.equalsIgnoreCase(unit.value))
                    return unit;
            }
        }
        return TemperatureUnit.getDefault();
    }
}
