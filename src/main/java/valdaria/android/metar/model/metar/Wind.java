/*
 * Holds the wind group of a report: direction, speed with its unit, an optional gust, and the
 * bounds of a varying direction range. The constructors chain from fewest to most arguments, and
 * each later one overwrites what the earlier one set. The speed field is read and written through
 * getValue and setValue.
 */
package valdaria.android.metar.model.metar;

import valdaria.android.metar.utils.enums.units.SpeedUnit;

public class Wind {
    private int mDirection;
    private double mSpeed;
    private SpeedUnit mUnit;
    private boolean isNoGusts;
    private Gust mGust;
    private int mVaryingBottom;
    private int mVaryingTop;
    private boolean isVariable;

    /**
     * Unlike the three-argument constructor, this one gives an empty Gust object rather than null,
     * with isNoGusts true and all numbers 0.
     */
    public Wind() {
        setDirection(0);
        setValue(0d);
        setUnit(SpeedUnit.getDefault());
        setNoGusts(true);
        setGust(new Gust());
        setVaryingBottom(0);
        setVaryingTop(0);
        setVariable(false);
    }

    /**
     * Leaves the gust null and the varying bounds at 0; isVariable is not set here and keeps
     * Java's default false.
     */
    public Wind(int direction, double speed, SpeedUnit unit) {
        setDirection(direction);
        setValue(speed);
        setUnit(unit);
        setNoGusts(true);
        setGust(null);
        setVaryingBottom(0);
        setVaryingTop(0);
    }

    /**
     * isNoGusts becomes false whatever gust is passed, including null.
     */
    public Wind(int direction, double speed, SpeedUnit unit, Gust gust) {
        this(direction, speed, unit);
        setGust(gust);
        setNoGusts(false);
    }

    /**
     * Bounds are stored as given, with no check that bottom and top form a valid range.
     */
    public Wind(int direction, double speed, SpeedUnit unit, Gust gust, int varyingBottom, int varyingTop) {
        this(direction, speed, unit, gust);
        setVaryingBottom(varyingBottom);
        setVaryingTop(varyingTop);
    }

    public int getDirection() {
        return mDirection;
    }

    public void setDirection(int direction) {
        mDirection = direction;
    }

    public double getValue() {
        return mSpeed;
    }

    public void setValue(double value) {
        this.mSpeed = value;
    }

    public SpeedUnit getUnit() {
        return mUnit;
    }

    public void setUnit(SpeedUnit unit) {
        this.mUnit = unit;
    }

    public boolean isNoGusts() {
        return isNoGusts;
    }

    public void setNoGusts(boolean noGusts) {
        isNoGusts = noGusts;
    }

    public Gust getGust() {
        return mGust;
    }

    public void setGust(Gust gust) {
        mGust = gust;
    }

    public int getVaryingBottom() {
        return mVaryingBottom;
    }

    public void setVaryingBottom(int varyingBottom) {
        mVaryingBottom = varyingBottom;
    }

    public int getVaryingTop() {
        return mVaryingTop;
    }

    public void setVaryingTop(int varyingTop) {
        mVaryingTop = varyingTop;
    }

    public boolean isVariable() {
        return isVariable;
    }

    public void setVariable(boolean variable) {
        isVariable = variable;
    }
}
