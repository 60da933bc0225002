/*
 * Checked exception with no message or cause; callers must catch or declare it.
 */
package valdaria.android.metar.utils.exceptions;

public class NotamNotFoundException  extends Exception {}
