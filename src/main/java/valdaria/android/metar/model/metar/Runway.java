/*
 * Holds one runway visual range entry as its raw text plus a translated string.
 */
package valdaria.android.metar.model.metar;

public class Runway {
    private String mRaw;
    private String mTranslated;

    /**
     * Only the raw text is set, so getTranslated returns null until setTranslated is called.
     */
    public Runway() {
        setRaw("");
    }

    public Runway(String raw, String translated) {
        setRaw(raw);
        setTranslated(translated);
    }

    public String getRaw() {
        return mRaw;
    }

    public void setRaw(String raw) {
        mRaw = raw;
    }

    public String getTranslated() {
        return mTranslated;
    }

    public void setTranslated(String translated) {
        mTranslated = translated;
    }
}
