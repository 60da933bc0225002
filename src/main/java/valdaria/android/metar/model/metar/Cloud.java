package valdaria.android.metar.model.metar;

import valdaria.android.metar.utils.enums.CloudCover;
import valdaria.android.metar.utils.enums.CloudType;
import valdaria.android.metar.utils.enums.units.HeightUnit;

/**
 * One cloud group of a report, such as BKN020CB. The cover, type and height are filled by the
 * interpreter; the level is the height band set by MetarInterpreter.
 */
public class Cloud {
    private String mRaw;
    private CloudCover mCover;
    private CloudType mType;
    private double mHeight;
    private HeightUnit mUnit;
    private int mLevel;

    /**
     * Keeps the trimmed raw group. Type starts as NONE, height and level at 0.
     */
    public Cloud(String raw) {
        mRaw = raw.trim();
        setType(CloudType.NONE);
        setHeight(0d);
        setUnit(HeightUnit.getDefault());
        setLevel(0);
    }

    public String getRaw() {
        return mRaw;
    }

    public CloudCover getCover() {
        return mCover;
    }

    public void setCover(CloudCover cover) {
        mCover = cover;
    }

    public CloudType getType() {
        return mType;
    }

    public void setType(CloudType type) {
        mType = type;
    }

    public double getHeight() {
        return mHeight;
    }

    public void setHeight(double height) {
        mHeight = height;
    }

    public HeightUnit getUnit() {
        return mUnit;
    }

    public void setUnit(HeightUnit unit) {
        mUnit = unit;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }
}
