/*
 * Fills a ListView with airport search results, each row showing ICAO/IATA codes, name, and
 * country/city. getView writes the row position into the tags of the row box and the pin button,
 * so the shared listener classes can find the tapped airport. Tapping the box starts
 * AirportActivity with the airport id, and tapping the pin switches the favourite both in
 * DataManager and on the Airport object, then redraws all rows. setDataList swaps the list without
 * notifying, so the caller triggers the redraw.
 */
package valdaria.android.metar.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import valdaria.android.metar.AirportActivity;
import valdaria.android.metar.R;
import valdaria.android.metar.database.DataManager;
import valdaria.android.metar.model.Airport;
import valdaria.android.metar.model.AirportInfo;

import java.util.ArrayList;

/**
 * Class for list search adapter.
 */
public class SearchListAdapter extends BaseAdapter {

    /**
     * The constructor assigns a new empty list again, and setDataList later replaces it by
     * reference.
     */
    private ArrayList<Airport> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Points to the pin button of whichever row getView bound last, and each bind replaces it.
     */
    private ImageButton mPinFavourite;
    private Context mContext;

    /**
     * Instantiates a new Search list adapter.
     *
     * @param context the context
     */
    public SearchListAdapter(Context context) {
        mData = new ArrayList<>();
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are reused as they come, since every field below is rewritten on each
            // bind.
            convertView = mInflater.inflate(R.layout.list_item_search, parent, false);
        }
        Airport airport = mData.get(position);
        AirportInfo info = airport.getInfo();

        //Setting data
        TextView itemCodes = (TextView) convertView.findViewById(R.id.search_item_codes);
        itemCodes.setText(info.getICAO() + "/" + info.getIATA());

        TextView itemName = (TextView) convertView.findViewById(R.id.search_item_name);
        itemName.setText(info.getName());

        TextView itemLocation = (TextView) convertView.findViewById(R.id.search_item_location);
        itemLocation.setText(info.getCountry() + "/" + info.getCity());

        //Adding listeners
        LinearLayout airportBox = (LinearLayout) convertView.findViewById(R.id.search_airport_box);
        // Tags are reset on every bind because a recycled row may have shown another position, and
        // each bind also attaches a new listener object.
        airportBox.setTag(position);
        airportBox.setOnClickListener(new AirportBoxListener());
        mPinFavourite = (ImageButton) convertView.findViewById(R.id.search_pin_favourite);
        mPinFavourite.setTag(position);
        mPinFavourite.setOnClickListener(new FavouritesButtonListener());

        //Creating favourites pins
        if (airport.isFavourite()) {
            // The icon is chosen on every bind so a recycled row never keeps the previous
            // airport's pin state.
            mPinFavourite.setImageResource(R.drawable.ic_fav);
        } else {
            mPinFavourite.setImageResource(R.drawable.ic_fav_add);
        }
        return convertView;
    }

    /**
     * Returns the live list, so a caller's edits change the rows after the next redraw.
     */
    public ArrayList<Airport> getDataList() {
        return mData;
    }

    public void setDataList(ArrayList<Airport> dataList) {
        // Does not call notifyDataSetChanged, so the list keeps showing the old rows until that is
        // called.
        this.mData = dataList;
    }


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    private class FavouritesButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag is the boxed Integer set in getView, and the cast unboxes it.
            int position = (int) v.getTag();
            Airport airportSelected = mData.get(position);
            DataManager dataManager = DataManager.getInstance(mContext);
            if (airportSelected.isFavourite()) {
                // The stored favourite changes first, and then the in-memory flag that getView
                // reads to pick the icon.
                dataManager.deleteFavourite(airportSelected);
                airportSelected.setFavourite(false);
                mPinFavourite.setImageResource(R.drawable.ic_fav_add);
            } else {
                dataManager.saveFavourite(airportSelected);
                airportSelected.setFavourite(true);
                mPinFavourite.setImageResource(R.drawable.ic_fav);
            }
            // Rebinds every row, so each pin is redrawn from its own airport's flag.
            notifyDataSetChanged();
        }
    }

    private class AirportBoxListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            Intent intent = new Intent(mContext, AirportActivity.class);
            // The airport is passed by its id under the key airportId, not as the whole object.
            intent.putExtra("airportId", mData.get(position).getId());
            mContext.startActivity(intent);
        }
    }
}
