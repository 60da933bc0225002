/*
 * Holds a pressure reading as a value and a sea-level value sharing one unit; the no-arg
 * constructor starts both at 0 with the default unit.
 */
package valdaria.android.metar.model.metar;

import valdaria.android.metar.utils.enums.units.PressureUnit;

public class Pressure {
    private PressureUnit mUnit;
    private double mValue;
    /**
     * Pressure at sea level
     */
    private double mSeaLevelValue;

    public Pressure() {
        setValue(0d);
        setSeaLevelValue(0d);
        setUnit(PressureUnit.getDefault());
    }

    /**
     * The sea-level value is not set here and stays at Java's default 0.0.
     */
    public Pressure(double value, PressureUnit unit) {
        setValue(value);
        setUnit(unit);
    }

    public double getValue() {
        return mValue;
    }

    public void setValue(double value) {
        mValue = value;
    }

    public double getSeaLevelValue() {
        return mSeaLevelValue;
    }

    public void setSeaLevelValue(double seaLevelValue) {
        mSeaLevelValue = seaLevelValue;
    }

    public PressureUnit getUnit() {
        return mUnit;
    }

    public void setUnit(PressureUnit unit) {
        mUnit = unit;
    }


}
