/*
 * Callback that receives the position of the adapter item that was clicked.
 */
package valdaria.android.metar.ui.adapters;

public interface AdapterListener {
	void onClick(int position);
}
