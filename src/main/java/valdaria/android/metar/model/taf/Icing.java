/*
 * Describes one forecast icing layer: an intensity, the base and depth of the layer as doubles,
 * and the height unit they are in, which both constructors take from HeightUnit.getDefault(). The
 * accessors only store and return values, with no range checks.
 */
package valdaria.android.metar.model.taf;

import valdaria.android.metar.utils.enums.ForecastIcing;
import valdaria.android.metar.utils.enums.units.HeightUnit;

public class Icing {
    private ForecastIcing mIntensity;
    private double mLayerBase;
    private double mLayerDepth;
    private HeightUnit mUnit;


    /**
     * Intensity becomes ICE0 and base 0, while the depth keeps the double field's default of 0.
     */
    public Icing() {
        this.setIntensity(ForecastIcing.ICE0);
        this.setLayerBase(0);
        this.setLayerBase(0);
        this.setUnit(HeightUnit.getDefault());
    }

    /**
     * The int base and depth are widened to double, so a base of 40 is stored as 40.0.
     */
    public Icing(ForecastIcing intensity, int base, int depth) {
        this.setIntensity(intensity);
        this.setLayerBase(base);
        this.setLayerDepth(depth);
        this.setUnit(HeightUnit.getDefault());
    }

    public ForecastIcing getIntensity() {
        return mIntensity;
    }

    public void setIntensity(ForecastIcing intensity) {
        mIntensity = intensity;
    }

    public double getLayerBase() {
        return mLayerBase;
    }

    public void setLayerBase(double layerBase) {
        mLayerBase = layerBase;
    }

    public double getLayerDepth() {
        return mLayerDepth;
    }

    public void setLayerDepth(double layerDepth) {
        mLayerDepth = layerDepth;
    }

    public HeightUnit getUnit() {
        return mUnit;
    }

    public void setUnit(HeightUnit unit) {
        mUnit = unit;
    }
}
