/*
 * Pairs the raw remark text with a list of translated lines; both constructors start that list
 * empty, not null.
 */
package valdaria.android.metar.model.metar;

import java.util.ArrayList;

public class Remark {
    private String mRaw;
    private ArrayList<String> mTranslated;

    public Remark() {
        setRaw("");
        setTranslated(new ArrayList<>());
    }

    public Remark(String raw) {
        setRaw(raw);
        setTranslated(new ArrayList<>());
    }

    public String getRaw() {
        return mRaw;
    }

    public void setRaw(String raw) {
        mRaw = raw;
    }

    /**
     * Returns the stored list itself, so callers fill it in place.
     */
    public ArrayList<String> getTranslated() {
        return mTranslated;
    }

    public void setTranslated(ArrayList<String> translated) {
        mTranslated = translated;
    }
}
