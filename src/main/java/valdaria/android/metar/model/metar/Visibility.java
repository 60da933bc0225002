/*
 * Holds the visibility group: a horizontal range with its unit, flags for unknown and CAVOK, and a
 * vertical visibility that uses -1 for none.
 */
package valdaria.android.metar.model.metar;

import valdaria.android.metar.utils.enums.units.VisibilityUnit;

public class Visibility {
    /**
     * Visibility range
     */
    private double mValue;
    private VisibilityUnit mUnit;
    private boolean isUnknown;
    private boolean isCavok;
    /**
     * Vertical visibility, -1 if none
     */
    private double mVerticalValue;

    /**
     * A fresh object counts as unknown, not CAVOK, with range 0 and no vertical value.
     */
    public Visibility() {
        setValue(0d);
        setUnit(VisibilityUnit.getDefault());
        setUnknown(true);
        setCavok(false);
        setVerticalValue(-1d);
    }

    /**
     * Because this() runs first, a value set here still leaves isUnknown true and the vertical
     * value at -1 until their own setters are called.
     */
    public Visibility(double value, VisibilityUnit unit) {
        this();
        setValue(value);
        setUnit(unit);
    }

    public double getValue() {
        return mValue;
    }

    public void setValue(double value) {
        mValue = value;
    }

    public VisibilityUnit getUnit() {
        return mUnit;
    }

    public void setUnit(VisibilityUnit unit) {
        this.mUnit = unit;
    }

    public boolean isUnknown() {
        return isUnknown;
    }

    public void setUnknown(boolean unknown) {
        isUnknown = unknown;
    }

    public boolean isCavok() {
        return isCavok;
    }

    public void setCavok(boolean cavok) {
        isCavok = cavok;
    }

    public double getVerticalValue() {
        return mVerticalValue;
    }

    public void setVerticalValue(double verticalValue) {
        mVerticalValue = verticalValue;
    }

}
