/*
 * Holds forecast wind shear data: a flag, a direction, a height with its unit, a speed with its
 * unit and an angle. The constructor sets every field, and the accessors only store and return
 * them, so units and ranges are left to the code that fills it.
 */
package valdaria.android.metar.model.taf;

import valdaria.android.metar.utils.enums.units.HeightUnit;
import valdaria.android.metar.utils.enums.units.SpeedUnit;

public class WindShear {
 
	private boolean 	mConds;
	private int 		mDirection;
	private double 		mHeight;
	private HeightUnit 	mHeightUnit;
	private double 		mSpeed;
	private SpeedUnit 	mSpeedUnit;
	private double 		mAngle;
	
	public WindShear(){
		this.setConds(false);
		this.setDirection(0);
		// Height starts at -1 while direction, speed and angle start at 0, so a default height can
		// be told apart from a height of 0.
		this.setHeight(-1);
		this.setHeightUnit(HeightUnit.getDefault());
		this.setSpeed(0);
		this.setSpeedUnit(SpeedUnit.getDefault());
		this.setAngle(0);
	}

	public boolean isConds() {
		return mConds;
	}

	public void setConds(boolean conds) {
		mConds = conds;
	}

	public int getDirection() {
		return mDirection;
	}

	public void setDirection(int direction) {
		mDirection = direction;
	}

	public double getHeight() {
		return mHeight;
	}

	public void setHeight(double height) {
		mHeight = height;
	}

	public HeightUnit getHeightUnit() {
		return mHeightUnit;
	}

	public void setHeightUnit(HeightUnit heightUnit) {
		mHeightUnit = heightUnit;
	}

	public double getSpeed() {
		return mSpeed;
	}

	public void setSpeed(double speed) {
		mSpeed = speed;
	}

	public SpeedUnit getSpeedUnit() {
		return mSpeedUnit;
	}

	public void setSpeedUnit(SpeedUnit speedUnit) {
		mSpeedUnit = speedUnit;
	}

	public double getAngle() {
		return mAngle;
	}

	public void setAngle(double angle) {
		mAngle = angle;
	}
	
	
}
