/*
 * Holds one NOTAM: its raw text, location, the E, F, G and Q field strings, begin and end dates,
 * and a flag for a permanent end. The no-argument constructor sets every text field to "" and both
 * dates to the current time in the default locale, and leaves the permanent flag false. The
 * raw-text constructor sets only mRaw; it does not split the text into the other fields.
 */
package valdaria.android.metar.model;

import java.util.Calendar;
import java.util.Locale;

/**
 * Class representing NOTAM with all of its attributes
 */

public class Notam {
    private String mRaw;
    private String mLocalization;
    private String mFieldE;
    private String mFieldF;
    private String mFieldG;
    private String mFieldQ;
    /**
     * The begin and end dates are separate Calendar objects, so changing one does not move the
     * other.
     */
    private Calendar mBeginDate;
    private Calendar mEndDate;
    //If calendar can have value 'PERM' as date
    private boolean mEndDatePerm;

    public Notam(){
        setRaw("");
        setLocalization("");
        setFieldE("");
        setFieldF("");
        setFieldG("");
        setFieldQ("");
        setBeginDate(Calendar.getInstance(Locale.getDefault()));
        setEndDate(Calendar.getInstance(Locale.getDefault()));
        // The flag starts false, so mEndDate is taken as the end date until a caller marks it
        // permanent.
        setEndDatePerm(false);
    }

    /**
     * Constructs NOTAM from a raw input
     *
     * @param rawNotam raw data
     */
    public Notam(String rawNotam){
        // this() supplies every default, so only the raw text differs.
        this();
        setRaw(rawNotam);
    }

    public String getRaw() {
        return mRaw;
    }

    public void setRaw(String raw) {
        // Stores the value as given, so passing null to the raw constructor leaves mRaw null.
        this.mRaw = raw;
    }

    public String getLocalization() {
        return mLocalization;
    }

    public void setLocalization(String localization) {
        this.mLocalization = localization;
    }

    public String getFieldE() {
        return mFieldE;
    }

    public void setFieldE(String fieldE) {
        this.mFieldE = fieldE;
    }

    public String getFieldF() {
        return mFieldF;
    }

    public void setFieldF(String fieldF) {
        this.mFieldF = fieldF;
    }

    public String getFieldG() {
        return mFieldG;
    }

    public void setFieldG(String fieldG) {
        this.mFieldG = fieldG;
    }

    public String getFieldQ() {
        return mFieldQ;
    }

    public void setFieldQ(String fieldQ) {
        this.mFieldQ = fieldQ;
    }

    public Calendar getBeginDate() {
        // Returns the stored Calendar itself, so calling its setters changes this NOTAM's begin
        // date.
        return mBeginDate;
    }

    public void setBeginDate(Calendar beginDate) {
        this.mBeginDate = beginDate;
    }

    public Calendar getEndDate() {
        return mEndDate;
    }

    public void setEndDate(Calendar endDate) {
        this.mEndDate = endDate;
    }

    public boolean isEndDatePerm() {
        return mEndDatePerm;
    }

    public void setEndDatePerm(boolean endDatePerm) {
        this.mEndDatePerm = endDatePerm;
    }
}
