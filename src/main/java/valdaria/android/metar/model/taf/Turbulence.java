/*
 * Describes one forecast turbulence layer in the same shape as an icing layer: an intensity, layer
 * base and depth as doubles, and a height unit. The accessors store and return values without
 * checks.
 */
package valdaria.android.metar.model.taf;

import valdaria.android.metar.utils.enums.ForecastTurbulence;
import valdaria.android.metar.utils.enums.units.HeightUnit;

public class Turbulence {
	private ForecastTurbulence	mIntensity;
	private double				mLayerBase;
	private double				mLayerDepth;
	private HeightUnit			mUnit;

	/**
	 * Starts at TUR0 with base 0, depth at the field default of 0 and the default height unit.
	 */
	public Turbulence(){
		this.setIntensity(ForecastTurbulence.TUR0);
		this.setLayerBase(0);
		this.setLayerBase(0);
		this.setUnit(HeightUnit.getDefault());
	}

	public ForecastTurbulence getIntensity() {
		return mIntensity;
	}

	public void setIntensity(ForecastTurbulence intensity) {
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
