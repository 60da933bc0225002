package valdaria.android.metar.model.metar;

/**
 * Gust speed, in the unit of the wind it belongs to. Starts at 0.
 */
public class Gust {
    private double mValue;

    public Gust() {
        setValue(0d);
    }

    public double getValue() {
        return mValue;
    }

    public void setValue(double value) {
        mValue = value;
    }
}
