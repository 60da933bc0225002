/*
 * Holds an air temperature as a value plus its unit, defaulting to 0 in TemperatureUnit's default
 * unit.
 */
package valdaria.android.metar.model.metar;

import valdaria.android.metar.utils.enums.units.TemperatureUnit;

public class TemperatureAir {
    private double mValue;
    private TemperatureUnit mUnit;

    /**
     * The value is stored as given; nothing here converts it to the unit.
     */
    public TemperatureAir(double value, TemperatureUnit unit) {
        setValue(value);
        setUnit(unit);
    }

    public TemperatureAir() {
        setValue(0d);
        setUnit(TemperatureUnit.getDefault());
    }

    public double getValue() {
        return mValue;
    }

    public void setValue(double value) {
        mValue = value;
    }

    public TemperatureUnit getUnit() {
        return mUnit;
    }

    public void setUnit(TemperatureUnit unit) {
        mUnit = unit;
    }
}
