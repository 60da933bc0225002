/*
 * Lists the two pressure units with their labels; fromString turns a label back into a constant,
 * ignoring case, and defaults to HPA.
 */
package valdaria.android.metar.utils.enums.units;

public enum PressureUnit {

    HPA("hPa"),
    INHG ("inHg");

    private String value;

    private PressureUnit(String value){
        this.value = value;
    }

    public String getString(){
        return value;
    }

    public static PressureUnit getDefault(){
        return HPA;
    }

    /**
     * Null input skips the loop, so "inhg" gives INHG but null or "mb" gives HPA.
     */
    public static PressureUnit fromString(String text) {
        if (text != null) {
            for (PressureUnit unit : PressureUnit.values()) {
                if (text.equalsIgnoreCase(unit.value))
                    return unit;
            }
        }
        return PressureUnit.getDefault();
    }
}
