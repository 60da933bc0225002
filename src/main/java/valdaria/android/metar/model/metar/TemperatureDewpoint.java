/*
 * Holds a dewpoint as a value plus its unit; the no-arg constructor starts it at 0 in
 * TemperatureUnit's default unit.
 */
package valdaria.android.metar.model.metar;

import valdaria.android.metar.utils.enums.units.TemperatureUnit;

public class TemperatureDewpoint {
    private double mValue;
    private TemperatureUnit mUnit;

    /**
     * Value and unit are stored as passed, with no conversion or range check.
     */
    public TemperatureDewpoint(double value, TemperatureUnit unit) {
        setValue(value);
        setUnit(unit);
    }

    public TemperatureDewpoint() {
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
        this.mUnit = unit;
    }
}
