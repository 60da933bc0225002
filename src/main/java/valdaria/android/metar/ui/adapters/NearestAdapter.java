/*
 * Displays a list of airports in a RecyclerView, each row with its codes, name and distance. The
 * distance is stored in metres and passed through UnitsConverter and NumberFormatHelper before
 * display. The row at currentHeaderPosition stays in the list but is folded to zero height. Each
 * tap passes the tapped row's adapter position to AdapterListener. updateData swaps in a copy of a
 * new list and redraws every row.
 */
package valdaria.android.metar.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import valdaria.android.metar.R;
import valdaria.android.metar.model.Airport;
import valdaria.android.metar.utils.NumberFormatHelper;
import valdaria.android.metar.utils.UnitsConverter;
import valdaria.android.metar.utils.enums.units.VisibilityUnit;

import java.util.ArrayList;

/**
 * Class for Nearest airports.
 */
public class NearestAdapter extends RecyclerView.Adapter<NearestAdapter.MyViewHolder> {

    /**
     * Holds the caller's list by reference after construction, so edits to that list show on the
     * next redraw, while updateData stores a copy instead.
     */
    private ArrayList<Airport> mNearestItems;
    private LayoutInflater mInflater;
    private UnitsConverter mUnitsConverter;
    private NumberFormatHelper mNumberHelper;
    private AdapterListener listener;
    /**
     * Fixed at construction and compared with the bound position, so if the list shifts, the
     * folded row is still whichever item lands at this index.
     */
    private int currentHeaderPosition;


    /**
     * Instantiates a new Nearest adapter.
     *
     * @param context               the context
     * @param itemsNearest          the items nearest
     * @param listener              the listener
     * @param currentHeaderPosition the current header position
     */
    public NearestAdapter(Context context, ArrayList<Airport> itemsNearest, AdapterListener listener, int currentHeaderPosition) {
        this.mNearestItems = itemsNearest;
        this.mInflater = LayoutInflater.from(context);
        this.mUnitsConverter = new UnitsConverter(context);
        this.mNumberHelper = new NumberFormatHelper(context);
        this.listener = listener;
        this.currentHeaderPosition = currentHeaderPosition;
    }


    /**
     * Looks up the row's views once per holder, so binding only sets text and height.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout nearestItem;
        TextView nearestTitle;
        TextView nearestName;
        TextView nearestDistance;


        public MyViewHolder(View convertView) {
            super(convertView);

            nearestItem = (LinearLayout) convertView.findViewById(R.id.nearest_item_view);
            nearestTitle = (TextView) convertView.findViewById(R.id.nearest_item_title);
            nearestName = (TextView) convertView.findViewById(R.id.nearest_item_name);
            nearestDistance = (TextView) convertView.findViewById(R.id.nearest_item_distance);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a data
                    // change is still pending, and that value goes to the listener unchanged.
                    listener.onClick(getAdapterPosition());
                }
            });
        }
    }

    @Override
    public NearestAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so its layout params apply, but attachToRoot is false because
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_nearest, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NearestAdapter.MyViewHolder holder, int position) {
        Airport nearest = getItem(position);
        // The conversion runs for the folded row too, although its result is only used for visible
        // rows.
        Pair<Double, VisibilityUnit> result = mUnitsConverter.distance(nearest.getDistance(), VisibilityUnit.M,
                VisibilityUnit.KM);

        if (position != currentHeaderPosition) {
            // A recycled holder may come from the folded header row, so its height is restored.
            ViewGroup.LayoutParams params = holder.nearestItem.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.nearestItem.setLayoutParams(params);
            holder.nearestName.setText(nearest.getInfo().getName());
            holder.nearestTitle.setText(nearest.getInfo().getICAO() + " / " + nearest.getInfo().getIATA());
            // formatDistance allows no fraction digits, so a converted value of 12.6 is rounded
            // and shows as 13 followed by the unit's short string.
            holder.nearestDistance.setText(mNumberHelper.formatDistance(result.first) +
                    result.second.getShortString());
        } else {
            ViewGroup.LayoutParams params = holder.nearestItem.getLayoutParams();
            // A height of zero keeps the item counted and clickable by position while it takes no
            // space, and its text views are not updated here.
            params.height = 0;
            holder.nearestItem.setLayoutParams(params);
        }

    }

    @Override
    public int getItemCount() {
        // The count includes the folded row.
        return mNearestItems.size();
    }

    public Airport getItem(int i) {
        return mNearestItems.get(i);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they stay the same when the data changes and do not follow an
        // airport to a new index.
        return position;
    }

    public void updateData(ArrayList<Airport> nearest) {
        // Copying stops later edits to the caller's list from reaching this adapter, and
        // notifyDataSetChanged rebinds every row, the folded one included.
        this.mNearestItems = new ArrayList<>(nearest);
        notifyDataSetChanged();
    }


}
